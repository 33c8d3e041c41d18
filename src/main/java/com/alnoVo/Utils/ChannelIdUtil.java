/*
 * Reads the integer TD_CHANNEL_ID from the app's manifest meta-data once and caches it in
 * channelId, where -1 means not loaded yet. Any exception during the lookup caches 88 instead.
 */
package com.alnoVo.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ChannelIdUtil {
    public static int channelId = -1;//记录渠道ID

    /**
     * 获取渠道ID
     *
     * @param context 上下文对象
     * @return 渠道ID
     */
    public static int getChannelId(Context context) {
        if (channelId == -1) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Bundle.getInt returns 0 for an absent key, so meta-data without TD_CHANNEL_ID
                // caches 0, not 88.
                channelId = appInfo.metaData.getInt("TD_CHANNEL_ID");
            } catch (Exception e) {
                e.printStackTrace();
                channelId = 88;//默认渠道号
            }
        }
        Log.e("TD_CHANNEL_ID", channelId + "");
        return channelId;
    }
}
