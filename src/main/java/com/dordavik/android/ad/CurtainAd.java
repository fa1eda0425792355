package com.dordavik.android.ad;

import android.app.Activity;

import com.dordavik.android.ad.eventlistener.AdListener;

/** The app wall: a full-screen ad for a pub, shown as soon as its page has loaded. */
public class CurtainAd {
    /**
     * The ad shows itself once its page reports loaded; back only hides the dialog and does not
     * finish the activity.
     */
    public static void quickShow(Activity activity, String pub) {
        final InterstitialAd curtain = new InterstitialAd(activity, AdSize.FULL_SCREEN_FLAG);
        AdRequest request = new AdRequest();
        request.setPub(pub);
        curtain.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                curtain.show();
            }

            @Override
            public void onBackPressed() {
                curtain.hide();
            }
        });
        curtain.loadAd(request);
    }
}
