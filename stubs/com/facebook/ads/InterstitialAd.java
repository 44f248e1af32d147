// Stand-in for the Audience Network SDK, which no registry serves: it serves no ad.
// loadAd() reports onError to its listener, so show() is never reached.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // Throws without a listener, unlike the SDK.
        adListener.onError(this, new AdError());
    }

    public void show() {
    }
}
