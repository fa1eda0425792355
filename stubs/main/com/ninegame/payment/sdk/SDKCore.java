// Stand-in for the 9game payment SDK (billing service, not rebuilt). It answers unpaid: init fails
// without a product list and every payment fails. Only a test's own call to setTestProducts or
// setTestPaySucceeds gives it products or lets a payment succeed.
package com.ninegame.payment.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SDKCore {
    public static final int TYPE_INIT = 100, TYPE_PAY = 101;
    private static List<Product> products = new ArrayList<>();
    private static boolean paySucceeds;

    public static void setTestProducts(List<Product> testProducts) {
        products = testProducts;
    }

    public static void setTestPaySucceeds(boolean succeeds) {
        paySucceeds = succeeds;
    }

    public static void initSDK(Context context, Intent intent, SDKCallbackListener listener) {
        Log.i("SDKCore", "initSDK " + intent.getStringExtra("app_id"));
        if (products.isEmpty()) {
            listener.onErrorResponse(new SDKError(-1, "no products"));
        } else {
            listener.onSuccessful(0, new Response(TYPE_INIT, 0, null));
        }
    }

    public static void pay(Context context, Intent intent, SDKCallbackListener listener) throws JSONException {
        if (!paySucceeds || products.isEmpty()) {
            listener.onErrorResponse(new SDKError(-2, "unpaid"));
            return;
        }
        Product product = products.get(0);
        JSONObject order = new JSONObject().put("PRO_NAME", intent.getStringExtra("app_name"))
                .put("PAY_MONEY", "0").put("CURRENCY_ID", product.getCurrencyId())
                .put("PAY_TYPE", "test").put("ORDER_STATUS", "1")
                .putOpt("PRO_ID", intent.getStringExtra("product_id"));
        listener.onSuccessful(0, new Response(TYPE_PAY, 1, order.toString()));
    }

    public static void exitSDK(Context context) {
        Log.i("SDKCore", "exitSDK");
    }

    public static List<Product> getProductList() {
        return products;
    }
}
