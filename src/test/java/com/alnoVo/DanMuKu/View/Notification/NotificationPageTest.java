package com.alnoVo.DanMuKu.View.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.Forum.ForumCollectedView;
import com.alnoVo.DanMuKu.forum.ForumRequest;
import com.alnoVo.DanMuKu.forum.ForumTest;
import com.alnoVo.DanMuKu.notice.DanMuNotice;
import com.protocol.bbs.Protocol;
import com.xmodgamespro.R;
import com.xmodgamespro.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationPageTest {

    @After
    public void tearDown() {
        DanmuViewManager.destroy();
    }

    private static View top() {
        return (View) DanmuViewManager.viewStack.peek();
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void commentsOnAUsersPostsAreListedAndOpenThePostWithTheReply() throws Exception {
        TestSupport.resetOverlay();
        ForumTest.signIn(10651, "Ann");
        int kept = ForumTest.post(51, "hello").getId();
        int removed = ForumTest.post(51, "bye").getId();
        ForumTest.signIn(10652, "Ben");
        ForumTest.Reply nice = new ForumTest.Reply();
        ForumRequest.replyComment(Protocol.EditType.XXBBSEditType_New, kept, kept, 0, 0, "nice", nice, null);
        nice.await();
        ForumTest.Reply praise = new ForumTest.Reply();
        ForumRequest.setPraise(1, kept, true, praise);
        praise.await();
        ForumTest.Reply gone = new ForumTest.Reply();
        ForumRequest.replyComment(Protocol.EditType.XXBBSEditType_New, removed, removed, 0, 0, "gone soon", gone, null);
        gone.await();
        ForumTest.signIn(10651, "Ann");
        ForumTest.Reply remove = new ForumTest.Reply();
        ForumRequest.removeThreads(remove, removed);
        remove.await();

        // the praise is Ann's like notice, from Ben
        List<Object> likes = new ArrayList<>();
        new LikeNotifier(new Handler(Looper.getMainLooper(), msg -> likes.add(msg.obj))).loadLatest();
        TestSupport.waitFor(() -> !likes.isEmpty());
        DanMuNotice like = (DanMuNotice) ((List) likes.get(0)).get(0);
        assertEquals(2, like.getType());
        assertEquals("Ben", like.getUser().getNickName());

        DanmuViewManager.showPageWithoutData(1901);
        ListView list = (ListView) top().findViewById(R.id.notification_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("gone soon", row(list, 0, R.id.comment_text));
        assertEquals("Ben", row(list, 1, R.id.user_name));
        assertEquals("nice", row(list, 1, R.id.comment_text));
        assertEquals("hello", row(list, 1, R.id.article_text));
        assertFalse(((DanMuNotice) list.getItemAtPosition(1)).isMine());

        list.performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> top() instanceof ForumCollectedView);
        assertEquals("hello", ((TextView) top().findViewById(R.id.forum_thread_post)).getText().toString());
        assertEquals("Ben: nice", ((ListView) top().findViewById(R.id.forum_thread_replies)).getItemAtPosition(0));

        DanmuViewManager.goBack();
        ListView again = (ListView) top().findViewById(R.id.notification_list);
        TestSupport.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
        assertTrue(((DanMuNotice) again.getItemAtPosition(1)).isMine());
        again.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> "This post has been removed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signedOutTheNotificationPageAsksToLogIn() throws Exception {
        TestSupport.resetOverlay();
        TestSupport.server();
        DanmuViewManager.showPageWithoutData(1901);
        TextView hint = (TextView) top().findViewById(R.id.notification_state_text);
        TestSupport.waitFor(() -> "Log in to see your notifications".equals(hint.getText().toString()));
        assertEquals("Log in to see this page", ((TextView) top().findViewById(R.id.notification_state_to_login)).getText().toString());
    }
}
