/*
 * Tests the account pages against the LocalServer from TestSupport. Users are registered through
 * AccountApi, logged in through the login form and logged out from the account entry page. A
 * profile request made with a login key the server no longer holds must open the expired dialog
 * and sign the user out. setUp initialises the view manager and fetches the server before each
 * test, and tearDown destroys the manager so pages don't carry over.
 */
package com.alnoVo.DanMuKu.View.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.DialogView;
import com.alnoVo.DanMuKu.View.home.HomeView;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.Utils.account.AccountApi;
import com.alnoVo.View.xxApplication;
import com.alnoVo.net.http.ResultListener;
import com.xmodgamespro.R;
import com.xmodgamespro.TestSupport;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    /**
     * Server handle; its loginKeys map each uin to the key the server currently accepts, and the
     * tests both read and replace entries.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        DanmuViewManager.initViewManager();
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        DanmuViewManager.destroy();
    }

    private static View top() {
        return (View) DanmuViewManager.viewStack.peek();
    }

    private static String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** Registers name on the server as signed in on this side. */
    private static void register(String name) throws InterruptedException {
        // One-element array because the anonymous listener can't assign a captured local, but it
        // can set an element that the waitFor lambda reads.
        boolean[] done = new boolean[1];
        AccountApi.register(xxApplication.appContext, name, "pw", name + "@x.org", null, new ResultListener() {
            public void onStart() {
            }

            public void onProgress(int status, Object obj) {
                // Any onProgress call counts as finished, while onError sets nothing, so a failed
                // registration shows up as waitFor not being satisfied.
                done[0] = true;
            }

            public void onError(int errorCode, Object obj) {
            }
        });
        TestSupport.waitFor(() -> done[0]);
    }

    @Test
    public void logsInOnTheLoginPageAndOutOnTheAccountPage() throws Exception {
        register("hana");
        TestSupport.server();
        // While signed out, page 1012 shows account_signed_out, and its action opens the login
        // page, UserSubscribeView.
        DanmuViewManager.showPageWithoutData(1012);
        assertEquals(xxApplication.appContext.getString(R.string.account_signed_out), text(R.id.user_entry_name));
        top().findViewById(R.id.user_entry_action).performClick();
        assertTrue(top() instanceof UserSubscribeView);

        ((EditText) top().findViewById(R.id.user_login_name)).setText("hana");
        ((EditText) top().findViewById(R.id.user_login_password)).setText("pw");
        top().findViewById(R.id.user_login_submit).performClick();
        // The login answer arrives asynchronously, so the test waits until both the home page is
        // on top and the user info has been stored.
        TestSupport.waitFor(() -> top() instanceof HomeView && LoginDataUtility.getUserInfo() != null);
        assertTrue(LoginDataUtility.isLoggedIn(xxApplication.appContext));
        // The key the client stored must equal the one the server issued for that uin.
        assertEquals(server.loginKeys.get(LoginDataUtility.getUin()), LoginDataUtility.getLoginKey());

        DanmuViewManager.showPageWithoutData(1012);
        assertEquals("hana", text(R.id.user_entry_name));
        // The same action button logs out once a user is signed in, and the entry name falls back
        // to account_signed_out.
        top().findViewById(R.id.user_entry_action).performClick();
        assertFalse(LoginDataUtility.isLoggedIn(xxApplication.appContext));
        assertEquals(xxApplication.appContext.getString(R.string.account_signed_out), text(R.id.user_entry_name));
        // Page 1801 opened with true prefills the name field with the registered email, not the
        // user name.
        DanmuViewManager.showPage(1801, true);
        assertEquals("hana@x.org", text(R.id.user_login_name));
    }

    @Test
    public void aReplacedKeyOnTheProfileOpensTheExpiredDialog() throws Exception {
        register("iris");
        // Replacing the server's key means the key the client holds no longer matches.
        server.loginKeys.put(LoginDataUtility.getUin(), "replaced");
        DanmuViewManager.showPageWithoutData(1805);
        // Loading the profile page with the stale key ends in a DialogView on top and signs the
        // client out.
        TestSupport.waitFor(() -> top() instanceof DialogView);
        assertEquals(xxApplication.appContext.getString(R.string.login_out_out_date_tip), text(R.id.dialog_message));
        assertFalse(LoginDataUtility.isLoggedIn(xxApplication.appContext));
    }
}
