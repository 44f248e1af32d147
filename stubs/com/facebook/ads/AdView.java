// Stand-in for the Audience Network SDK, which no registry serves: it serves no ad.
// The banner is an empty layout; loadAd() reports onError to its listener.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // Throws without a listener, unlike the SDK.
        adListener.onError(this, new AdError());
    }
}
