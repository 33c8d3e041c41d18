/*
 * Routes a tapped ad item to the screen or action its type calls for. handleAdClick branches first
 * on the ad type value and then, for the three link ad types, on the link type value. The detail
 * branch leaves the chosen AdDetail in the process-wide SelectedAdHolder before it launches the
 * detail screen.
 */
package com.alnoVo.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.proto.message.AdDetailProto.AdDetail;
import com.proto.message.AdItemProto.AdItem;
import com.proto.message.AdItemProto.AdType;
import com.proto.message.AdItemProto.LinkType;
import com.protocol.message.GameSoftProto.GameSoftData;
import com.alnoVo.DialogView.BannerActivityDialogActivity;
import com.alnoVo.View.Base.NewBaseDetailActivity;
import com.alnoVo.View.WebviewActivity;
import com.garrofen.utils.LinkUtils;
import com.garrofen.utils.ToastUtils;

public class AdClickRouter {
	/**
	 * Any exception from reading the item or starting an activity is caught and only printed, so a
	 * failed click opens no screen and shows no toast.
	 */
	public static void handleAdClick(Context context, AdItem adItem) {
		try {
			if (adItem.getAdTypeValue() == AdType.AT_Content_VALUE) {
				Intent intent = new Intent(context, BannerActivityDialogActivity.class);
				intent.putExtra("activity_content_key", adItem.getActivityContent());
				// the overlay's context is not an Activity
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (adItem.getAdTypeValue() == AdType.AT_Link_104_VALUE || adItem.getAdTypeValue() == AdType.AT_Link_103_VALUE || adItem.getAdTypeValue() == AdType.AT_Link_105_VALUE) {
				// Any link type other than browser or web view, including an unknown value, goes
				// to the detail screen branch.
				if (adItem.getLinkTypeValue() == LinkType.LT_Browser_VALUE) {
					LinkUtils.openUrl(context, adItem.getUrl());
				} else if (adItem.getLinkTypeValue() == LinkType.LT_WebView_VALUE) {
					Intent intent = new Intent(context, WebviewActivity.class);
					intent.putExtra("title", adItem.getTitle());
					intent.putExtra("url", adItem.getUrl());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					// The bundle is never filled, so the detail screen gets no extras from it.
					Bundle bundle = new Bundle();
					// the detail ad is handed over through SelectedAdHolder, not the bundle
					SelectedAdHolder.getInstance().setDetailAd(adItem.getAdDetail());
					Intent intent = new Intent(context, NewBaseDetailActivity.class);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} else {
				// Ad types outside content and the three link types launch nothing; they only show
				// the title.
				ToastUtils.showToast(context, "" + adItem.getTitle());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazily created singleton holding one AdDetail and one GameSoftData. Each setter replaces the
	 * earlier value and nothing here clears it, so only the latest selection is kept.
	 */
	public static class SelectedAdHolder {
		private static SelectedAdHolder instance = null;

		private AdDetail detailAd;
		private GameSoftData detailInfo;

		private SelectedAdHolder() {
		}

		public static SelectedAdHolder getInstance() {
			// Locking on the class for every call keeps creation to a single instance even when
			// threads race.
			synchronized (SelectedAdHolder.class) {
				if (instance == null) {
					instance = new SelectedAdHolder();
				}
				return instance;
			}
		}

		public void setDetailAd(AdDetail detailAd) {
			this.detailAd = detailAd;
		}

		public AdDetail getDetailAd() {
			return detailAd;
		}

		public void setDetailInfo(GameSoftData detailInfo) {
			this.detailInfo = detailInfo;
		}

		public GameSoftData getDetailInfo() {
			return detailInfo;
		}
	}
}
