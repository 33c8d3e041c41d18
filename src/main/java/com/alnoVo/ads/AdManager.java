/*
 * Keeps the native (type 0) and banner (type 1) ad lists, backed by a local ad table. The lists
 * are refreshed from the server no more often than an interval the server supplies. loadAdData
 * rereads both lists from the table and drops expired ads. It may also start a request whose
 * success merges the new ads into the table and resets the rotation positions stored in
 * preferences. takeNativeAds then hands out native ads round-robin, resuming across calls from a
 * stored position.
 */
package com.alnoVo.ads;

import android.content.Context;

import com.proto.message.AdMessage;
import com.alnoVo.database.UserAdDao;
import com.alnoVo.net.AdApi;
import com.alnoVo.net.http.ResultListener;
import com.garrofen.utils.log.Logger;
import com.garrofen.utils.prefs.PrefsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdManager {

	private static AdManager instance;
	private UserAdDao adStore;
	private Context context;

	private List nativeAds; //规则为新拉取到本地的就异步异步更新到nativeAds
	private List bannerAds; //规则为新拉取到本地的就异步异步更新到bannerAds
	/**
	 * Set before a request starts and cleared in every listener callback, so loadAdData starts no
	 * second request while one is pending.
	 */
	private boolean loadingAds;

	/**
	 * Only the context passed on the first call is kept; later calls get the same instance
	 * whatever context they pass.
	 */
	public synchronized static AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager(context);
		}
		return instance;
	}

	private AdManager(Context context) {
		this.context = context;
		adStore = new UserAdDao(context);
	}

	/**
	 * Turns each incoming ad's relative valid time into an absolute deadline in epoch seconds. For
	 * example, 3600 received at second 1,000,000 is stored as 1,003,600. Ids already in the table
	 * are updated and the rest are added. The method returns the table's whole list for the type,
	 * not only the incoming ads.
	 */
	private List mergeAds(List ads, int type) {
		if (ads != null) {
			for (AdMessage.Ad ad : (List<AdMessage.Ad>)ads) {
				int now = (int) (System.currentTimeMillis() / 1000);
				AdMessage.Ad newAd = AdMessage.Ad.newBuilder(ad).setValidTime(ad.getValidTime() + now).build();
				if (adStore.hasAd(newAd.getId())) {
					Logger.debug("AdManager", "update native " + adStore.update(newAd, type, now) + newAd.getTitle());
				} else {
					Logger.debug("AdManager", "add native " + adStore.add(newAd, type, now) + newAd.getTitle());
				}
			}
		}
		return adStore.getByType(type, true);
	}

	private void removeExpired(List ads) {
		Iterator<AdMessage.Ad> iterator = ads.iterator();
		Logger.debug("AdManager", "当前时间：" + (int) (System.currentTimeMillis() / 1000));
		while (iterator.hasNext()) {
			AdMessage.Ad temp = iterator.next();
			// Compares whole seconds, the unit of the deadlines mergeAds writes. Removing through
			// the iterator keeps the caller's list matching the table deletion.
			if (temp.getValidTime() < (int) (System.currentTimeMillis() / 1000)) {
				boolean ret = adStore.delete(temp);
				iterator.remove();
				Logger.debug("AdManager", "删除过期广告" + ret);
			}
		}
	}

	public static void logAds(List ads) {
		if (ads != null) {
			Logger.debug("AdManager", "-----------------");
			Logger.debug("AdManager", "-----------------广告数：" + ads.size());
			for (AdMessage.Ad ad : (List<AdMessage.Ad>)ads) {
				Logger.debug("AdManager", "ad id:" + ad.getId());
				Logger.debug("AdManager", "ad title:" + ad.getTitle());
				Logger.debug("AdManager", "ad vaild_time:" + ad.getValidTime());
			}
			Logger.debug("AdManager", "-----------------");
		}
	}

	public synchronized void loadAdData() {
		Logger.debug("AdManager", "loadAdData()");

		nativeAds = adStore.getByType(0, true);
		bannerAds = adStore.getByType(1, true);

		removeExpired(nativeAds);
		removeExpired(bannerAds);

		if (!loadingAds) {
			long lastTime = PrefsUtils.getLong("last_get_ad_time", 0L);
			// Seconds since the last successful fetch. With no stored time, the gap counts from
			// the epoch and so exceeds any ordinary interval.
			int localInterval = Math.abs((int) ((System.currentTimeMillis() - lastTime) / 1000));
			int adInterval = PrefsUtils.getInt("ad_time_interval", 0);
			Logger.debug("AdManager", "adInterval:" + adInterval);
			if (localInterval > adInterval) {
				loadingAds = true;
				Logger.debug("AdManager", "start load form server");
				AdApi.requestAds(new ResultListener() {
					@Override public void onProgress(int status, Object obj) {
						Logger.info("AdManager", "onSuccess");
						AdMessage.AdListResponse response = (AdMessage.AdListResponse)obj;
						Logger.debug("AdManager", "获取的新广告");
						logAds(response.getNativeAdsList());
						nativeAds = mergeAds(response.getNativeAdsList(), 0);
						bannerAds = mergeAds(response.getBannerAdsList(), 1);
						Logger.debug("AdManager", "经过过滤和排序之后的广告：");
						logAds(nativeAds);
						// Both positions return to 0 because the merged lists may have changed in
						// size and order.
						PrefsUtils.putInt("ad_time_interval", response.getAdTimeInterval());
						PrefsUtils.putLong("last_get_ad_time", System.currentTimeMillis());
						PrefsUtils.putInt("native_ad_list_position", 0);
						PrefsUtils.putInt("banner_ad_list_position", 0);
						loadingAds = false;
					}

					@Override public void onStart() {
						loadingAds = false;
						Logger.info("AdManager", "onNetException");
					}

					@Override public void onError(int errorCode, Object obj) {
						loadingAds = false;
						Logger.info("AdManager", "onFailure");
					}
				});
			}
		}
	}

	/**
	 * Returns up to count native ads in a circular run from the stored position, then stores the
	 * position just past the run. For example, with 5 ads, position 3 and count 3, it returns
	 * indices 3, 4 and 0 and stores 1. Count is capped at the list size, so no ad repeats within
	 * one call. A count of zero or less, or an empty list, gives an empty result.
	 */
	public synchronized List takeNativeAds(int count) {
		List retList = new ArrayList<AdMessage.Ad>();
		if (count > 0 && nativeAds != null && nativeAds.size() != 0) {
			count = count > nativeAds.size() ? nativeAds.size() : count;
			if (nativeAds != null && nativeAds.size() > 0) {
				int position = PrefsUtils.getInt("native_ad_list_position", 0);

				for (int i = 0; i < count; ++i) {
					retList.add(nativeAds.get((position + i) % nativeAds.size()));
				}
				Logger.debug("dev", "position" + position);
				Logger.debug("dev", "count" + count);
				PrefsUtils.putInt("native_ad_list_position", (position + count) % nativeAds.size());
			}
		}
		return retList;
	}

	/**
	 * Reads the table directly, so it skips the rotation and can include ads that expired after
	 * the last loadAdData.
	 */
	public List getNativeAds(){
		return adStore.getByType(0, true);
	}
}
