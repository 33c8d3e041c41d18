/*
 * Holds at most one Facebook ad per placement ID in a map, with a state of 0 loading, 1 loaded, 2
 * failed or timed out, and 3 shown. Each load starts a timeout timer; SDK callbacks and the timer
 * both route through the notify methods, which set the state and forward to the callback stored in
 * the entry. A repeat load for the same placement keeps the entry, swaps in the new callback and
 * replays a finished result at once. The destroy methods release SDK ads and drop or empty
 * entries.
 */
package com.alnoVo.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.alnoVo.View.xxApplication;

import java.util.HashMap;
import java.util.Map;

public class FacebookAdCache {

    /**
     * An entry holds either a native callback or an interstitial listener; the notify methods try
     * the native callback first.
     */
    static class CacheEntry {
        Ad ad;
        NativeAdCallback nativeCallback;
        int state;
        ResendCountdownTimer timeoutTimer;
        InterstitialAdListener interstitialListener;
    }

    public interface NativeAdCallback {
        void onFailed();

        void onLoaded(Ad ad);

        void onClicked(Ad ad);
    }

    /**
     * No-op base so callers override only the events they need.
     */
    public static class EmptyInterstitialListener implements InterstitialAdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }
    }

    private Map adCache = new HashMap();

    public boolean isAdLoaded(String placementId) {
        CacheEntry entry = (CacheEntry) adCache.get(placementId);
        // Assumes the entry holds an InterstitialAd; a native entry under the same ID would throw
        // ClassCastException.
        return entry != null && entry.ad != null && ((InterstitialAd) entry.ad).isAdLoaded();
    }

    public void showAd(final String placementId) {
        CacheEntry entry = (CacheEntry) adCache.get(placementId);
        if (entry != null && entry.ad != null) {
            ((InterstitialAd) entry.ad).show();
            // State 3 lets destroyFinishedAds free this ad on the next launch.
            entry.state = 3;
        }
    }

    /**
     * Only interstitials in state 2 or 3 are destroyed, and their entries stay with ad null, so a
     * later loadInterstitialAd builds a new ad; native ads are kept.
     */
    public void destroyFinishedAds() {
        for (Object o : adCache.values()) {
            CacheEntry cache = (CacheEntry) o;
            if (cache.ad != null && (cache.state == 3 || cache.state == 2)) {
                if (cache.ad instanceof InterstitialAd) {
                    cache.ad.destroy();
                    cache.ad = null;
                }
            }
        }
    }

    public void destroyAd(final String placementId) {
        CacheEntry entry = (CacheEntry) adCache.get(placementId);
        if (entry != null && entry.ad != null) {
            entry.ad.destroy();
        }
        // After removal, late SDK or timer callbacks for this ID find no entry and do nothing.
        cancelTimeout(placementId);
        adCache.remove(placementId);
    }

    public void destroyAll() {
        for (Object o : adCache.values()) {
            CacheEntry cache = (CacheEntry) o;
            if (cache.ad != null) {
                cache.ad.destroy();
            }
            if (cache.timeoutTimer != null) {
                cache.timeoutTimer.cancel();
            }
        }
        adCache.clear();
    }

    public void loadInterstitialAd(final String placementId, InterstitialAdListener listener) {
        if (adCache.get(placementId) != null && ((CacheEntry) adCache.get(placementId)).ad != null) {
            CacheEntry entry = (CacheEntry) adCache.get(placementId);
            entry.interstitialListener = listener;
            // State 0 needs no replay because the new listener gets the pending result; state 3
            // replays nothing.
            if (entry.state == 1) {
                notifyLoaded(placementId);
            } else if (entry.state == 2) {
                notifyFailed(placementId);
            }
        } else {
            InterstitialAd interstitialAd = new InterstitialAd(xxApplication.appContext, placementId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    notifyDisplayed(placementId);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    notifyDismissed(placementId);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    cancelTimeout(placementId);
                    notifyFailed(placementId);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    cancelTimeout(placementId);
                    notifyLoaded(placementId);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    notifyClicked(placementId);
                }
            });
            CacheEntry entry = new CacheEntry();
            entry.ad = interstitialAd;
            entry.state = 0;
            entry.interstitialListener = listener;
            // The 5000 ms timer reports failure if the SDK stays silent; the entry is stored
            // before loadAd so callbacks can find it.
            entry.timeoutTimer = startTimeout(placementId, 5000);
            adCache.put(placementId, entry);
            interstitialAd.loadAd();
        }
    }

    public void loadNativeAd(final String placementId, NativeAdCallback callback) {
        // Reuse depends only on the entry existing, since native ads are never nulled by
        // destroyFinishedAds; native loads get a 10,000 ms timeout.
        if (adCache.get(placementId) == null) {
            NativeAd nativeAd = new NativeAd(xxApplication.appContext, placementId);
            nativeAd.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    cancelTimeout(placementId);
                    notifyFailed(placementId);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    cancelTimeout(placementId);
                    notifyLoaded(placementId);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    notifyClicked(placementId);
                }
            });
            CacheEntry entry = new CacheEntry();
            entry.ad = nativeAd;
            entry.state = 0;
            entry.nativeCallback = callback;
            entry.timeoutTimer = startTimeout(placementId, 1000 * 10);
            adCache.put(placementId, entry);
            nativeAd.loadAd();
        } else {
            CacheEntry entry = (CacheEntry) adCache.get(placementId);
            entry.nativeCallback = callback;
            if (entry.state == 1) {
                notifyLoaded(placementId);
            } else if (entry.state == 2) {
                notifyFailed(placementId);
            }
        }
    }

    /**
     * A timeout sets state 2 and reports failure, but a load that finishes later still calls
     * notifyLoaded, so a caller can see onFailed and then onLoaded.
     */
    private ResendCountdownTimer startTimeout(String placementId, long millis) {
        ResendCountdownTimer timer = new ResendCountdownTimer(millis,
                new ResendCountdownTimer.CountdownCallback() {
                    @Override
                    public void onCountdownFinished(String cacheKey) {
                        notifyFailed(cacheKey);
                    }
                }, placementId);
        timer.start();
        return timer;
    }

    /**
     * Only cancels the timer; the entry and its state stay unchanged.
     */
    private void cancelTimeout(final String placementId) {
        CacheEntry entry = (CacheEntry) adCache.get(placementId);
        if (entry != null && entry.timeoutTimer != null) {
            entry.timeoutTimer.cancel();
        }
    }

    /**
     * Entries whose ad was destroyed are skipped, so no callback receives a null ad.
     */
    private void notifyLoaded(String placementId) {
        CacheEntry entry = (CacheEntry) adCache.get(placementId);
        if (entry != null && entry.ad != null) {
            entry.state = 1;
            if (entry.nativeCallback != null) {
                entry.nativeCallback.onLoaded(entry.ad);
            } else if (entry.interstitialListener != null) {
                entry.interstitialListener.onAdLoaded(entry.ad);
            }
        }
    }

    private void notifyFailed(String placementId) {
        CacheEntry entry = (CacheEntry) adCache.get(placementId);
        if (entry != null && entry.ad != null) {
            entry.state = 2;
            if (entry.nativeCallback != null) {
                entry.nativeCallback.onFailed();
            } else if (entry.interstitialListener != null) {
                // The AdError passed on is null, so interstitial listeners must not read it.
                entry.interstitialListener.onError(entry.ad, null);
            }
        }
    }

    private void notifyClicked(String placementId) {
        CacheEntry entry = (CacheEntry) adCache.get(placementId);
        if (entry != null && entry.ad != null) {
            if (entry.nativeCallback != null) {
                entry.nativeCallback.onClicked(entry.ad);
            } else if (entry.interstitialListener != null) {
                entry.interstitialListener.onAdClicked(entry.ad);
            }
        }
    }

    /**
     * Display and dismiss exist only for interstitials, so only the interstitial listener is
     * called.
     */
    private void notifyDisplayed(String placementId) {
        CacheEntry entry = (CacheEntry) adCache.get(placementId);
        if (entry != null && entry.interstitialListener != null && entry.ad != null) {
            entry.interstitialListener.onInterstitialDisplayed(entry.ad);
        }
    }

    private void notifyDismissed(String placementId) {
        CacheEntry entry = (CacheEntry) adCache.get(placementId);
        if (entry != null && entry.interstitialListener != null && entry.ad != null) {
            entry.interstitialListener.onInterstitialDismissed(entry.ad);
        }
    }

}
