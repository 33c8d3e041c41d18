/*
 * Derives the user-service endpoint URLs from one base address and lets a different base replace
 * it at run time. setBaseUserUrl rebuilds every derived URL from the new base and saves the base
 * in the config preferences. getBaseUserUrl reads the saved base back, falling back to the
 * default.
 */
package com.alnoVo.config;

import android.text.TextUtils;

import com.garrofen.utils.log.Logger;
import com.garrofen.utils.prefs.PrefsUtils;

public class UrlConfig {
	// 用户相关url
	public static String baseUserUrl = "http://userapi.vendor.example";

	public static String uicoUrl = baseUserUrl + "/user/api/userUico.php?uico=";
	public static String accountUrl = baseUserUrl + "/user/api/XXMGUserAccountV2.php";
	public static String qiniuStorageUrl = baseUserUrl + "/user/api/qiniu/XXQiNiuStorageManager.php";
	public static String bbsDataUrl = baseUserUrl + "/user/api/XXBBSData.php";
	public static String bbsGroupUrl = baseUserUrl + "/user/api/XXBBSGroup.php";
	public static String bbsPostsUrl = baseUserUrl + "/user/api/XXBBSPosts.php";

	public static String defaultIp = "0.0.0.0";
	public static String defaultCode = "0";

	public static String danMuUrl = "http://api.vendor.example/api";

	public static String chatUrl = baseUserUrl + "/xmgchat";

	/**
	 * A null or empty url changes nothing and saves nothing. The derived fields are rebuilt here
	 * because their initializers ran only once, with the default base.
	 */
	public static void setBaseUserUrl(String url) {
		Logger.debug("URLS", "baseUserUrl " + url);
		if (!TextUtils.isEmpty(url)) {
			baseUserUrl = url;
			uicoUrl = baseUserUrl + "/user/api/userUico.php?uico=";
			accountUrl = baseUserUrl + "/user/api/XXMGUserAccountV2.php";
			qiniuStorageUrl = baseUserUrl + "/user/api/qiniu/XXQiNiuStorageManager.php";
			bbsDataUrl = baseUserUrl + "/user/api/XXBBSData.php";
			bbsGroupUrl = baseUserUrl + "/user/api/XXBBSGroup.php";
			bbsPostsUrl = baseUserUrl + "/user/api/XXBBSPosts.php";
			chatUrl = baseUserUrl + "/xmgchat";
			// 默认服务器使用独立的弹幕地址，其他服务器使用自身的弹幕接口
			if (url.equals("http://userapi.vendor.example")) {
				danMuUrl = "http://api.vendor.example/api";
			} else {
				danMuUrl = baseUserUrl + "/user/api/XXMGDanMuAPI.php";
			}
			PrefsUtils.putString("BASE_USER_URL_BY_SERVER", url, PrefsUtils.CONFIG_PREFS);
		}
	}

	/**
	 * Only reads preferences; the static URL fields change only through setBaseUserUrl.
	 */
	public static String getBaseUserUrl() {
		return PrefsUtils.getString("BASE_USER_URL_BY_SERVER", "http://userapi.vendor.example", PrefsUtils.CONFIG_PREFS);
	}
}
