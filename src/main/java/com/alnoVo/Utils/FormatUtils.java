/*
 * Turns byte counts, large counts and timestamps into short display strings. The relative-time
 * methods compare the timestamp with the current clock in whole seconds. If the calendar year
 * differs they show a full date. Otherwise they pick seconds, minutes, hours or days, or a
 * day/month date. The "ago" suffix is read from a string resource through
 * xxApplication.appContext, so that context must be set before these methods are called.
 */
package com.alnoVo.Utils;

import android.annotation.SuppressLint;

import com.xmodgamespro.R;
import com.alnoVo.View.xxApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtils {

    public static String formatMegabytes( int bytes) {
        // whole tenths of a megabyte, so the text never falls into E notation
        String result = String.valueOf(bytes / 100000 / 10.0);
        // Keeps one digit after the point, e.g. 12,345,678 bytes: /100000 = 123, /10.0 = 12.3,
        // giving "12.3MB". Anything under 100,000 bytes gives "0.0MB".
        return result.substring(0, result.indexOf(".")+2) + "MB";
    }

    /**
     * Integer division truncates: 12,345,678 gives "12Million" and 2,100,000,000 gives "2Billion".
     * Below 1,000,000 the number is returned unchanged.
     */
    public static String formatCount(int count) {
        String result = count + "";
        if (count >= 1000000000) {
            result = count / 1000000000 + "Billion";
        } else if (count >= 1000000) {
            result = count / 1000000 + "Million";
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTimeAgo(long ts) {
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarThen = Calendar.getInstance();
        calendarThen.setTimeInMillis(ts);

        // Both times are truncated to whole seconds before subtracting. A future timestamp is then
        // clamped to zero.
        int timeInSeconds = (int)(calendarNow.getTimeInMillis() / 1000 - ts / 1000);
        if (timeInSeconds < 0) timeInSeconds = 0;

        String result = "";

        // The test is on calendar year, not elapsed time, so a post from late on 31 December
        // viewed early on 1 January shows a full d/M/yyyy date.
        if (calendarThen.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR))
        {
            result = new SimpleDateFormat("d/M/yyyy").format(new Date(ts));
        }
        else
        {
            String ago = xxApplication.appContext.getString(R.string.str_forum_ago);
            int days = timeInSeconds / 60 / 60 / 24;
            int hours = timeInSeconds / 60 / 60;
            int minutes = timeInSeconds / 60;

            // Worked cases: 59 s gives "59s", 90 s gives minutes 1 and "1m", 11,400 s gives hours
            // 3 and "3h", and 8 days skips every branch and falls to the "d/M" date.
            if (timeInSeconds >= 0 && timeInSeconds < 60 || timeInSeconds <= 3) result = timeInSeconds + "s " + ago;
            else if (minutes > 0 && minutes < 60) result = minutes + "m " + ago;
            else if (hours > 0 && hours < 24) result = hours + "h " + ago;
            else if (days > 0 && days <= 7) result = days + "d " + ago;
            else result = new SimpleDateFormat("d/M").format(new Date(ts));
        }

        return result;
    }

    /**
     * Follows the same steps as formatTimeAgo and returns the same strings for the same input.
     */
    public static String formatTimeAgoCopy(long ts) {
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarThen = Calendar.getInstance();
        calendarThen.setTimeInMillis(ts);

        int timeInSeconds = (int)(calendarNow.getTimeInMillis() / 1000 - ts / 1000);
        if (timeInSeconds < 0) timeInSeconds = 0;

        String result = "";

        if (calendarThen.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR))
        {
            result = new SimpleDateFormat("d/M/yyyy").format(new Date(ts));
        }
        else
        {
            String ago = xxApplication.appContext.getString(R.string.str_forum_ago);
            int days = timeInSeconds / 60 / 60 / 24;
            int hours = timeInSeconds / 60 / 60;
            int minutes = timeInSeconds / 60;

            if (timeInSeconds >= 0 && timeInSeconds < 60 || timeInSeconds <= 3) result = timeInSeconds + "s " + ago;
            else if (minutes > 0 && minutes < 60) result = minutes + "m " + ago;
            else if (hours > 0 && hours < 24) result = hours + "h " + ago;
            else if (days > 0 && days <= 7) result = days + "d " + ago;
            else result = new SimpleDateFormat("d/M").format(new Date(ts));
        }

        return result;
    }

    public static String formatTimeAgoFromSeconds(int ts) {
        // Multiplying by 1000L is done in long arithmetic, so a seconds timestamp such as
        // 1,700,000,000 does not overflow int on the way to milliseconds.
        return formatTimeAgo(ts * 1000L);
    }

    public static String formatTimeAgoFromSecondsCopy(int ts) {
        // Same seconds-to-milliseconds conversion, delegating to formatTimeAgoCopy.
        return formatTimeAgoCopy(ts * 1000L);
    }

}
