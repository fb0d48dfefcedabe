// Stand-in for the Google Mobile Ads SDK's AdView (Play services are not served as a jar): an empty
// frame that layouts can hold; it shows no ad, so a request it gets stays pending.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private boolean mLoading = false;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a request. No ad is served here, so the request never completes.
     */
    public void loadAd(AdRequest adRequest) {
        mLoading = true;
    }

    /**
     * True while a request is pending, that is after the first loadAd.
     */
    public boolean isLoading() {
        return mLoading;
    }

    /**
     * The SDK stops refreshing here; with no ad shown there is nothing to stop.
     */
    public void pause() {
    }

    /**
     * The SDK starts refreshing again here; with no ad shown there is nothing to restart.
     */
    public void resume() {
    }
}
