/*
 * Shared helpers: thin wrappers over android.util.Log, a toast shown on the main thread, the
 * epoch-millisecond clock used for log rows, pub resolution, and the upload of exported logs.
 * transferLog builds its address from the LOG_URI setting and resolves the pub the same way loadAd
 * does. It then fires an asynchronous GET whose outcome is only logged.
 */
package com.dordavik.android.ad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dordavik.android.ad.AdRequest;
import com.dordavik.android.ad.AdSDKConfig;

import java.net.HttpURLConnection;
import java.nio.ByteBuffer;

public class UtilTools {
    private static final String TAG = "AdSDK";

    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debugLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void infoLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void benchmark(Context context, String event, Object detail) {
        // The logged line carries the event, the detail's string form and the current epoch
        // milliseconds.
        Log.d("BENCHMARK", event + " " + detail + " at " + getTimestamp());
    }

    public static void toast(final Context context, final String text) {
        // Posting to the main looper lets callers on any thread show a toast.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /** The request's pub, else the "pub" meta-data of the application. */
    public static String getPubFromApplicationInfo(AdRequest request, Context context) {
        // A null request, or a null or empty pub, falls through to the manifest meta-data.
        if (request != null && !TextUtils.isEmpty(request.getPub())) {
            return request.getPub();
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An empty string results when there is no meta-data bundle, no "pub" entry or no such
            // package.
            return info.metaData == null ? "" : info.metaData.getString("pub", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Sends the impression and click logs, with the pub, to the ad server's log address. */
    public static void transferLog(String logs, AdRequest request, Context context) {
        // The logs string travels whole as one encoded query parameter next to pub.
        String url = Uri.parse(AdSDKConfig.getInstance().getConfig(AdSDKConfig.ConfigKey.LOG_URI, "")).buildUpon()
                .appendQueryParameter("pub", getPubFromApplicationInfo(request, context))
                .appendQueryParameter("logs", logs).build().toString();
        new HttpRequestHelper(context).requestByGet(url, new HttpRequestCallback() {
            @Override
            public void onRequestReceived(ByteBuffer receiveData, HttpURLConnection connection) {
                debugLog(TAG, "logs sent");
            }

            @Override
            public void onRequestFailed(int errCode) {
                errorLog(TAG, "logs not sent: " + errCode);
            }
        });
    }
}
