package com.dordavik.android.ad;

/** An ad's size in dp; a negative side fills the screen. */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * A negative side makes AdView use the screen's pixel size instead of converting dp.
     */
    public static final AdSize FULL_SCREEN_FLAG = new AdSize(-1, -1);
    final int width, height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
