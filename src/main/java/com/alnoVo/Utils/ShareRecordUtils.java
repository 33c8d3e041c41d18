/*
 * Stores the current time in epoch milliseconds under lastShareTime and sets isLastTimeShare to
 * true, both in the default preferences.
 */
package com.alnoVo.Utils;

import android.content.Context;

import com.garrofen.utils.prefs.PrefsUtils;

import java.util.Date;

public class ShareRecordUtils {
    public static void recordShareTime(Context context){
        PrefsUtils.put("lastShareTime",new Date().getTime(),PrefsUtils.DEFAULT_PREFS);
        PrefsUtils.put("isLastTimeShare", true,PrefsUtils.DEFAULT_PREFS);
    }
}
