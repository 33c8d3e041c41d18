package com.facebook.ads;

import android.content.Context;

/** Stand-in (see Ad): an ad whose views the app lays out itself. */
public class NativeAd extends StandInAd {

    /**
     * Both arguments are ignored here, while the SDK requests the ad by its placement id.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
