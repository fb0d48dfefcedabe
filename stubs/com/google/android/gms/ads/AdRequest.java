// Stand-in for the Google Mobile Ads SDK's AdRequest (Play services are not served as a jar): plain,
// a request carries nothing, since the stand-in views never ask a server for an ad.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
