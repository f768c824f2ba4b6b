// Stand-in for the Google Mobile Ads SDK: no ad network here; every load fails.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * The error code every load reports: there is no network to fetch an ad from.
     */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
