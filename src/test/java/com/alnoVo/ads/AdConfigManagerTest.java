/*
 * Checks the ad configuration manager through new instances, each acting as a fresh app start that
 * reads what earlier starts stored in the "extern_ad" preferences. Tests load the local server's
 * AdService config first. A first start shows the built-in defaults, and a second start, made
 * after the fetched config is saved under "key_config_str", shows the server's values. Launch
 * counting, the daily exit record, Facebook interstitial slots with their load timeout, and the
 * LoopMe launch ad and banner are driven by idling Robolectric's main looper, so posted callbacks
 * and delayed timeouts run in a known order.
 */
package com.alnoVo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alnoVo.View.xxApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.StandInAd;
import com.loopme.w;
import com.xmodgamespro.TestSupport;

import localserver.AdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {

    /** The instance a new start of the app builds (getInstance keeps one for the whole JVM). */
    private static AdConfigManager start() throws Exception {
        // Calling the private no-argument constructor skips the shared instance, so each call
        // reads the persisted state again and sees whatever an earlier instance in the same test
        // stored.
        Constructor<AdConfigManager> constructor = AdConfigManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package with Robolectric's shadow package manager makes code that looks
        // for it find it installed.
        shadowOf(xxApplication.appContext.getPackageManager()).installPackage(info);
    }

    /** Starts once so that the server's config is fetched and stored, then starts again to use it. */
    private static AdConfigManager startWithServerConfig() throws Exception {
        // The first start only triggers the fetch. The reply is written asynchronously, so the
        // test waits for the stored key, and only a second start reads it.
        start();
        TestSupport.waitFor(() -> xxApplication.appContext.getSharedPreferences("extern_ad", Context.MODE_PRIVATE).contains("key_config_str"));
        return start();
    }

    @Test
    public void configComesFromDefaultsThenFromServer() throws Exception {
        TestSupport.server();
        AdService.clear();
        // FB_Mod_Top is switched off and LM_LaunchApp gets frequency 1, but neither takes effect
        // until a start after the config is stored.
        AdService.config.put("FB_Mod_Top", Map.of("control", "0"));
        AdService.config.put("LM_LaunchApp", Map.of("control", "1", "frequency", "1"));
        // No server config is stored yet, so every value here is a default: an unknown name gives
        // false, an empty placement id and frequency 1.
        AdConfigManager ads = start();
        assertTrue(ads.isEnabled("FB_Mod_Top"));
        assertEquals("YOUR_PLACEMENT_ID_7", ads.getPlacementId("FB_Mod_List"));
        assertEquals("YOUR_APP_KEY_3", ads.getAppKey("LM_MyGame_Banner_V2"));
        assertEquals(3, ads.getFrequency("LM_LaunchApp"));
        assertFalse(ads.isEnabled("nothing"));
        assertEquals("", ads.getPlacementId("nothing"));
        assertEquals(1, ads.getFrequency("nothing"));

        ads = startWithServerConfig();
        // With the stored config, FB_Mod_Top is disabled and its placement id is empty.
        // FB_Mod_List, which the server did not mention, keeps its default id.
        assertFalse(ads.isEnabled("FB_Mod_Top"));
        assertEquals("", ads.getPlacementId("FB_Mod_Top"));
        assertEquals("YOUR_PLACEMENT_ID_7", ads.getPlacementId("FB_Mod_List"));
        // a launch ad at every launch
        assertEquals(1, ads.getFrequency("LM_LaunchApp"));
        // With frequency 1, the first launch count already calls for a launch ad.
        assertTrue(ads.shouldShowLaunchAd());
    }

    @Test
    public void launchesAreCountedAndTheExitIsRecordedForTheDay() throws Exception {
        AdService.clear();
        // No server runs in this test, so the instance uses the default frequency of 3 for
        // LM_LaunchApp.
        AdConfigManager ads = start();
        List<Boolean> shows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shows.add(ads.shouldShowLaunchAd());
            ads.recordLaunch();
        }
        // Each check sees the launches recorded so far: 0 shows, 1 and 2 do not, and 3 shows
        // again.
        assertEquals(List.of(true, false, false, true), shows);
        // A new start reads the stored count of 4, which falls between shows, so this confirms the
        // count persists.
        assertFalse(start().shouldShowLaunchAd());

        // Before any exit is recorded the record is stale and no exit ad counts as shown. After
        // recordExitToday, a new start sees a fresh record and this instance reports the exit ad
        // as shown.
        assertTrue(ads.isExitRecordStale());
        assertFalse(ads.isExitAdShown());
        ads.recordExitToday();
        assertFalse(start().isExitRecordStale());
        assertTrue(ads.isExitAdShown());
    }

    @Test
    public void facebookSlotLoadsShowsAndTimesOut() throws Exception {
        // Records callback names in arrival order so the whole event sequence can be compared at
        // once.
        List<String> heard = new ArrayList<>();
        FacebookAdCache.EmptyInterstitialListener listener = new FacebookAdCache.EmptyInterstitialListener() {
            @Override public void onError(Ad ad, com.facebook.ads.AdError adError) { heard.add("error"); }
            @Override public void onAdLoaded(Ad ad) { heard.add("loaded"); }
            @Override public void onAdClicked(Ad ad) { heard.add("clicked"); }
            @Override public void onInterstitialDisplayed(Ad ad) { heard.add("displayed"); }
            @Override public void onInterstitialDismissed(Ad ad) { heard.add("dismissed"); }
        };
        // without the Facebook app nothing is asked for
        start().loadFbInterstitial("FB_Mod_Top", listener);
        // Running everything posted on the main looper shows the empty list is not just a callback
        // still waiting to run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), heard);

        install("com.facebook.katana");
        // A new start is made after the install so this instance finds the Facebook app.
        AdConfigManager ads = start();
        ads.loadFbInterstitial("FB_Mod_Top", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isFbAdReady("FB_Mod_Top"));
        ads.showFbAd("FB_Mod_Top");
        // Clicking the first child of the shown dialog's content produces the click callback.
        // Dismissing the dialog and idling produces the dismiss callback.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded", "displayed", "clicked", "dismissed"), heard);

        heard.clear();
        // With StandInAd.answers false no load reply arrives, so only the slot's timeout can end
        // the load. The finally block sets it back to true for later tests.
        StandInAd.answers = false;
        try {
            ads.loadFbInterstitial("FB_Mod_List", listener);
            // Nothing is heard after four seconds and the error arrives in the fifth, so the
            // timeout fires between four and five seconds after the load starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(List.of(), heard);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(List.of("error"), heard);

            // released while it loads and asked for again, the slot hears only the new load
            heard.clear();
            ads.releaseFbAd("FB_Mod_List");
            ads.loadFbInterstitial("FB_Mod_List", listener);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // The first load is released at four seconds, before its timeout. If its timer had
            // survived, an error would have arrived around five seconds, inside the two idle
            // seconds below, but only the second load's "loaded" is heard.
            ads.releaseFbAd("FB_Mod_List");
            StandInAd.answers = true;
            ads.loadFbInterstitial("FB_Mod_List", listener);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(List.of("loaded"), heard);
        } finally {
            StandInAd.answers = true;
        }
    }

    @Test
    public void loopMeLaunchInterstitialAndBanner() throws Exception {
        TestSupport.server();
        AdService.clear();
        // The server enables the launch ad with its own app key and frequency 3, read by the
        // second start below.
        AdService.config.put("LM_LaunchApp", Map.of("control", "1", "AppKey", "launch-key", "frequency", "3"));
        install("com.android.providers.downloads");
        AdConfigManager ads = startWithServerConfig();
        // Nothing is loaded until onAppLaunched runs and the looper idles. So the first show
        // returns false and the second one shows the launch dialog.
        assertFalse(ads.showLoopMeLaunchIfReady());
        ads.onAppLaunched();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.showLoopMeLaunchIfReady());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        FrameLayout slot = new FrameLayout(xxApplication.appContext);
        List<String> heard = new ArrayList<>();
        LoopMeAdManager.BannerCallback callback = new LoopMeAdManager.BannerCallback() {
            @Override public void onLoaded(w banner) { heard.add("loaded"); }
            @Override public void onFailed() { heard.add("failed"); }
            @Override public void onDismissed() { heard.add("dismissed"); }
        };
        ads.showBannerAd(slot, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded"), heard);
        // Once its load callback runs, the banner is the slot's only child.
        assertEquals(1, slot.getChildCount());

        ConnectivityManager connectivity = (ConnectivityManager) xxApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the second request fails at once, without idling the looper, and
        // nothing is reported as loaded again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ads.showBannerAd(slot, callback);
        assertEquals(List.of("loaded", "failed"), heard);
    }
}
