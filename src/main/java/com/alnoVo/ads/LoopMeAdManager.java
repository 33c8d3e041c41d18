/*
 * Keeps a per-key cache of y objects and a single shared w object, each built from a key and the
 * application context, given a listener and the Logger.isDebug flag, and then started with c().
 * showAd calls z() on a cached entry and also records it in closedInterstitials.
 * destroyFinishedAds later calls d() on those recorded entries and drops them from both maps, so
 * the same key can be loaded afresh. destroyAll calls d() on every cached y, and g(), B() and d()
 * on the w. The two nested listener classes only log each callback under a fixed tag.
 */
package com.alnoVo.ads;

import android.view.ViewGroup;

import com.loopme.w;
import com.loopme.x;
import com.loopme.y;
import com.loopme.z;
import com.alnoVo.View.xxApplication;
import com.garrofen.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class LoopMeAdManager {
    /**
     * Keyed by app key; an entry exists only when y.a returned non-null, and loadInterstitialAd
     * never replaces an existing entry.
     */
    private Map<String, y> interstitials = new HashMap<>();
    // Interstitials that were shown and are removed by destroyFinishedAds()
    private Map<String, y> closedInterstitials = new HashMap<>();
    /**
     * Set by the first successful loadBannerAd; no shown code sets it back to null.
     */
    private w banner;

    /**
     * Each override only writes an info log under the "LoopMeInterstitial" tag and ignores its
     * arguments.
     */
    public static class InterstitialListener implements y.a_2 {

        @Override
        public void a(y loopMeInterstitial) {
            Logger.info("LoopMeInterstitial", "onLoopMeInterstitialLoadSuccess");
        }

        @Override
        public void a(y loopMeInterstitial, x error) {
            Logger.info("LoopMeInterstitial", "onLoopMeInterstitialLoadFail");
        }

        @Override
        public void b(y loopMeInterstitial) {
            Logger.info("LoopMeInterstitial", "onLoopMeInterstitialShow");
        }

        @Override
        public void c(y loopMeInterstitial) {
            Logger.info("LoopMeInterstitial", "onLoopMeInterstitialHide");
        }

        @Override
        public void d(y loopMeInterstitial) {
            Logger.info("LoopMeInterstitial", "onLoopMeInterstitialClicked");
        }

        @Override
        public void e(y loopMeInterstitial) {
            Logger.info("LoopMeInterstitial", "onLoopMeInterstitialLeaveApp");
        }

        @Override
        public void f(y loopMeInterstitial) {
            Logger.info("LoopMeInterstitial", "onLoopMeInterstitialExpired");
        }

        @Override
        public void g(y loopMeInterstitial) {
            Logger.info("LoopMeInterstitial", "onLoopMeInterstitialVideoDidReachEnd");
        }
    }

    /**
     * Each override only writes an info log under the "LoopMeBanner" tag and ignores its
     * arguments.
     */
    public static class BannerListener implements w.a_2 {

        @Override
        public void a(w loopMeBanner) {
            Logger.info("LoopMeBanner", "onLoopMeBannerLoadSuccess");
        }

        @Override
        public void a(w loopMeBanner, x error) {
            Logger.info("LoopMeBanner", "onLoopMeBannerLoadFail");
        }

        @Override
        public void b(w loopMeBanner) {
            Logger.info("LoopMeBanner", "onLoopMeBannerShow");
        }

        @Override
        public void c(w loopMeBanner) {
            Logger.info("LoopMeBanner", "onLoopMeBannerHide");
        }

        @Override
        public void d(w loopMeBanner) {
            Logger.info("LoopMeBanner", "onLoopMeBannerClicked");
        }

        @Override
        public void e(w loopMeBanner) {
            Logger.info("LoopMeBanner", "onLoopMeBannerLeaveApp");
        }

        @Override
        public void f(w loopMeBanner) {
            Logger.info("LoopMeBanner", "onLoopMeBannerVideoDidReachEnd");
        }

        @Override
        public void g(w loopMeBanner) {
            Logger.info("LoopMeBanner", "onLoopMeBannerExpired");
        }
    }

    public interface BannerCallback {
        void onLoaded(w banner);

        void onFailed();

        void onDismissed();
    }

    /**
     * A key that is already cached returns at once, so a second call with "k" creates nothing and
     * the new listener is ignored. c() runs last, after the listener and debug flag are set and
     * the entry is cached.
     */
    public void loadInterstitialAd(String appKey, y.a_2 listener) {
        y interstitial = interstitials.get(appKey);
        if (interstitial == null) {
            interstitial = y.a(appKey, xxApplication.appContext);
            // A null from y.a caches nothing, so isAdLoaded stays false and the next call for this
            // key tries again.
            if (interstitial != null) {
                interstitial.a(listener);
                interstitial.b(Logger.isDebug);
                interstitials.put(appKey, interstitial);
                interstitial.c();
            }
        }
    }

    /**
     * False for any key that loadInterstitialAd has not cached.
     */
    public boolean isAdLoaded(String appKey) {
        y interstitial = interstitials.get(appKey);
        return interstitial != null && interstitial.a();
    }

    /**
     * Shown entries stay in interstitials until destroyFinishedAds runs, so the same key
     * can be shown again until then.
     */
    public void showAd(String appKey) {
        y interstitial = interstitials.get(appKey);
        if (interstitial != null) {
            interstitial.z();
            // Showing the same key twice puts the same value again, so it is still destroyed only
            // once.
            closedInterstitials.put(appKey, interstitial);
        }
    }

    /**
     * Dropping these keys lets the next loadInterstitialAd for the same key build a fresh instance
     * instead of reusing the shown one.
     */
    public void destroyFinishedAds() {
        // Removal happens in the other map, so iterating this key set while looping is not
        // disturbed; the clear comes after the loop.
        for (String key : closedInterstitials.keySet()) {
            interstitials.remove(key);
            closedInterstitials.get(key).d();
        }
        closedInterstitials.clear();
    }

    /**
     * Neither map is cleared and the banner field stays set, so entries destroyed here remain
     * cached.
     */
    public void destroyAll() {
        for (y interstitial : interstitials.values()) {
            interstitial.d();
        }
        if (banner != null) {
            banner.g();
            banner.B();
            banner.d();
        }
    }

    /**
     * Only the first call creates the w; later calls ignore their arguments and return that same
     * object. If w.a returns null, null is returned and the next call tries again. The view group
     * is wrapped in z before being passed to a.
     */
    public w loadBannerAd(String appKey, ViewGroup viewGroup, w.a_2 listener) {
        if (banner == null) {
            banner = w.a(appKey, xxApplication.appContext);
            if (banner != null) {
                z mode = new z(viewGroup);
                banner.a(mode);
                banner.b(Logger.isDebug);
                banner.a(listener);
                banner.c();
            }
        }
        return banner;
    }
}
