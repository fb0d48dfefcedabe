// Stand-in for the Google Mobile Ads SDK's AdListener (Play services are not served as a jar):
// the callbacks the project overrides; the stand-in shows no ad, so nothing ever calls them.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * An ad was opened and covers the screen.
     */
    public void onAdOpened() {
    }

    /**
     * The user closed an opened ad.
     */
    public void onAdClosed() {
    }
}
