/*
 * Checks that dispatchEvent returns whether any listener is registered for the event id. It also
 * checks that the data varargs reach the listener as an array on the main looper, after the call
 * rather than during it. got is a one-slot array so the lambda can write into it, and the looper
 * must be idled before that slot changes.
 */
package com.alnoVo.DanMuKu.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @Test
    public void deliversOnMainLooperOnlyToListenersOfTheEvent() {
        Object[][] got = new Object[1][];
        MessageListener listener = (id, data) -> got[0] = data;
        MessageCenter.getInstance().addListener(5001, listener);

        assertFalse(MessageCenter.getInstance().dispatchEvent(5002, "other"));
        assertTrue(MessageCenter.getInstance().dispatchEvent(5001, "a", 1));
        assertNull(got[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[]{"a", 1}, got[0]);

        MessageCenter.getInstance().removeListener(5001, listener);
        assertFalse(MessageCenter.getInstance().dispatchEvent(5001));
    }
}
