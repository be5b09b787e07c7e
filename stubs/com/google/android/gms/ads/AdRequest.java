// Stand-in for the Google Mobile Ads SDK (ad service, not served here): an ad request.
package com.google.android.gms.ads;

public class AdRequest {
    /** The ad request was invalid, for instance without an ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
