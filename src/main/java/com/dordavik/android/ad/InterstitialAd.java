/*
 * Shows the ad view inside a full-screen, untitled Dialog instead of the activity layout, so show
 * and hide open and dismiss that dialog.
 */
package com.dordavik.android.ad;

import android.app.Dialog;
import android.content.Context;

/** A full-screen ad page shown in a dialog; the page closes it through {@link JSInterface#interstitialClose()}. */
public class InterstitialAd extends AdView {
    private final Dialog dialog;

    public InterstitialAd(Context context, AdSize adSize) {
        super(context, adSize);
        jsInterface.setInterstitialAd(this);
        dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                // Back does not dismiss the dialog itself but only tells the listener, so the
                // dialog stays up unless the listener calls hide.
                if (getAdListener() != null) {
                    getAdListener().onBackPressed();
                }
            }
        };
        dialog.setContentView(this);
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void hide() {
        dialog.dismiss();
    }
}
