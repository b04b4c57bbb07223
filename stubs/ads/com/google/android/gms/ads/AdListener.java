/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: the members MainActivity calls, and
 * no ad is ever loaded.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
