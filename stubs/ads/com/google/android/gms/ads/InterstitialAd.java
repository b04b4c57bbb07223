/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: the members MainActivity calls, and
 * no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Loads nothing, so isLoaded stays false. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing; the SDK's show displays a loaded interstitial.
     */
    public void show() {
    }
}
