package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

/** Stand-in (see Ad): a full-screen ad, shown as a window over the screen. */
public class InterstitialAd extends StandInAd {

    private final Context context;
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** A tap on the ad reports a click; closing the window reports the dismissal. */
    public void show() {
        // The SDK's own show opens a full-screen activity; this stub only shows a dialog holding a
        // text view.
        if (!loaded) {
            return;
        }
        loaded = false;
        final InterstitialAdListener shown = (InterstitialAdListener) listener;
        TextView view = new TextView(context);
        view.setText("Ad " + placementId);
        view.setOnClickListener(v -> shown.onAdClicked(this));
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> shown.onInterstitialDismissed(this));
        dialog.show();
        shown.onInterstitialDisplayed(this);
    }
}
