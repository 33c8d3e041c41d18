/*
 * Round-trips login data and user info through LoginDataUtility's storage. The in-memory copies
 * are cleared each time, so the getters must read back what was saved, and the test checks that
 * logout removes it.
 */
package com.alnoVo.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alnoVo.Model.LoginData;
import com.alnoVo.Model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginDataUtilityTest {

    @Test
    public void savesReadsBackAndLogsOut() {
        Context context = RuntimeEnvironment.getApplication();
        LoginData data = new LoginData();
        data.setUin(7L);
        data.setLoginKey("k7");
        assertTrue(LoginDataUtility.saveLoginData(data));
        assertTrue(LoginDataUtility.saveUserInfo(context, new UserInfo("a@x.org", "Al", "a@x.org", 0, "s", "b", 1)));

        // With the cached objects set to null, the reads below can only succeed from saved
        // storage.
        LoginDataUtility.setLoginData(null);
        LoginDataUtility.setUserInfo(null);
        assertEquals(Long.valueOf(7L), LoginDataUtility.getUin());
        assertEquals("Al", LoginDataUtility.getUserInfo().getNickname());
        assertEquals("a@x.org", LoginDataUtility.getLastUserName());
        assertTrue(LoginDataUtility.isLoggedIn(context));

        LoginDataUtility.logout(context);
        // Clearing the cache again makes the logged-out check reflect storage rather than memory.
        LoginDataUtility.setLoginData(null);
        assertFalse(LoginDataUtility.isLoggedIn(context));
        assertNull(LoginDataUtility.getUserInfo());
    }
}
