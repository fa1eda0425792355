/*
 * Hosts the ad page in a JavaScript-enabled WebView and builds the page URL from the configured
 * slot address plus the pub. The bridge is handed this view as an IAdView, and its SendMessage
 * calls go through a main-looper Handler, so URL loads and AdListener callbacks run on the main
 * thread. The ad size in dp becomes pixels through the screen density, or becomes the full screen
 * for negative sides. The page can later replace those pixel sizes through setMaterialSize.
 */
package com.dordavik.android.ad;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dordavik.android.ad.eventlistener.AdListener;
import com.dordavik.android.ad.util.DeviceInfoManager;
import com.dordavik.android.ad.util.UtilTools;

/** A WebView that shows the ad page; the page talks to it through {@link JSInterface}. */
public class AdView extends WebView implements IAdView {
    public static final String JS_NAME = "AdSDK";
    protected final JSInterface jsInterface;
    private final AdSize adSize;
    private AdRequest adRequest;
    private AdListener adListener;
    private boolean loaded;
    private int adWidth, adHeight;

    /**
     * Code 21 loads the URL carried in obj. Code 23 marks the ad loaded and, like 0, 22 and 24, is
     * then passed to the listener. Any other code is dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 21) {
                loadUrl((String) msg.obj);
                return;
            }
            // The flag is set before the listener check, so isLoaded turns true even when no
            // listener is set.
            if (msg.what == 23) {
                loaded = true;
            }
            if (adListener == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    adListener.onAdOpened();
                    break;
                case 22:
                    adListener.onAdPlay(msg);
                    break;
                case 23:
                    adListener.onAdLoaded();
                    break;
                case 24:
                    adListener.onAdClicked(msg);
                    break;
            }
        }
    };

    public AdView(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
        // Needs adSize assigned first. These pixel sizes are what getAdWidth and getAdHeight
        // report until setMaterialSize replaces them.
        adWidth = getViewWidth();
        adHeight = getViewHeight();
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
        jsInterface = new JSInterface(context, this);
        // The page reaches jsInterface as the global object named by JS_NAME.
        addJavascriptInterface(jsInterface, JS_NAME);
    }

    public void loadAd(AdRequest request) {
        adRequest = request;
        String slot = AdSDKConfig.getInstance().getConfig(AdSDKConfig.ConfigKey.SLOT_URI, "");
        // appendQueryParameter encodes the pub and keeps any query the slot address already has.
        String url = Uri.parse(slot).buildUpon()
                .appendQueryParameter("pub", UtilTools.getPubFromApplicationInfo(request, getContext()))
                .build().toString();
        UtilTools.debugLog("AdView", "load ad page " + url);
        loadUrl(url);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    AdListener getAdListener() {
        return adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Puts the banner at the bottom of the activity's screen, once, and shows it. */
    public void show() {
        // The parent check keeps a second show from adding the view again. The context must be an
        // Activity, or the cast throws.
        if (getParent() == null) {
            ((Activity) getContext()).addContentView(this, new FrameLayout.LayoutParams(
                    getViewWidth(), getViewHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public int getViewWidth() {
        // Example: BANNER on a density-2.0 screen gives round(320 × 2.0) = 640 pixels wide, while
        // FULL_SCREEN_FLAG's -1 takes the screen's full width in pixels.
        return adSize.width < 0 ? DeviceInfoManager.getTheManager().getScreenWidth(getContext()) : Math.round(adSize.width * getDensity());
    }

    public int getViewHeight() {
        return adSize.height < 0 ? DeviceInfoManager.getTheManager().getScreenHeight(getContext()) : Math.round(adSize.height * getDensity());
    }

    @Override
    public String getUA() {
        return getSettings().getUserAgentString();
    }

    @Override
    public void SendMessage(int what) {
        // Callable from any thread, because the handler above runs each message on the main
        // looper.
        handler.sendEmptyMessage(what);
    }

    @Override
    public void SendMessageWithObj(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    @Override
    public int getAdWidth() {
        return adWidth;
    }

    @Override
    public int getAdHeight() {
        return adHeight;
    }

    @Override
    public AdRequest getAdRequest() {
        return adRequest;
    }

    @Override
    public boolean isNetworkAvailable() {
        return DeviceInfoManager.getTheManager().isNetworkAvailable(getContext());
    }

    @Override
    public void setMaterialSize(int width, int height) {
        // The values are stored as given, with no density scaling applied here.
        adWidth = width;
        adHeight = height;
    }

    @Override
    public float getDensity() {
        return DeviceInfoManager.getTheManager().getDensity(getContext());
    }
}
