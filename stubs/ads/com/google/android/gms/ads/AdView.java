/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: the members MainActivity calls, and
 * no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the SDK's AdView uses its size and unit id.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Loads nothing: the listener hears neither onAdLoaded nor onAdFailedToLoad. */
    public void loadAd(AdRequest adRequest) {
    }
}
