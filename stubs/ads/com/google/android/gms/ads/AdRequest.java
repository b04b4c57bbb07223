/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: the members MainActivity calls, and
 * no ad is ever loaded.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * Ignores the id; the SDK's builder records test devices.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
