/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: the members MainActivity calls, and
 * no ad is ever loaded.
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Holds no size, unlike the SDK's.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
