/*
 * Ad event callbacks, each an empty default, so a listener overrides only the ones it needs.
 */
package com.dordavik.android.ad.eventlistener;

import android.os.Message;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int error) {
    }

    public void onAdOpened() {
    }

    public void onAdPlay(Message message) {
    }

    public void onAdClicked(Message message) {
    }

    public void onBackPressed() {
    }
}
