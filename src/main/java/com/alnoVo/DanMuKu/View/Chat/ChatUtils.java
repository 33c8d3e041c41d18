package com.alnoVo.DanMuKu.View.Chat;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChatUtils {

    private static Calendar calendar;
    private static SimpleDateFormat dateWithYear;
    private static SimpleDateFormat dateWithoutYear;
    private static SimpleDateFormat onlyTime;

    /**
     * These are shared by every formatTime call, so calls must not run on more than one thread at
     * once.
     */
    static
    {
        ChatUtils.calendar = Calendar.getInstance();
        ChatUtils.dateWithYear = new SimpleDateFormat("d/M/yyyy HH:mm");
        ChatUtils.dateWithoutYear = new SimpleDateFormat("d/M HH:mm");
        ChatUtils.onlyTime = new SimpleDateFormat("HH:mm");
    }

    public ChatUtils() {
        super();
    }

    public static String formatTime(long timestamp) {
        // The current year and day are read first because the same Calendar is then reset to
        // timestamp.
        ChatUtils.calendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = ChatUtils.calendar.get(Calendar.YEAR);
        int nowDay = ChatUtils.calendar.get(Calendar.DAY_OF_YEAR);

        ChatUtils.calendar.setTimeInMillis(timestamp);
        int year = ChatUtils.calendar.get(Calendar.YEAR);
        int day = ChatUtils.calendar.get(Calendar.DAY_OF_YEAR);
        // A different year gives "d/M/yyyy HH:mm", the same year but another day gives "d/M
        // HH:mm", and the same day gives only "HH:mm".
        if(year != nowYear) {
            return ChatUtils.dateWithYear.format(ChatUtils.calendar.getTime());
        }

        if(day != nowDay) {
            return ChatUtils.dateWithoutYear.format(ChatUtils.calendar.getTime());
        }

        return ChatUtils.onlyTime.format(ChatUtils.calendar.getTime());
    }

    /**
     * Returns null if getByAddress throws, though four bytes is always a legal IPv4 length.
     */
    public static InetAddress toInetAddress(int address) {
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByAddress(ChatUtils.intToBytes(address));
        }
        catch(UnknownHostException e) {
            e.printStackTrace();
        }

        return inetAddress;
    }

    /**
     * Big-endian, highest byte first: 0x0A000001 gives {10, 0, 0, 1}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = ((byte)(value >> 24));
        bytes[1] = ((byte)(value >> 16));
        bytes[2] = ((byte)(value >> 8));
        bytes[3] = ((byte)value);
        return bytes;
    }

    // Appends an imageView2 thumbnail query to http urls: the long side is capped at 240,
    // or for very elongated images the short side is capped at 130.
    public static String resizeImageUrl(String url, int width, int height) {
        int targetWidth;
        int targetHeight;
        // Urls not starting with "http" come back unchanged. A null url throws
        // NullPointerException.
        if(url.startsWith("http")) {

            float ratio;
            int longSide;
            if(width > height) {
                longSide = width;
            }
            else {
                longSide = height;
            }

            int shortSide;
            if(width > height) {
                shortSide = height;
            }
            else
            {
                shortSide = width;
            }

            ratio = (float) longSide / shortSide;

            // 1.8461539 is 240/130. For example, 1000x200 has ratio 5, so h becomes 130 and w
            // becomes 240. 400x300 gives w 240 and h 180. w always takes the long side.
            if(ratio > 1.8461539f) {
                if(shortSide > 130) {
                    shortSide = 130;
                }

                targetWidth = (int) (1.8461539f * shortSide);
            }
            else {
                if(longSide > 240) {
                    longSide = 240;
                }
                targetWidth = longSide;
                shortSide = (int) (targetWidth / ratio);

            }

            targetHeight = shortSide;
            return String.format("%s?imageView2/5/w/%d/h/%d", url, targetWidth, targetHeight);
        }

        return url;
    }
}
