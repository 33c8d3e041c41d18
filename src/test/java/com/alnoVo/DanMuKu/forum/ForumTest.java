/*
 * Exercises the forum, comment, favourite, chat-zone and danmaku-wall flows end to end against the
 * in-process ChatService. Each step signs in through signIn, which keeps the server's login key,
 * its profile and the app's UserInfo in step. Requests then report to a Reply. Reply works both as
 * the ResultListener of the task classes and as the Callback of ForumRequest. Task classes run on
 * the calling thread, so their Reply is read right after run(). ForumRequest calls are
 * asynchronous and must be awaited first. Switching users is done by calling signIn again, so
 * every check holds for whoever signed in last.
 */
package com.alnoVo.DanMuKu.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.alnoVo.DanMuKu.Main.DanMuKuService;
import com.alnoVo.DanMuKu.Main.LevelManager;
import com.alnoVo.DanMuKu.bbs.FavoriteListTask;
import com.alnoVo.DanMuKu.bbs.PostListTask;
import com.alnoVo.DanMuKu.bbs.SendPostTask;
import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;
import com.alnoVo.DanMuKu.comment.fetch.DanMuFetchTask;
import com.alnoVo.DanMuKu.comment.fetch.SendDanmuTask;
import com.alnoVo.DanMuKu.request.Callback;
import com.alnoVo.Model.UserInfo;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.View.xxApplication;
import com.alnoVo.net.http.ResultListener;
import com.garrofen.utils.FileUtils;
import com.proto.model.user.User;
import com.protocol.bbs.Protocol;
import com.protocol.model.LevelConfig;
import com.xmodgamespro.TestSupport;

