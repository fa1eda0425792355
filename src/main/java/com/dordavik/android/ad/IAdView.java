package com.dordavik.android.ad;

/** What the ad page's bridge, {@link JSInterface}, asks of the view that shows the page. */
public interface IAdView {
    String getUA();

    /**
     * Codes are handled by AdView's main-thread handler; for example, 23 marks the ad loaded.
     */
    void SendMessage(int what);

    void SendMessageWithObj(int what, Object obj);

    int getAdWidth();

    int getAdHeight();

    AdRequest getAdRequest();

    boolean isNetworkAvailable();

    void setMaterialSize(int width, int height);

    float getDensity();
}
