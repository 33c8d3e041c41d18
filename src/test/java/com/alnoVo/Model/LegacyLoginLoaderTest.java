/*
 * Checks LegacyLoginLoader's parsing of space-separated old login and user records and its
 * loader's outcome when no old apk exists: the app stays signed out.
 */
package com.alnoVo.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alnoVo.Utils.LoginDataUtility;
import com.xmodgamespro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyLoginLoaderTest {

    @Test
    public void parsesTheOldRecordsAndLoadsNothingWithoutTheOldApk() throws Exception {
        // The tokens after the first one are the login key, the uin, then a salt name and its
        // value, which go into the save-salt map as "s1" to "v1".
        LoginData data = LegacyLoginLoader.parseLoginData("jammy abc 42 s1 v1");
        assertEquals("abc", data.getLoginKey());
        assertEquals(Long.valueOf(42), data.getUin());
        assertEquals("v1", data.getSaveSalt().get("s1"));
        // When the first token is anything else, the record yields an empty login key.
        assertEquals("", LegacyLoginLoader.parseLoginData("other abc 42").getLoginKey());
        // The nickname comes from the third token, the head image from the fifth and the sex from
        // the seventh, parsed as the number 1.
        UserInfo info = LegacyLoginLoader.parseUserInfo("jammy al Al a@x.org s b 1");
        assertEquals("Al", info.getNickname());
        assertEquals("s", info.getsHeadImg());
        assertEquals(1, info.getSex());
        // A record too short to hold a username yields an empty username rather than failing.
        assertEquals("", LegacyLoginLoader.parseUserInfo("jammy al").getUsername());

        TestSupport.server();
        // With a fresh server and no old apk installed, loading old info leaves the app signed
        // out.
        LegacyLoginLoader.loadOldVersionInfo();
        assertFalse(LoginDataUtility.isLoggedIn(RuntimeEnvironment.getApplication()));
    }
}
