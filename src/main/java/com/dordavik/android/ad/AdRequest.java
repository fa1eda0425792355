/*
 * Carries the pub that an ad page load is requested for.
 */
package com.dordavik.android.ad;

public class AdRequest {
    private String pub;

    public void setPub(String pub) {
        this.pub = pub;
    }

    public String getPub() {
        return pub;
    }
}
