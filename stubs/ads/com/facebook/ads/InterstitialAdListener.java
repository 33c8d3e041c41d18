package com.facebook.ads;

/** Stand-in (see Ad): what a full-screen ad also reports. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
