/*
 * Shared setup for Robolectric tests that drive the app against the in-JVM local server. server()
 * clears the files ending in .plist and the app's sign-in data before starting LocalServer, and
 * login and connectChat build on it by storing one login key on both sides. startOverlay starts
 * DanMuKuService and uses waitFor, which runs the main looper, until the chat center gains a
 * channel. top, openFromPanel, find and signIn then click their way through the overlay's view
 * stack, and windows and overlayWindows turn the window manager's views into a string that tests
 * can compare. ChatClient opens its own socket and exchanges length-prefixed, encrypted frames as
 * the other side of a chat. overlay is static, so stopOverlay only works after startOverlay.
 */
package com.xmodgamespro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnoVo.DanMuKu.Main.DanMuKuService;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.DanMuKu.chat.message.ChatSession;
import com.alnoVo.DanMuKu.View.home.HomeView;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.View.xxApplication;
import com.alnoVo.database.DatabaseHelper;
import com.protocol.message.ResultProto;
import com.garrofen.utils.common.XxCrypto;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.proto.model.CommonProto;
import com.protocol.chat.ChatProtos;

import localserver.ChatService;
import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The setup the tests share. */
public final class TestSupport {

    /** The local server of this JVM, and no one signed in on this side. */
    public static LocalServer server() throws IOException {
        // listFiles gives null when the directory is missing or unreadable, so the empty array
        // below keeps the loop from throwing.
        File[] files = new File("/data/data/com.xmodgamespro").listFiles((dir, name) -> name.endsWith(".plist"));
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        LoginDataUtility.setLoginData(null);
        LoginDataUtility.setUserInfo(null);
        return LocalServer.start();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, so a condition that never holds fails with "timed out"
        // after about 10 000 ms. The condition is checked before the first idle, so one that
        // already holds returns without running the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs the tasks queued on the main looper, including Handler posts such as the
            // ad loads'. The 10 ms sleep gives the server's socket threads time to act between
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A UserPlugin row as the plugin installer leaves it: uid, its plugin id, switch 1 = on. */
    public static void addPlugin(int uid, int pluginId, int on) {
        // For example, addPlugin(7, 3, 1) inserts uid 7, a message column holding a serialized
        // ResultData with only pluginId 3 set, and switch 1.
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("message", ResultProto.ResultData.newBuilder().setPluginId(pluginId).build().toByteArray());
        values.put("switch", on);
        DatabaseHelper.getInstance(xxApplication.context).getWritableDatabase().insert("UserPlugin", null, values);
    }

    /** The local server, with uin signed in under key on both sides. */
    public static LocalServer login(long uin, String key) throws IOException {
        // server() runs first, so earlier sign-in state is cleared before the new key goes to both
        // the server's loginKeys and LoginDataUtility. Requests from the app then carry a key that
        // the server accepts.
        LocalServer server = server();
        server.loginKeys.put(uin, key);
        LoginDataUtility.setUin(uin);
        LoginDataUtility.setLoginKey(key);
        return server;
    }

    /** The app signed in as uin, in chat channel 3, and (re)connected to the chat server as a new sign-in does. */
    public static void connectChat(long uin) throws IOException {
        // The key is "key" + uin, the same form ChatClient uses, so uin 42 signs in with "key42".
        login(uin, "key" + uin);
        ChatMessageCenter center = ChatMessageCenter.getInstance();
        // The channel is built from a ChannelInfo with only its id, 3, set.
        center.addChannelInfos(Collections.singletonList(ChatSession.fromProto(ChatProtos.ChannelInfo.newBuilder().setId(3).build())));
        center.initServers(Collections.singletonList(ChatService.get().serverAddress()));
        center.stop();
    }

    /**
     * Holds the controller so stopOverlay can destroy the service. It stays null until
     * startOverlay runs, so stopOverlay called earlier throws NullPointerException. A second
     * startOverlay replaces the controller without destroying the first service.
     */
    private static ServiceController<DanMuKuService> overlay;

    /**
     * No one signed in, then the overlay's service started for game as AppLauncher starts it; gives
     * the chat channel of the game's zone once the chat center has it.
     */
    public static int startOverlay(String game) throws Exception {
        server();
        // The size before the service starts is the baseline. With one channel known, the wait
        // ends at two, and the last channel in the list, index 1, is taken as the game zone's.
        List<?> known = ChatMessageCenter.getInstance().getChannelInfoList();
        // The game's package travels under "GamePkgName". create() then startCommand(0, 1) runs
        // onCreate and then onStartCommand with flags 0 and start id 1.
        overlay = Robolectric.buildService(DanMuKuService.class, new Intent().putExtra("GamePkgName", game)).create().startCommand(0, 1);
        waitFor(() -> ChatMessageCenter.getInstance().getChannelInfoList().size() > known.size());
        List<?> channels = ChatMessageCenter.getInstance().getChannelInfoList();
        return ((ChatSession) channels.get(channels.size() - 1)).getId();
    }

    public static void stopOverlay() {
        overlay.destroy();
    }

    /** The page on top of the overlay. */
    public static View top() {
        // peek reads the top page without removing it. Every helper below that clicks on or reads
        // "the page" goes through this.
        return (View) DanmuViewManager.viewStack.peek();
    }

    /** From the bubble or the panel, the panel's button titled title. */
    public static void openFromPanel(int title) {
        // When the bubble (HomeView) is on top, a click on it first opens the panel. If no view
        // shows the title's text, find gives null and the click throws NullPointerException.
        if (top() instanceof HomeView) {
            top().performClick();
        }
        find(top(), xxApplication.appContext.getString(title)).performClick();
    }

    /** The view under view that shows text. */
    public static View find(View view, String text) {
        // The search is depth-first and checks a view before its children, which it visits in
        // index order, so the first match in that order wins. The text must match exactly:
        // "Account " does not match "Account". A view that is not a ViewGroup stops the loop at
        // once, because the loop condition tests the instanceof.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * From the bubble or the panel, through the account page (logging out whoever is signed in),
     * registers name or logs it in on the login page; gives its uin once chat has it online.
     */
    public static long signIn(String name, boolean register) throws Exception {
        openFromPanel(R.string.title_account);
        // When someone is signed in, the first click on user_entry_action logs them out. The
        // unconditional click below then opens the login page, so a signed-out app needs only that
        // one click.
        if (LoginDataUtility.isLoggedIn(xxApplication.appContext)) {
            top().findViewById(R.id.user_entry_action).performClick();
        }
        top().findViewById(R.id.user_entry_action).performClick();
        ((EditText) top().findViewById(R.id.user_login_name)).setText(name);
        ((EditText) top().findViewById(R.id.user_login_password)).setText("pw");
        ((EditText) top().findViewById(R.id.user_login_email)).setText(name + "@x.org");
        top().findViewById(register ? R.id.user_login_register : R.id.user_login_submit).performClick();
        // The uin is read only after the bubble is back on top and the app reports a sign-in. The
        // second wait holds the return until the chat server lists that uin as online.
        waitFor(() -> top() instanceof HomeView && LoginDataUtility.isLoggedIn(xxApplication.appContext));
        long uin = LoginDataUtility.getUin();
        waitFor(() -> ChatService.get().isOnline(uin));
        return uin;
    }

    /** The views in the window manager's windows. */
    public static List<View> windows() {
        // The cast throws ClassCastException if the manager's shadow is not a
        // ShadowWindowManagerImpl.
        return ((ShadowWindowManagerImpl) Shadow.extract(DanmuViewManager.windowManager)).getViews();
    }

    /** What the overlay shows: the page of each window, the pages in the container window. */
    public static String overlayWindows() {
        // Each entry starts with a space. A HomeView with no tag plus an empty, hidden container
        // gives " HomeView null [container, hidden:]".
        StringBuilder text = new StringBuilder();
        for (View window : windows()) {
            // Views are compared by identity, so only the very container view gets the bracketed
            // form.
            if (window == DanmuViewManager.containerLayout) {
                ViewGroup container = (ViewGroup) window;
                text.append(container.getVisibility() == View.VISIBLE ? " [container:" : " [container, hidden:");
                for (int i = 0; i < container.getChildCount(); i++) {
                    text.append(' ').append(page(container.getChildAt(i)));
                }
                text.append(']');
            } else {
                text.append(' ').append(page(window));
            }
        }
        return text.toString();
    }

    private static String page(View view) {
        // A null tag prints as "null". Both INVISIBLE and GONE add " (hidden)".
        return view.getClass().getSimpleName() + " " + view.getTag() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
    }

    /** A client of the local chat server that speaks its frames itself: the other side of a chat. */
    public static final class ChatClient {
        /**
         * One key serves both directions: send encrypts every frame with it and receive decrypts
         * every frame with it.
         */
        private static final byte[] KEY = "REPLACE_WITH_KEY".getBytes();
        private final DataInputStream in;
        private final DataOutputStream out;
        private final Socket socket;
        private final long uin;
        /**
         * seq is incremented before each send, so the first request, the verify in the
         * constructor, gets subCmd 1. Id 0 is left for pushes, which receive(command) matches.
         */
        private int seq;

        /** Signs uin in on the server, connects, joins the channels and verifies. */
        public ChatClient(long uin, Integer... channels) throws IOException {
            this.uin = uin;
            // Stores the same "key" + uin that send puts into each request head, so the server
            // accepts this client's requests.
            LocalServer.start().loginKeys.put(uin, "key" + uin);
            socket = new Socket(LocalServer.address(), ChatService.get().serverAddress().getPort());
            // The 10 s read timeout makes readInt throw SocketTimeoutException when no reply
            // comes, instead of hanging the test.
            socket.setSoTimeout(10_000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            // The constructor returns only after the server answers command 1605 with subCmd 1,
            // because send waits for that reply.
            send(1605, ChatProtos.SessionPacket.newBuilder().setType(1)
                    .setVerifyRequest(ChatProtos.VerifyRequest.newBuilder().addAllChannelIds(Arrays.asList(channels))).build());
        }

        /** Sends a request as uin and gives the body of its reply. */
        public ByteString send(int command, MessageLite body) throws IOException {
            // The head carries the command, the next seq as subCmd, the uin and its key. The body
            // is the request, serialized.
            byte[] plain = CommonProto.Message.newBuilder().setHead(CommonProto.Head.newBuilder().setType(command)
                    .setSubCmd(++seq).setUin(uin).setLoginKey("key" + uin)).setBody(body.toByteString()).build().toByteArray();
            // A frame is a 4-byte big-endian length from writeInt followed by the encrypted bytes.
            // receive reads frames of the same shape.
            byte[] frame = XxCrypto.encrypt(plain, plain.length, KEY);
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
            // The reply is parsed as a ChatProtos.Packet, not a CommonProto.Message, and is
            // matched by its header's command and subCmd.
            return receive(command, seq);
        }

        /** The body of the next push of command. */
        public ByteString receive(int command) throws IOException {
            return receive(command, 0);
        }

        private ByteString receive(int command, int id) throws IOException {
            while (true) {
                // A frame that does not match is read and dropped. So a push that arrives while a
                // reply is awaited, such as subCmd 0 while waiting for (1605, 1), is gone before
                // any later receive(command).
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                ChatProtos.Packet packet = ChatProtos.Packet.parseFrom(XxCrypto.decrypt(frame, frame.length, KEY));
                if (packet.getHeader().getCommand() == command && packet.getHeader().getSubCmd() == id) {
                    return packet.getBody();
                }
            }
        }

        /**
         * Closing the socket also closes the streams taken from it, so a later send or receive
         * throws.
         */
        public void close() throws IOException {
            socket.close();
        }
    }
}
