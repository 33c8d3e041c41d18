/*
 * Pins the display strings that FormatUtils and ChatUtils build for sizes, counts, elapsed times,
 * IP bytes, resized image URLs and clock times.
 */
package com.alnoVo.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alnoVo.DanMuKu.View.Chat.ChatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void formatsAsTheCommentsGive() {
        assertEquals("2.5MB", FormatUtils.formatMegabytes(2567890));
        // Large counts become whole units: 12,345,678 gives 12Million and 2,100,000,000 gives
        // 2Billion, while 123,456 stays as plain digits.
        assertEquals("12Million", FormatUtils.formatCount(12345678));
        assertEquals("2Billion", FormatUtils.formatCount(2100000000));
        assertEquals("123456", FormatUtils.formatCount(123456));
        long now = System.currentTimeMillis();
        // 90 seconds ago reads as 1 minute, so minutes are whole; 3 hours and 5 seconds ago, given
        // in seconds, reads as "3h ago".
        assertEquals("1m ago", FormatUtils.formatTimeAgo(now - 90_000));
        assertEquals("3h ago", FormatUtils.formatTimeAgoFromSeconds((int) (now / 1000) - 3 * 3600 - 5));

        // The int is split high byte first: 0x0A000001 gives 10, 0, 0, 1.
        assertArrayEquals(new byte[]{10, 0, 0, 1}, ChatUtils.intToBytes(0x0A000001));
        // The width is always 240. For 400x300 the height of 180 keeps the ratio (300 * 240 /
        // 400), whereas for 1000x200 it comes out as 130 rather than the proportional 48.
        assertEquals("http://i/a.png?imageView2/5/w/240/h/130", ChatUtils.resizeImageUrl("http://i/a.png", 1000, 200));
        assertEquals("http://i/a.png?imageView2/5/w/240/h/180", ChatUtils.resizeImageUrl("http://i/a.png", 400, 300));
        // Only the length is compared, because the clock value depends on the current time.
        assertEquals("HH:mm".length(), ChatUtils.formatTime(now).length());
    }
}
