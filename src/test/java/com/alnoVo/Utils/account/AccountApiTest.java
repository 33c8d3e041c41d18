/*
 * Drives AccountApi and RequestSender against a fresh LocalServer per test, collecting what each
 * call reports through the call helper. Covers two-step sign-in, wrong passwords, taken names and
 * emails, fetching user info with its broadcast events, password reset, account binding and
 * lookup. It also checks that the login key the app stores is the one the server holds and ends up
 * in message heads. Results are compared as numeric codes, and the tests depend on
 * TestSupport.server() to start from an empty server.
 */
package com.alnoVo.Utils.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnoVo.DanMuKu.Main.MessageCenter;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.net.http.ResultListener;
import com.google.protobuf.ByteString;
import com.net.client.message.MessageFactory;
import com.proto.model.CommonProto;
import com.protocol.model.AccountProto;
import com.protocol.model.AssistantProto;
import com.protocol.model.BaseProto;
import com.xmodgamespro.TestSupport;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set afresh before every test, so its loginKeys map only holds keys issued during that test.
     */
    private LocalServer server;

    /** What a call handed its listener: the code (-1 for onStart) and the object. */
    static Object[] call(Consumer<ResultListener> request) throws InterruptedException {
        // Slot 0 holds the code and slot 1 the object; the wait ends when slot 0 stops being null.
        Object[] result = new Object[2];
        request.accept(new ResultListener() {
            public void onStart() {
                result[0] = -1;
            }

            public void onProgress(int status, Object obj) {
                // The object is stored before the code because the waiting thread stops as soon as
                // the code appears.
                result[1] = obj;
                result[0] = status;
            }

            public void onError(int errorCode, Object obj) {
                // An error leaves slot 1 null.
                result[0] = errorCode;
            }
        });
        TestSupport.waitFor(() -> result[0] != null);
        return result;
    }

    /** Registers name and signs in on this side as a fresh device does: salt, then key. */
    int signIn(String name, String password) throws InterruptedException {
        // The first call's result is discarded; only the second step's code is returned.
        call(l -> AccountApi.signIn(context, true, name, password, l));
        return (int) call(l -> AccountApi.signIn(context, false, name, password, l))[0];
    }

    /** The result code of the base API's user request, as RequestSender hands it to its handler. */
    static int sendBaseRequest() throws InterruptedException {
        // The handler's callback stores msg.what and returns true, since the assigned Integer is
        // never null.
        Integer[] what = new Integer[1];
        RequestSender.sendRequest(AssistantProto.RequestType.REQ_None, null, "s", "d", "c", "en", "sig", "pkg",
                new Handler(Looper.getMainLooper(), m -> (what[0] = m.what) != null));
        TestSupport.waitFor(() -> what[0] != null);
        return what[0];
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts on an empty server, with no registered names.
        server = TestSupport.server();
    }

    @Test
    public void registersThenSignsInInTwoSteps() throws Exception {
        // Registering alone returns 0; after another TestSupport.server() the app counts as signed
        // out, so the sign-in below has to do both steps itself.
        assertEquals(0, call(l -> AccountApi.register(context, "alice", "pw1", "alice@x.org", null, l))[0]);
        TestSupport.server();
        assertFalse(LoginDataUtility.isLoggedIn(context));

        assertEquals(0, signIn("alice", "pw1"));
        assertTrue(LoginDataUtility.isLoggedIn(context));
        // A message built after sign-in has a head carrying the stored uin and the same login key
        // the server issued for that uin.
        CommonProto.Head head = MessageFactory.buildMessage(1604, ByteString.EMPTY).getHead();
        assertEquals(server.loginKeys.get(head.getUin()), head.getLoginKey());
        assertEquals(LoginDataUtility.getUin().longValue(), head.getUin());
        assertEquals(0, sendBaseRequest());
    }

    @Test
    public void wrongPasswordAndTakenNameStoreNothing() throws Exception {
        call(l -> AccountApi.register(context, "bob", "pw1", "bob@x.org", null, l));
        TestSupport.server();
        // A wrong password gives 3 and leaves the app signed out.
        assertEquals(3, signIn("bob", "wrong"));
        assertFalse(LoginDataUtility.isLoggedIn(context));

        // A taken name gives 1 and a taken email gives 2, even under a new name, and no salt is
        // stored for the refused name.
        assertEquals(1, call(l -> AccountApi.register(context, "bob", "pw2", "bob2@x.org", null, l))[0]);
        assertEquals(2, call(l -> AccountApi.register(context, "bob2", "pw2", "bob@x.org", null, l))[0]);
        assertFalse(LoginDataUtility.isLoggedIn(context));
        assertNull(LoginDataUtility.getSaveSalt("bob2"));

        // a wrong password keeps the user who is signed in
        assertEquals(0, signIn("bob", "pw1"));
        assertEquals(3, signIn("bob", "wrong"));
        assertTrue(LoginDataUtility.isLoggedIn(context));
    }

    @Test
    public void fetchUserInfoStoresItAndTellsTheListeners() throws Exception {
        call(l -> AccountApi.register(context, "carol", "pw1", "carol@x.org", null, l));
        List<Integer> events = new ArrayList<>();
        // Listeners are added for events 1010, 1018 and 1020, and the test waits until each has
        // fired once.
        for (int event : new int[]{1010, 1018, 1020}) {
            MessageCenter.getInstance().addListener(event, (id, data) -> events.add(id));
        }

        assertEquals(0, call(l -> AccountApi.fetchUserInfo(context, l))[0]);
        TestSupport.waitFor(() -> events.size() == 3);
        assertEquals("carol", LoginDataUtility.getUserInfo().getNickname());
        assertEquals("carol@x.org", LoginDataUtility.getUserInfo().getUsername());
        // Fetching info also updates the last user name to the account's email.
        assertEquals("carol@x.org", LoginDataUtility.getLastUserName());
    }

    @Test
    public void resetByEmailReplacesThePassword() throws Exception {
        call(l -> AccountApi.register(context, "dave", "old", "dave@x.org", null, l));
        TestSupport.server();
        assertEquals(0, call(l -> AccountApi.resetPassword(context, "dave@x.org", "new", l))[0]);
        // An email with no account gives 4.
        assertEquals(4, call(l -> AccountApi.resetPassword(context, "nobody@x.org", "new", l))[0]);

        // After the reset the old password gives 3 and the new one 0.
        assertEquals(3, signIn("dave", "old"));
        assertEquals(0, signIn("dave", "new"));
    }

    @Test
    public void bindsAndQueriesNames() throws Exception {
        call(l -> AccountApi.register(context, "erin", "pw", "erin@x.org", null, l));
        call(l -> AccountApi.register(context, "frank", "pw", "frank@x.org", null, l));
        BaseProto.AccountType type = BaseProto.AccountType.newBuilder().setValue(2).build();
        BaseProto.BindAccount outside = BaseProto.BindAccount.newBuilder().setId("fb-7").build();

        // Binding under an existing name gives 1, and under a new name gives 0. Afterwards the
        // bound name "franky" is looked up with code 0, while "frank" gives 4.
        assertEquals(1, call(l -> AccountApi.bindAccount(context, "erin", type, outside, l))[0]);
        assertEquals(0, call(l -> AccountApi.bindAccount(context, "franky", type, outside, l))[0]);
        assertEquals(0, call(l -> AccountApi.requestAccountByName(context, "franky", l))[0]);
        assertEquals(4, call(l -> AccountApi.requestAccountByName(context, "frank", l))[0]);
    }

    @Test
    public void replacedKeyIsRefused() throws Exception {
        call(l -> AccountApi.register(context, "gina", "pw", "gina@x.org", null, l));
        // A one-step login returns the LoginResponse as its object, and its key must match the
        // server's key for the stored uin.
        Object[] login = call(l -> AccountApi.login(context, "gina", "pw", l));
        assertEquals(0, login[0]);
        assertEquals(server.loginKeys.get(LoginDataUtility.getUin()), ((AccountProto.LoginResponse) login[1]).getLoginData().getLoginKey());

        // After this login both the account API and the base API are refused with 1002.
        assertEquals(1002, call(l -> AccountApi.fetchUserInfo(context, l))[0]);
        assertEquals(1002, sendBaseRequest());
    }
}
