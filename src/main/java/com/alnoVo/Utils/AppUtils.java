/*
 * Turns every report into one info line through Logger, under the tag AppUtils; nothing here sends
 * a report anywhere else. All the ad reports go through reportAd, each naming a fixed event with
 * an optional value.
 */
package com.alnoVo.Utils;

import android.content.Context;

import com.garrofen.utils.log.Logger;

/**
 * The app's usage reports.
 */
public class AppUtils {

    /** The outcome of connecting to a chat server: 0, or a negative code. */
    public static void reportConnectResult(Context context, String address, int result) {
        // Logs the address and the result as given; a result of -3 ends the line with "-> -3".
        Logger.info("AppUtils", "chat connect " + address + " -> " + result);
    }

    /** A tap on a notification. */
    public static void recordNotificationClick(Context context) {
        Logger.info("AppUtils", "notification click");
    }

    private static void reportAd(String event, String value) {
        // Formats the line as "ad <event> <value>", so an empty value leaves a trailing space.
        Logger.info("AppUtils", "ad " + event + " " + value);
    }

    /** The launch interstitial: asked for, shown, clicked, seconds shown, and its load ("0" loaded, "1" failed, with the error) */
    public static void reportLaunchAdRequest(Context context) {
        // Request, show and click carry no value, so they log only the event name.
        reportAd("LaunchAdRequest", "");
    }

    public static void reportLaunchAdShow(Context context) {
        reportAd("LaunchAdShow", "");
    }

    public static void reportLaunchAdClick(Context context) {
        reportAd("LaunchAdClick", "");
    }

    /**
     * seconds is a string and is logged verbatim; no number is parsed.
     */
    public static void reportLaunchAdDuration(Context context, String seconds) {
        reportAd("LaunchAdDuration", seconds);
    }

    public static void reportLaunchAdLoadResult(Context context, String result, String error) {
        // Joined with a space: result "1" and error "timeout" give "ad LaunchAdLoadResult 1
        // timeout", and a null error prints as null.
        reportAd("LaunchAdLoadResult", result + " " + error);
    }

    /** The exit interstitial: asked for, shown, clicked, seconds shown, and its load ("0" loaded, "1" failed, with the error) */
    public static void reportExitAdRequest(Context context) {
        reportAd("ExitAdRequest", "");
    }

    public static void reportExitAdShow(Context context) {
        reportAd("ExitAdShow", "");
    }

    public static void reportExitAdClick(Context context) {
        reportAd("ExitAdClick", "");
    }

    public static void reportExitAdDuration(Context context, String seconds) {
        reportAd("ExitAdDuration", seconds);
    }

    public static void reportExitAdLoadResult(Context context, String result, String error) {
        // Same format as the launch load result, under the exit event name.
        reportAd("ExitAdLoadResult", result + " " + error);
    }

    /** The banner: asked for, shown, clicked, seconds shown, and its load ("0" loaded, "1" failed, with the error) */
    public static void reportBannerAdRequest(Context context) {
        reportAd("BannerAdRequest", "");
    }

    public static void reportBannerAdShow(Context context) {
        reportAd("BannerAdShow", "");
    }

    public static void reportBannerAdClick(Context context) {
        reportAd("BannerAdClick", "");
    }

    public static void reportBannerAdDuration(Context context, String seconds) {
        reportAd("BannerAdDuration", seconds);
    }

    public static void reportBannerAdLoadResult(Context context, String result, String error) {
        // Same format as the launch load result, under the banner event name.
        reportAd("BannerAdLoadResult", result + " " + error);
    }

    /** Facebook's interstitial, shown at launch or at exit */
    public static void reportFbLaunchAdShow(Context context) {
        // The Facebook reports log only show and click, with no value.
        reportAd("FbLaunchAdShow", "");
    }

    public static void reportFbLaunchAdClick(Context context) {
        reportAd("FbLaunchAdClick", "");
    }

    public static void reportFbExitAdShow(Context context) {
        reportAd("FbExitAdShow", "");
    }

    public static void reportFbExitAdClick(Context context) {
        reportAd("FbExitAdClick", "");
    }
}