import localserver.ChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /** What a request or task reported: the code and object of its last call. */
    public static class Reply implements ResultListener, Callback {
        /**
         * Written last in report(), after code and result, so a thread that sees done as true
         * through this volatile field also sees the code and result of that same report.
         */
        public volatile boolean done;
        public volatile int code;
        public volatile Object result;

        /**
         * Like every other callback this sets done, so await() returns at the first report of any
         * kind; the code 408 and the null result are what a caller then reads.
         */
        public void onStart() { report(408, null); }
        public void onProgress(int status, Object obj) { report(status, obj); }
        public void onError(int errorCode, Object obj) { report(errorCode, obj); }
        public void onSuccess(Object obj) { report(0, obj); }
        /**
         * The failure code comes from the cursor, and result is cleared to null.
         */
        public void onFailure(ListCursor cursor) { report(cursor.getCode(), null); }

        /**
         * A Reply is never reset: done stays true after the first report and later reports only
         * overwrite code and result, so a reused Reply is only meaningful for synchronous tasks,
         * as with favourites below.
         */
        private void report(int status, Object obj) {
            code = status;
            result = obj;
            done = true;
        }

        /** Waits for the reply of an asynchronous request. */
        public Reply await() throws InterruptedException {
            // Blocks until some callback has flipped done; TestSupport.waitFor polls the lambda.
            TestSupport.waitFor(() -> done);
            return this;
        }
    }

    /** Signs uin in, with its name on the server and in the app. */
    public static void signIn(long uin, String name) throws Exception {
        // The login key is always "key" followed by the uin, so a test can switch back to an
        // earlier user with TestSupport.login alone, as happens further down.
        TestSupport.login(uin, "key" + uin);
        // The server-side profile is what later listings show as the author's nickname, for
        // example "Ann" on the listed post.
        ChatService.get().profiles.put(uin, User.newBuilder().setUin(uin).setNickName(name).build());
        // The same name goes in as the first two UserInfo fields so that the app-side user matches
        // the server profile.
        LoginDataUtility.setUserInfo(new UserInfo(name, name, "", 0, "", "", 0));
    }

    /** Posts text to the board as the signed-in user with SendPostTask. */
    public static com.proto.message.Protocol.Post post(int board, String text, String... images) {
        // The post is sent as a new post with forum type 0. The assertion fails the calling test
        // unless the task reported code 0, and the Post it handed back is returned, so callers can
        // take its id.
        Reply reply = new Reply();
        new SendPostTask(com.proto.message.Protocol.EditType.XXBBSEditType_New, 1, 20, board, 0, text, images, null, reply).run();
        assertEquals(0, reply.code);
        return (com.proto.message.Protocol.Post) reply.result;
    }

    /**
     * The first page of a board's posts; the result is read straight after run() and cast
     * unchecked, without checking the code.
     */
    private static List<com.proto.message.Protocol.Post> list(int board) {
        Reply reply = new Reply();
        new PostListTask(board, 0, 1, 20, reply).run();
        return (List<com.proto.message.Protocol.Post>) reply.result;
    }

    @Test
    public void aPostIsListedForItsBoardAndEditedAndRemovedByItsAuthorOnly() throws Exception {
        signIn(10601, "Ann");
        // A 40x30 blank bitmap saved to the cache dir gives the post a real image file to upload.
        File image = new File(xxApplication.context.getCacheDir(), "shot.jpg");
        FileUtils.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), image);
        int id = post(31, "<image0>first", image.getPath()).getId();

        com.proto.message.Protocol.Post listed = list(31).get(0);
        assertEquals(id, listed.getId());
        // The content is stored and listed exactly as sent, placeholder tag included.
        assertEquals("<image0>first", listed.getContent());
        assertEquals("Ann", listed.getAuthor().getNickname());
        // The image key the listing reports must exist in the server's files map, which proves the
        // upload reached it.
        assertTrue(ChatService.get().files.containsKey(listed.getImages(0).getKey()));
        Reply edited = new Reply();
        // ForumRequest uses the com.protocol.bbs Protocol types, unlike the tasks; the edited
        // Post's beid must equal the id of the post it edits.
        ForumRequest.editPost(Protocol.EditType.XXBBSEditType_New, 0, id, "T", "second", null, null, "", edited, null);
        assertEquals(id, ((Protocol.Post) edited.await().result).getBeid());
        assertEquals("second", list(31).get(0).getContent());

        signIn(10602, "Ben");
        Reply notOwn = new Reply();
        ForumRequest.removeThreads(notOwn, id);
        // Ben is not the author, so removal reports 1 and the post stays.
        assertEquals(1, notOwn.await().code);
        // A plain login is enough here because Ann's profile and key were already registered by
        // the first signIn.
        TestSupport.login(10601, "key10601");
        Reply removed = new Reply();
        ForumRequest.removeThreads(removed, id);
        assertEquals(0, removed.await().code);
        assertEquals(0, list(31).size());
        // a forum type without a post to forward is a plain post
        signIn(10601, "Ann");
        Reply plain = new Reply();
        // Forum type 1 with no post to forward still succeeds with code 0.
        new SendPostTask(com.proto.message.Protocol.EditType.XXBBSEditType_New, 1, 20, 31, 1, "x", null, null, plain).run();
        assertEquals(0, plain.code);

        // After TestSupport.server() the same request is refused with 1002 instead of succeeding.
        TestSupport.server();
        Reply anonymous = new Reply();
        new SendPostTask(com.proto.message.Protocol.EditType.XXBBSEditType_New, 1, 20, 31, 0, "x", null, null, anonymous).run();
        assertEquals(1002, anonymous.code);
    }

    @Test
    public void commentsPraiseFavouritesAndVotesChangeWhatIsListed() throws Exception {
        signIn(10611, "Cat");
        int id = post(32, "thread").getId();
        signIn(10612, "Dan");
        Reply comment = new Reply();
        // A top-level comment is sent with a quoted id of 0 and no quoted Score; the Score handed
        // back supplies the id that the next reply quotes.
        ForumRequest.replyComment(Protocol.EditType.XXBBSEditType_New, id, id, 0, 0, "nice", comment, null);
        Protocol.Score sent = (Protocol.Score) comment.await().result;
        Reply quote = new Reply();
        ForumRequest.replyComment(Protocol.EditType.XXBBSEditType_New, id, id, 0, sent.getId(), "agreed", quote, sent);
        quote.await();
        Reply comments = new Reply();
        // Listing shows the newest comment first: "agreed" at index 0 carries "nice" as its
        // reference, and "nice" is at index 1.
        ForumRequest.listComments(id, 0, 1, 20, 0, true, comments);
        List<Protocol.Score> listed = (List<Protocol.Score>) comments.await().result;
        assertEquals(2, listed.size());
        assertEquals("agreed", listed.get(0).getText());
        assertEquals("nice", listed.get(0).getReference().getText());
        assertEquals("Dan", listed.get(1).getAuthor().getNickname());
        // a reply to a comment that is not at hand goes without its quote
        Reply unquoted = new Reply();
        // Sent after the listing, so the count of 2 above is unaffected; quoting sent's id while
        // passing null as the quote still gives code 0.
        ForumRequest.replyComment(Protocol.EditType.XXBBSEditType_New, id, id, 0, sent.getId(), "too", unquoted, null);
        assertEquals(0, unquoted.await().code);

        // Each round sets praise and vote to true on the same post. Round 0 expects code 0. Round
        // 1 repeats the same setting and expects code 1, so a duplicate is reported differently.
        for (int round = 0; round < 2; round++) {
            Reply praise = new Reply();
            ForumRequest.setPraise(1, id, true, praise);
            Reply vote = new Reply();
            ForumRequest.setVote(1, id, true, vote);
            assertEquals(round, praise.await().code);
            assertEquals(round, vote.await().code);
        }
        Reply favourite = new Reply();
        ForumRequest.setFavorite(1, id, true, favourite);
        assertEquals(0, favourite.await().code);
        Reply favourites = new Reply();
        // FavoriteListTask reports before run() returns, so its result is read without awaiting.
        new FavoriteListTask(0, 0, 1, 20, favourites).run();
        FavoriteListTask.FavoriteListResult result = (FavoriteListTask.FavoriteListResult) favourites.result;
        assertEquals(1, result.getTotal());
        assertEquals(id, ((com.proto.message.Protocol.Post) result.getItems().get(0)).getId());
        Reply unfavourite = new Reply();
        ForumRequest.setFavorite(1, id, false, unfavourite);
        unfavourite.await();
        // Reuses the same Reply; run() overwrites result, so the second read sees the total after
        // unfavouriting, which is 0.
        new FavoriteListTask(0, 0, 1, 20, favourites).run();
        assertEquals(0, ((FavoriteListTask.FavoriteListResult) favourites.result).getTotal());
    }

    @Test
    public void startingTheServiceForAGameOpensItsZoneSoChatConnects() throws Exception {
        signIn(10631, "Fay");
        // The server gets a level entry with type 7, id 42 and value 2000, which LevelManager must
        // pick up for canShareLive(42, 7) to turn true.
        ChatService.get().levels.add(LevelConfig.Level.newBuilder().setType(7).setId(42).setValue(2000).build());
        // Cleared so that the wait below can only succeed on a topic set by this service start.
        DanMuKuService.state.lastTopic = null;
        // the chat center as a new process has it: no connection yet
        Field center = ChatMessageCenter.class.getDeclaredField("instance");
        center.setAccessible(true);
        center.set(null, null);
        // The GamePkgName extra names the game whose zone the service opens.
        ServiceController<DanMuKuService> service = Robolectric.buildService(DanMuKuService.class,
                new Intent().putExtra("GamePkgName", "com.game.zone")).create().startCommand(0, 1);

        TestSupport.waitFor(() -> DanMuKuService.state.lastTopic != null);
        // The server records verification code 0 for this uin once chat has connected and signed
        // in.
        TestSupport.waitFor(() -> Integer.valueOf(0).equals(ChatService.get().verified.get(10631L)));
        // After connecting, the center holds exactly one channel, the game's zone.
        assertEquals(1, ChatMessageCenter.getInstance().getChannelInfoList().size());
        TestSupport.waitFor(() -> LevelManager.getInstance().canShareLive(42, 7));
        service.destroy();
    }

    @Test
    public void theDanmakuWallIsFetchedPageByPageWithItsWords() throws Exception {
        // The overlay must be running first so that DanMuKuService.state holds the topic read
        // below.
        TestSupport.startOverlay("com.game.wall");
        TestSupport.signIn("eve", true);
        int topic = DanMuKuService.state.lastTopic.getId();
        // Posts 25 danmaku, d0 to d24, each through a synchronous SendDanmuTask; the callback
        // results are ignored.
        for (int i = 0; i < 25; i++) {
            ChatMessage danmu = new ChatMessage();
            danmu.setMessage("d" + i);
            new SendDanmuTask(topic, danmu, new SendDanmuTask.SendDanmuCallback() {
                public void onSuccess() { }
                public void onFailure(int code) { }
            }).run();
        }
        List<List<RecentContact>> pages = new ArrayList<>();
        DanMuFetchTask.ResultListener listener = new DanMuFetchTask.ResultListener() {
            public void onSuccess(List datas) { pages.add(datas); }
            public void onFailure() { }
        };
        // Pages are numbered from 1. The listener adds each page to the list before run() returns,
        // so pages holds both pages before the overlay stops.
        new DanMuFetchTask(topic, 1, listener).run();
        new DanMuFetchTask(topic, 2, listener).run();
        TestSupport.stopOverlay();
        // 25 messages split into a first page of 20 (d0 to d19, oldest first) and a second page of
        // 5 (d20 to d24), so d24 sits at index 4 of the second page.
        assertEquals(20, pages.get(0).size());
        assertEquals(5, pages.get(1).size());
        RecentContact last = pages.get(1).get(4);
        assertEquals("eve", last.getNickName());
        assertEquals(Arrays.asList("d0", "d1", "d2"), pages.get(0).subList(0, 3).stream().map(RecentContact::getText).collect(Collectors.toList()));
        assertEquals("d24", last.getText());
        // The wall's time for an entry equals the timestamp the server stored for the 25th danmaku
        // of this topic.
        assertEquals(ChatService.get().danmaku.get((long) topic).get(24).getTimestamp(), last.getTime());
    }
}
