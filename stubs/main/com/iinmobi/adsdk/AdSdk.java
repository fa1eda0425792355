// Stand-in for the iinmobi ad service: it keeps what the app tells it and logs it; it shows no ads.
package com.iinmobi.adsdk;

import android.app.Activity;
import android.util.Log;

public class AdSdk {
    private static final AdSdk INSTANCE = new AdSdk();
    public boolean showAppList, showPictureAd, chestAnimation, running;
    public int locationQuantity;

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    private static void log(String what) {
        Log.i("AdSdk", what);
    }

    public void start(Activity activity) {
        log("start");
    }

    public void setShowAppList(boolean show) {
        showAppList = show;
        log("setShowAppList " + show);
    }

    public void setShowPictureAd(boolean show) {
        showPictureAd = show;
        log("setShowPictureAd " + show);
    }

    public void setLocationQuantity(int quantity) {
        locationQuantity = quantity;
        log("setLocationQuantity " + quantity);
    }

    public void activityStart(Activity activity, int location) {
        running = true;
        log("activityStart " + location);
    }

    public void setTimeChestAnimation(boolean animate) {
        chestAnimation = animate;
        log("setTimeChestAnimation " + animate);
    }

    public void activityStop(Activity activity) {
        running = false;
        log("activityStop");
    }

    public void gotoAppList(Activity activity, int count) {
        log("gotoAppList " + count);
    }
}
