package com.dordavik.android.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Test shadow of WebView: remembers, in order, each ad view that registered its page bridge. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Static, so it lasts across tests; tests clear it in setUp.
     */
    public static final List<AdView> AD_VIEWS = new ArrayList<>();
    @RealObject
    private WebView realView;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object bridge, String name) {
        super.addJavascriptInterface(bridge, name);
        // Only ad views are recorded; other WebViews, such as the embedded browser's, are not.
        if (realView instanceof AdView) {
            AD_VIEWS.add((AdView) realView);
        }
    }

    /** The bridge that the ad page calls, as the view registered it. */
    public static JSInterface bridge(AdView view) {
        // Looks up the bridge under the name AdView registers it with.
        return (JSInterface) shadowOf(view).getJavascriptInterface(AdView.JS_NAME);
    }

    public static void idle() {
        // Runs every task that is due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }
}
