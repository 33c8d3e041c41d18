/*
 * Decides, per ad tag, whether an ad slot is on and which placement ID or app key it uses, then
 * loads, shows and reports LoopMe and Facebook ads for those tags. The config is a JSON object of
 * tag to settings, parsed into AdConfig maps; a remote entry stored in SharedPreferences wins over
 * the built-in default for the same tag. The constructor picks defaults and fetch URL by install
 * age, applies the cached remote config, and may start a background fetch that writes only to
 * prefs, so fetched values apply the next time the singleton is built. The launch counter and the
 * last exit-ad day persist in the "extern_ad" prefs.
 */
package com.alnoVo.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.loopme.w;
import com.loopme.x;
import com.loopme.y;
import com.alnoVo.DanMuKu.chat.RequestDispatcher;
import com.alnoVo.Utils.AppUtils;
import com.alnoVo.Utils.FacebookInstallChecker;
import com.alnoVo.Utils.InstallTimeUtils;
import com.alnoVo.View.xxApplication;
import com.garrofen.utils.log.Logger;
import com.garrofen.utils.ToastUtils;
import com.garrofen.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation runs
     * the constructor at most once, so xxApplication.appContext must already be set by then.
     */
    private static class InstanceHolder {
        private static final AdConfigManager INSTANCE = new AdConfigManager();
    }

    public static AdConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * One parsed entry per tag; every field falls back to 0, false or "" when the JSON entry lacks
     * it.
     */
    static class AdConfig {
        boolean enabled;
        String placementId;
        String appKey;
        int frequency;
        int updateInterval;
    }

    private static final String KEY_REMOTE_CONFIG = "key_config_str";
    private static final String KEY_LAST_FETCH_TIME = "key_config_get_time";
    /**
     * Tag whose entry carries updateInterval, a count of minutes compared against the minute clock
     * in fetchRemoteConfig.
     */
    private static final String KEY_TAG_UPDATE_INTERVAL = "XM_AD_Controll";
    private static final String KEY_TODAY_LAUNCH_TIMES = "key_today_launch_times";
    private static final String KEY_EXIT_AD_LAST_DAY = "key_exit_record_day";

    private static final String URL_AD_REMOTE_CONFIG = "http://api.adconfig.example/a_control_d.php?pt=102&cid=88&lt=1";
    private static final String URL_AD_REMOTE_CONFIG_NEW_USER = "http://api.adconfig.example/a_control_d.php?pt=102&cid=88&lt=1&isnew=1";

    /**
     * Built-in config used tag by tag whenever the remote map has no entry for that tag; the
     * new-user variant differs only in some placement IDs.
     */
    private static final String DEFAULT_FACEBOOK_AD = "{\"FB_LaunchApp_Exit\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_1\"},\"FB_Mod_Top\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_2\"},\"FB_MyGame_Lucky\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_3\"},\"MC_Detail_Download\":{\"control\":\"1\"},\"FB_MyGame_List\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_8\"},\"LM_LaunchApp\":{\"control\":\"0\",\"AppKey\":\"YOUR_APP_KEY_1\",\"frequency\":\"3\"},\"FB_MyGame_Banner\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_5\"},\"LM_MyGame_Banner\":{\"control\":\"0\",\"AppKey\":\"YOUR_APP_KEY_2\"},\"LM_MyGame_Banner_V2\":{\"control\":\"1\",\"AppKey\":\"YOUR_APP_KEY_3\"},\"FB_Detail_Mod_Installed\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_9\"},\"FB_Mod_List\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_7\"},\"LM_XM_Exit\":{\"control\":\"0\",\"AppKey\":\"YOUR_APP_KEY_4\"},\"XM_AD_Controll\":{\"channelID\":\"88\",\"updateInterval\":\"0\"}}";
    private static final String DEFAULT_FACEBOOK_AD_NEW_USER = "{\"FB_LaunchApp_Exit\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_1\"},\"FB_Mod_Top\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_2\"},\"FB_MyGame_Lucky\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_3\"},\"MC_Detail_Download\":{\"control\":\"1\"},\"FB_MyGame_List\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_4\"},\"LM_LaunchApp\":{\"control\":\"0\",\"AppKey\":\"YOUR_APP_KEY_1\",\"frequency\":\"3\"},\"FB_MyGame_Banner\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_5\"},\"LM_MyGame_Banner\":{\"control\":\"0\",\"AppKey\":\"YOUR_APP_KEY_2\"},\"LM_MyGame_Banner_V2\":{\"control\":\"1\",\"AppKey\":\"YOUR_APP_KEY_3\"},\"FB_Detail_Mod_Installed\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_6\"},\"FB_Mod_List\":{\"control\":\"1\",\"placementID\":\"YOUR_PLACEMENT_ID_7\"},\"LM_XM_Exit\":{\"control\":\"0\",\"AppKey\":\"YOUR_APP_KEY_4\"},\"XM_AD_Controll\":{\"channelID\":\"88\",\"updateInterval\":\"0\"}}";

    private String advertisingId = "";

    private Map defaultConfigs;
    /**
     * Filled from the prefs copy only; the background fetch never writes to this map directly.
     */
    private Map remoteConfigs;
    /**
     * Minutes a fetched config stays fresh; 0 when the remote entry is missing, so every
     * construction starts a fetch.
     */
    private int updateInterval;

    private LoopMeAdManager loopMeAds;
    private FacebookAdCache facebookAds;

    private SharedPreferences prefs;
    /**
     * 今日打开次数
     */
    private int launchCount;
    /**
     * faceBook是否被安装（device）
     */
    private boolean facebookInstalled;
    /**
     * 是否启用loopMe
     */
    private boolean loopMeReady;
    /**
     * 今日是否显示退出广告
     */
    private boolean exitAdShown;

    /**
     * applyConfig must run before fetchRemoteConfig, because the fetch decision reads
     * updateInterval, which applyConfig sets from the cached remote config.
     */
    private AdConfigManager() {
        prefs = xxApplication.appContext.getSharedPreferences("extern_ad", Context.MODE_PRIVATE);
        boolean isNewUser = isNewUser();
        applyConfig(isNewUser ? DEFAULT_FACEBOOK_AD_NEW_USER : DEFAULT_FACEBOOK_AD);
        fetchRemoteConfig(isNewUser ? URL_AD_REMOTE_CONFIG_NEW_USER : URL_AD_REMOTE_CONFIG);
        fetchAdvertisingId();

        // Restored from prefs and in this class only ever raised by recordLaunch.
        launchCount = prefs.getInt(KEY_TODAY_LAUNCH_TIMES, 0);
        facebookInstalled = FacebookInstallChecker.isFacebookInstalled();
        loopMeReady = SettingsUtils.isDownloadEnabled(xxApplication.appContext);
        loopMeAds = new LoopMeAdManager();
        facebookAds = new FacebookAdCache();
    }

    private boolean isNewUser() {
        long installTime = InstallTimeUtils.getInstallTime(xxApplication.appContext);
        // Only 14*24*60*60 is int arithmetic; the 1000l factor makes the product long, giving a
        // window of 1,209,600,000 ms.
        return System.currentTimeMillis() - installTime < 14 * 24 * 60 * 60 * 1000l;
    }

    private void applyConfig(String defaultConfig) {
        defaultConfigs = parseConfigMap(defaultConfig);
        // On first run the stored string is "", which JSONObject rejects, so parseConfigMap
        // returns an empty map and every tag uses the defaults.
        remoteConfigs = parseConfigMap(prefs.getString(KEY_REMOTE_CONFIG, ""));
        AdConfig updateIntervalSetting = (AdConfig) remoteConfigs.get(KEY_TAG_UPDATE_INTERVAL);
        if (updateIntervalSetting != null) {
            updateInterval = updateIntervalSetting.updateInterval;
        }
    }

    /**
     * Both times are whole minutes since the epoch stored as int. Example: last fetch at minute
     * 29,000,000 with updateInterval 60 and now 29,000,030 gives 29,000,060 > now, so the cached
     * string is reparsed and no request is made.
     */
    private void fetchRemoteConfig(final String remoteConfigUrl) {
        int fetchTime = prefs.getInt(KEY_LAST_FETCH_TIME, 0);
        final int timeNow = (int) (System.currentTimeMillis() / 60000l);
        if (fetchTime + updateInterval > timeNow) {
            remoteConfigs = parseConfigMap(prefs.getString(KEY_REMOTE_CONFIG, ""));
        } else {
            // The HTTP request runs on its own background-priority thread so the constructor never
            // blocks on the network.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    String data = null;
                    BufferedReader rd = null;
                    try {
                        HttpClient client = new DefaultHttpClient();
                        HttpGet request = new HttpGet(remoteConfigUrl);
                        HttpResponse response = client.execute(request);
                        // Lines are rejoined with the platform separator and the whole body is
                        // trimmed before storing; the status code is not read, so any body that
                        // arrives is stored.
                        rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                        StringBuffer result = new StringBuffer();
                        String line;
                        String ls = System.getProperty("line.separator");
                        while ((line = rd.readLine()) != null) {
                            result.append(line + ls);
                        }
                        rd.close();
                        data = result.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (rd != null) {
                            try {
                                rd.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (data != null) {
                        // The fetch minute and body are stored together, so the freshness check in
                        // the next run measures from this successful fetch.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(KEY_LAST_FETCH_TIME, timeNow);
                        editor.putString(KEY_REMOTE_CONFIG, data.trim());
                        editor.apply();
                    }
                }
            }).start();
        }
    }

    /**
     * Fallback is per tag and all-or-nothing: a remote entry without placementID yields "", not
     * the default's ID.
     */
    private AdConfig findAdConfig(String tag) {
        AdConfig setting = (AdConfig) remoteConfigs.get(tag);
        if (setting == null) {
            setting = (AdConfig) defaultConfigs.get(tag);
        }
        return setting;
    }

    /**
     * A JSONException, such as malformed text or a value that is not an object, stops the loop and
     * the entries parsed so far are returned; parseAdConfig never returns null, so every parsed
     * key is kept.
     */
    private Map parseConfigMap(String json) {
        Map configMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONObject item = jsonObject.getJSONObject(key);
                AdConfig setting = parseAdConfig(item);
                if (setting != null) {
                    configMap.put(key, setting);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configMap;
    }

    /**
     * optInt also reads numeric strings, so "1" becomes 1 and a missing or non-numeric field
     * becomes 0; only control 1 enables the tag.
     */
    private AdConfig parseAdConfig(JSONObject item) {
        int control = item.optInt("control");
        String placementId = item.optString("placementID");
        String appKey = item.optString("AppKey");
        int frequency = item.optInt("frequency");
        int update = item.optInt("updateInterval");
        AdConfig setting = new AdConfig();
        setting.enabled = control == 1;
        setting.placementId = placementId;
        setting.appKey = appKey;
        setting.frequency = frequency;
        setting.updateInterval = update;
        return setting;
    }

    /**
     * An unknown tag counts as disabled.
     */
    public boolean isEnabled(String tag) {
        AdConfig setting = findAdConfig(tag);
        return setting != null && setting.enabled;
    }

    public String getPlacementId(String tag) {
        AdConfig setting = findAdConfig(tag);
        return setting != null ? setting.placementId : "";
    }

    public String getAppKey(String tag) {
        AdConfig setting = findAdConfig(tag);
        return setting != null ? setting.appKey : "";
    }

    /**
     * Clamped to at least 1 so callers can use it as a modulus divisor; a missing frequency gives
     * 1, "3" gives 3.
     */
    public int getFrequency(String tag) {
        AdConfig setting = findAdConfig(tag);
        int frequency = setting != null ? setting.frequency : 0;
        return frequency < 1 ? 1 : frequency;
    }

    /**
     * Starts loading both LoopMe interstitials; each also needs its tag on and loopMeReady.
     */
    public void showLoopMeAds() {
        if (NetworkUtils.isNetworkAvailable(xxApplication.appContext)) {
            if (isEnabled("LM_LaunchApp") && loopMeReady) {
                showLoopMeLaunchAd();
            }

            if (isEnabled("LM_XM_Exit") && loopMeReady) {
                showLoopMeExitAd();
            }
        }
    }

    /**
     * Returns true only when launchCount % frequency == 0. Example with frequency 3:
     * launchCount 0, 3 and 6 give true, and 1, 2, 4 and 5 give false; frequency 1 gives true.
     */
    public boolean shouldShowLaunchAd() {
        boolean show = true;
        int frequency = getFrequency("LM_LaunchApp");
        if (launchCount % frequency != 0) {
            if ((launchCount + 1) % frequency - 1 == 0) {
                if (NetworkUtils.isNetworkAvailable(xxApplication.appContext) && isEnabled("LM_LaunchApp") && loopMeReady) {
                    showLoopMeLaunchAd();
                }
            }
            show = false;
        }

        return show;
    }

    /**
     * Shows only an ad that has already finished loading; true means show was called now.
     */
    public boolean showLoopMeLaunchIfReady() {
        String loopMeLaunchAppKey = getAppKey("LM_LaunchApp");
        if (isEnabled("LM_LaunchApp") && loopMeAds.isAdLoaded(loopMeLaunchAppKey)) {
            loopMeAds.showAd(loopMeLaunchAppKey);
            return true;
        }
        return false;
    }

    public boolean isFbExitReady() {
        return facebookInstalled && isEnabled("FB_LaunchApp_Exit");
    }

    /**
     * Persisted at once so the count survives the process, which changes the modulus checks in
     * shouldShowLaunchAd and onAppLaunched.
     */
    public void recordLaunch() {
        launchCount++;
        prefs.edit().putInt(KEY_TODAY_LAUNCH_TIMES, launchCount).apply();
    }

    /**
     * Loads the launch interstitial under its app key and reports the request; the overrides
     * report load results "0" or "1" with error.a() as the reason.
     */
    private void showLoopMeLaunchAd() {
        final String loopMeLaunchAppKey = getAppKey("LM_LaunchApp");
        loopMeAds.loadInterstitialAd(loopMeLaunchAppKey, new LoopMeAdManager.InterstitialListener() {
            private long startTime;

            @Override
            public void a(y ad) {
                super.a(ad);
                AppUtils.reportLaunchAdLoadResult(xxApplication.appContext, "0", "");
                if (Logger.isDebug) {
                    ToastUtils.showToast(xxApplication.appContext, "Loop Me LaunchGame Ad Load Success");
                }
            }

            @Override
            public void a(y ad, x error) {
                super.a(ad, error);
                AppUtils.reportLaunchAdLoadResult(xxApplication.appContext, "1", error.a());
                if (Logger.isDebug) {
                    ToastUtils.showToast(xxApplication.appContext, "Loop Me LaunchGame Ad Load Failed");
                }
            }

            @Override
            public void b(y ad) {
                super.b(ad);
                // startTime is set only here, so c and g report a duration just after this runs.
                startTime = SystemClock.elapsedRealtime();
                AppUtils.reportLaunchAdShow(xxApplication.appContext);
            }

            @Override
            public void c(y ad) {
                super.c(ad);
                if (startTime != 0) {
                    // Whole seconds, truncated: started at 10,000 ms and ended at 17,500 ms
                    // reports "7". Resetting startTime to 0 lets only the first of c or g report.
                    long totalSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
                    AppUtils.reportLaunchAdDuration(xxApplication.appContext, String.valueOf(totalSeconds));
                    startTime = 0;
                }
            }

            @Override
            public void d(y ad) {
                super.d(ad);
                AppUtils.reportLaunchAdClick(xxApplication.appContext);
            }

            @Override
            public void g(y ad) {
                super.g(ad);
                if (startTime != 0) {
                    long totalSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
                    AppUtils.reportLaunchAdDuration(xxApplication.appContext, String.valueOf(totalSeconds));
                    startTime = 0;
                }
            }
        });
        AppUtils.reportLaunchAdRequest(xxApplication.appContext);
    }

    /**
     * Same flow as the launch ad, with the exit report calls and the LM_XM_Exit key.
     */
    private void showLoopMeExitAd() {
        final String loopMeExitAdKey = getAppKey("LM_XM_Exit");
        loopMeAds.loadInterstitialAd(loopMeExitAdKey, new LoopMeAdManager.InterstitialListener() {
            private long startTime;

            @Override
            public void a(y ad) {
                super.a(ad);
                AppUtils.reportExitAdLoadResult(xxApplication.appContext, "0", "");
                if (Logger.isDebug) {
                    ToastUtils.showToast(xxApplication.appContext, "Loop Me ExitApp Ad Load Success");
                }
            }

            @Override
            public void a(y ad, x error) {
                super.a(ad, error);
                AppUtils.reportExitAdLoadResult(xxApplication.appContext, "1", error.a());
                if (Logger.isDebug) {
                    ToastUtils.showToast(xxApplication.appContext, "Loop Me ExitApp Ad Load Fail");
                }
            }

            @Override
            public void b(y ad) {
                super.b(ad);
                startTime = SystemClock.elapsedRealtime();
                AppUtils.reportExitAdShow(xxApplication.appContext);
            }

            @Override
            public void c(y ad) {
                super.c(ad);
                if (startTime != 0) {
                    long totalSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
                    AppUtils.reportExitAdDuration(xxApplication.appContext, String.valueOf(totalSeconds));
                    startTime = 0;
                }
            }

            @Override
            public void d(y ad) {
                super.d(ad);
                AppUtils.reportExitAdClick(xxApplication.appContext);
            }

            @Override
            public void g(y ad) {
                super.g(ad);
                if (startTime != 0) {
                    long totalSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
                    AppUtils.reportExitAdDuration(xxApplication.appContext, String.valueOf(totalSeconds));
                    startTime = 0;
                }
            }
        });
        AppUtils.reportExitAdRequest(xxApplication.appContext);
    }

    /**
     * DAY_OF_YEAR runs 1 to 366, so the default 0 never matches and a device with no stored day is
     * stale.
     */
    public boolean isExitRecordStale() {
        return prefs.getInt(KEY_EXIT_AD_LAST_DAY, 0) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the flag, not the result of this call: it stays true once set here or by
     * recordExitToday, even if no ad is loaded now.
     */
    public boolean tryShowLoopMeExit() {
        String loopMeExitAdKey = getAppKey("LM_XM_Exit");
        if (isEnabled("LM_XM_Exit") && loopMeAds.isAdLoaded(loopMeExitAdKey)) {
            exitAdShown = true;
            loopMeAds.showAd(loopMeExitAdKey);
        }
        return exitAdShown;
    }

    /**
     * Stores today's day of year, which makes isExitRecordStale false for the rest of the day.
     */
    public void recordExitToday() {
        exitAdShown = true;
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        prefs.edit().putInt(KEY_EXIT_AD_LAST_DAY, dayOfYear).apply();
    }

    public boolean isExitAdShown() {
        return exitAdShown;
    }

    /**
     * Frees shown or failed ads, then preloads the launch interstitial on the same launches
     * shouldShowLaunchAd accepts; with frequency 3, counts 0, 3 and 6 preload.
     */
    public void onAppLaunched() {
        loopMeAds.destroyFinishedAds();
        facebookAds.destroyFinishedAds();
        if (launchCount % getFrequency("LM_LaunchApp") == 0) {
            if (NetworkUtils.isNetworkAvailable(xxApplication.appContext) && isEnabled("LM_LaunchApp") && loopMeReady) {
                showLoopMeLaunchAd();
            }
        }
    }

    public void onAppStopped() {
        loopMeAds.destroyAll();
        facebookAds.destroyAll();
    }

    /**
     * Every path ends in one callback: onFailed runs synchronously when offline, when the tag is
     * off or when loopMeReady is false, otherwise the listener reports later.
     */
    public void showBannerAd(ViewGroup viewGroup, final LoopMeAdManager.BannerCallback callback) {
        if (NetworkUtils.isNetworkAvailable(xxApplication.appContext)) {
            if (isEnabled("LM_MyGame_Banner_V2") && loopMeReady) {
                final String loopMeAdUid = getAppKey("LM_MyGame_Banner_V2");
                loopMeAds.loadBannerAd(loopMeAdUid, viewGroup,
                        new LoopMeAdManager.BannerListener() {
                            private long startTime;

                            @Override
                            public void a(w loopMeBannerView) {
                                super.a(loopMeBannerView);
                                callback.onLoaded(loopMeBannerView);
                                AppUtils.reportBannerAdLoadResult(xxApplication.appContext, "0", "");
                                if (Logger.isDebug) {
                                    ToastUtils.showToast(xxApplication.appContext, "Loop Me Banner Ad Load Success");
                                }
                            }

                            @Override
                            public void a(w loopMeBannerView, x error) {
                                super.a(loopMeBannerView, error);
                                callback.onFailed();
                                AppUtils.reportBannerAdLoadResult(xxApplication.appContext, "1", error.a());
                                if (Logger.isDebug) {
                                    ToastUtils.showToast(xxApplication.appContext, "Loop Me Banner Ad Load Failed");
                                }
                            }

                            @Override
                            public void b(w loopMeBannerView) {
                                super.b(loopMeBannerView);
                                startTime = SystemClock.elapsedRealtime();
                                AppUtils.reportBannerAdShow(xxApplication.appContext);
                            }

                            @Override
                            public void d(w loopMeBannerView) {
                                super.d(loopMeBannerView);
                                AppUtils.reportBannerAdClick(xxApplication.appContext);
                            }

                            @Override
                            public void f(w loopMeBannerView) {
                                super.f(loopMeBannerView);
                                callback.onDismissed();
                                // Elapsed whole seconds since startTime, which the b override
                                // sets.
                                long totalSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
                                AppUtils.reportBannerAdDuration(xxApplication.appContext, String.valueOf(totalSeconds));
                            }

                        });
                AppUtils.reportBannerAdRequest(xxApplication.appContext);
            } else {
                callback.onFailed();
            }
        } else {
            callback.onFailed();
        }
    }

    /**
     * Unlike loadNativeAd there is no facebookInstalled check here; the listener replaces any
     * listener already on the cached entry for this placement.
     */
    public void loadFbExitAd(final FacebookAdCache.NativeAdCallback adCallback) {
        String facebookPlacementId = getPlacementId("FB_LaunchApp_Exit");
        facebookAds.loadInterstitialAd(facebookPlacementId, new FacebookAdCache.EmptyInterstitialListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adCallback.onFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adCallback.onLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // exitAdShown decides whether a click or display is reported as the exit ad or the
                // launch ad, so it must be set before the ad is shown.
                if (exitAdShown) {
                    AppUtils.reportFbExitAdClick(xxApplication.appContext);
                } else {
                    AppUtils.reportFbLaunchAdClick(xxApplication.appContext);
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (exitAdShown) {
                    AppUtils.reportFbExitAdShow(xxApplication.appContext);
                } else {
                    AppUtils.reportFbLaunchAdShow(xxApplication.appContext);
                }
            }
        });
    }

    /**
     * Does nothing when this placement has no cached entry with an ad.
     */
    public void showFbExitAd() {
        String facebookPlacementId = getPlacementId("FB_LaunchApp_Exit");
        facebookAds.showAd(facebookPlacementId);
    }

    /**
     * callback.onFailed runs synchronously when facebookInstalled is false or the tag is disabled.
     * Otherwise the result comes from FacebookAdCache.
     */
    public void loadNativeAd(String tag, FacebookAdCache.NativeAdCallback callback) {
        if (facebookInstalled && isEnabled(tag)) {
            facebookAds.loadNativeAd(getPlacementId(tag), callback);
        } else {
            callback.onFailed();
        }
    }

    /**
     * Destroys the ad, cancels its timeout and drops the cache entry, so the next load for the tag
     * starts fresh.
     */
    public void releaseFbAd(String tag) {
        String placementId = getPlacementId(tag);
        facebookAds.destroyAd(placementId);
    }

    /**
     * When Facebook is missing or the tag is off, nothing is loaded and the listener is never
     * called.
     */
    public void loadFbInterstitial(String tag, InterstitialAdListener listener) {
        if (facebookInstalled && isEnabled(tag)) {
            facebookAds.loadInterstitialAd(getPlacementId(tag), listener);
        }
    }

    /**
     * FacebookAdCache.isAdLoaded casts to InterstitialAd, so this is only for tags loaded as
     * interstitials.
     */
    public boolean isFbAdReady(String tag) {
        return facebookAds.isAdLoaded(getPlacementId(tag));
    }

    public void showFbAd(String tag) {
        facebookAds.showAd(getPlacementId(tag));
    }

    public void discardFbAd(String tag) {
        facebookAds.destroyAd(getPlacementId(tag));
    }

    /**
     * getAdvertisingId returns "" until the task's callback has run.
     */
    private void fetchAdvertisingId() {
        com.loopme.b.b_2 task = new com.loopme.b.b_2(xxApplication.appContext, new com.loopme.b.b_2.a_2() {
            @Override
            public void a(String advId) {
                advertisingId = advId;
            }
        });
        RequestDispatcher.getInstance().execute(task);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
}
