package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Stand-in (see Ad): the load that both kinds of ad share. */
public abstract class StandInAd implements Ad {

    /** Off, a load never answers, as when the network hangs; only a test's own call turns it off. */
    public static boolean answers = true;

    AdListener listener;
    boolean loaded;

    public void loadAd() {
        // A load here never reports onError, unlike the SDK, whose loads can fail.
        if (answers) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    loaded = true;
                    listener.onAdLoaded(this);
                }
            });
        }
    }

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
