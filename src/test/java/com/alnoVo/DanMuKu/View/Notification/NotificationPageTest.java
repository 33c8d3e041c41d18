/*
 * Tests the notification page (1901) and the forum flows that feed it, using the local
 * ForumService and LocalServer. tab taps a tab by its title text and waits for rows beyond the
 * footers, and row renders an adapter row to read one of its TextViews. The tests cover comment
 * notices opening their post or showing a removed-post toast, a full round of comment, praise and
 * favourite between two users, paging of system notices, and the signed-out state.
 */
package com.alnoVo.DanMuKu.View.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.DialogView;
import com.alnoVo.DanMuKu.View.Forum.ForumCollectedView;
import com.alnoVo.DanMuKu.View.Forum.ForumHomeView;
import com.alnoVo.DanMuKu.forum.ForumRequest;
import com.alnoVo.DanMuKu.forum.ForumTest;
import com.alnoVo.DanMuKu.notice.DanMuNotice;
import com.alnoVo.View.xxApplication;
import com.protocol.bbs.Protocol;
import com.xmodgamespro.R;
import com.xmodgamespro.TestSupport;

import localserver.ForumService;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationPageTest {

    @After
    public void tearDown() {
        DanmuViewManager.destroy();
    }

    private static View top() {
        return (View) DanmuViewManager.viewStack.peek();
    }

    private static void tap(int id) {
        top().findViewById(id).performClick();
    }

    /** The notifications of the tab titled title, once loaded. */
    private static ListView tab(int title) throws Exception {
        // The list counts as loaded only when it has more rows than footers, which means at least
        // one notice is in it.
        TestSupport.find(top(), xxApplication.appContext.getString(title)).performClick();
        ListView list = (ListView) top().findViewById(R.id.notification_list);
        TestSupport.waitFor(() -> list.getCount() > list.getFooterViewsCount());
        return list;
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row, so the text read is exactly
        // what it binds for that position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void commentsOnAUsersPostsAreListedAndOpenThePostWithTheReply() throws Exception {
        ForumTest.signIn(10651, "Ann");
        // Ann writes two posts on board 51 and keeps their ids, which Ben replies to and Ann later
        // removes.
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
        ForumRequest.replyComment(Protocol.EditType.XXBBSEditType_New, removed, removed, 0, 0, "gone soon ".repeat(6) + "[e1]", gone, null);
        gone.await();
        ForumTest.signIn(10651, "Ann");
        ForumTest.Reply remove = new ForumTest.Reply();
        // Ann removes the second post after Ben commented on it, so the notice stays listed but
        // its post is gone.
        ForumRequest.removeThreads(remove, removed);
        remove.await();

        DanmuViewManager.showPageWithoutData(1901);
        ListView list = (ListView) top().findViewById(R.id.notification_list);
        // Only the two comments are listed, the later one at row 0.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // a long text is cut at the width of 50
        assertEquals("gone soon ".repeat(5) + "...", row(list, 0, R.id.comment_text));
        assertEquals("Ben", row(list, 1, R.id.user_name));
        assertEquals("nice", row(list, 1, R.id.comment_text));
        assertEquals("hello", row(list, 1, R.id.article_text));
        // The notice starts unread, and opening its post marks it read, as the check after goBack
        // shows.
        assertFalse(((DanMuNotice) list.getItemAtPosition(1)).isRead());

        list.performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> top() instanceof ForumCollectedView);
        assertEquals("hello", ((TextView) top().findViewById(R.id.forum_thread_post)).getText().toString());
        assertEquals("Ben: nice", ((ListView) top().findViewById(R.id.forum_thread_replies)).getItemAtPosition(0));

        DanmuViewManager.goBack();
        ListView again = (ListView) top().findViewById(R.id.notification_list);
        TestSupport.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
        assertTrue(((DanMuNotice) again.getItemAtPosition(1)).isRead());
        again.performItemClick(null, 0, 0);
        // Row 0's post was removed, so the tap shows a toast instead of opening the post.
        TestSupport.waitFor(() -> "This post has been removed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPostOpenedFromTheTopicsIsCommentedPraisedAndKeptAndItsAuthorSeesItAll() throws Exception {
        TestSupport.startOverlay("com.game.notices");
        long ann = TestSupport.signIn("ann1", true);
        TestSupport.openFromPanel(R.string.title_forum);
        tap(R.id.forum_new_post);
        ((EditText) top().findViewById(R.id.forum_post_input)).setText("my build");
        tap(R.id.forum_post_send);
        TestSupport.waitFor(() -> top() instanceof ForumHomeView);
        tap(R.id.action_bar_back);

        // Bo opens it from the topics: comments on it, praises it and keeps it
        TestSupport.signIn("bo1", true);
        TestSupport.openFromPanel(R.string.title_forum);
        tap(R.id.forum_topics);
        ListView topics = (ListView) ((ViewGroup) top().findViewById(R.id.content_layout)).getChildAt(0);
        // Ann's post is the newest, so it is expected at row 0.
        TestSupport.waitFor(() -> topics.getCount() > 0 && "ann1: my build".equals(topics.getItemAtPosition(0)));
        topics.performItemClick(null, 0, 0);
        assertEquals("my build", ((TextView) top().findViewById(R.id.forum_thread_post)).getText().toString());
        // The comments page uses the chat ids for its input, send button and list.
        tap(R.id.forum_thread_comments);
        ((EditText) top().findViewById(R.id.chat_input)).setText("nice");
        tap(R.id.chat_send);
        ListView comments = (ListView) top().findViewById(R.id.chat_message_list);
        TestSupport.waitFor(() -> comments.getCount() == 1);
        tap(R.id.action_bar_back);
        tap(R.id.forum_thread_praise);
        TestSupport.waitFor(() -> "Praised".equals(ShadowToast.getTextOfLatestToast()));
        tap(R.id.forum_thread_favorite);
        TestSupport.waitFor(() -> "Added to your favourites".equals(ShadowToast.getTextOfLatestToast()));
        tap(R.id.action_bar_back);
        // These two taps leave the thread and the topics, returning to the forum home, whose
        // favourites list must hold the kept post.
        tap(R.id.action_bar_back);
        tap(R.id.forum_favorites);
        ListView favourites = (ListView) ((ViewGroup) top().findViewById(R.id.content_layout)).getChildAt(0);
        TestSupport.waitFor(() -> favourites.getCount() == 1 && "ann1: my build".equals(favourites.getItemAtPosition(0)));
        tap(R.id.action_bar_back);
        tap(R.id.action_bar_back);

        // Ann's notifications: the comment, the praise and a system notice
        ForumService.get().addNotice(ann, "Welcome to the zone");
        TestSupport.signIn("ann1", false);
        TestSupport.openFromPanel(R.string.title_notices);
        ListView list = tab(R.string.notice_comments);
        assertEquals("bo1", row(list, 0, R.id.user_name));
        assertEquals("nice", row(list, 0, R.id.comment_text));
        list = tab(R.string.notice_likes);
        assertEquals("bo1", row(list, 0, R.id.user_name));
        assertEquals("my build", row(list, 0, R.id.article_text));
        list = tab(R.string.notice_system);
        assertEquals("Welcome to the zone", row(list, 0, R.id.comment_text));

        // a comment in a session that the server has replaced opens the login-expired dialog
        tab(R.string.notice_comments).performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> top() instanceof ForumCollectedView);
        tap(R.id.forum_thread_comments);
        // Changing Ann's stored login key makes the server refuse her next send, which opens a
        // DialogView. dialog_close dismisses it before the overlay stops.
        LocalServer.start().loginKeys.put(ann, "replaced");
        ((EditText) top().findViewById(R.id.chat_input)).setText("again");
        tap(R.id.chat_send);
        TestSupport.waitFor(() -> top() instanceof DialogView);
        tap(R.id.dialog_close);
        TestSupport.stopOverlay();
    }

    @Test
    public void loadMoreGivesTheNoticesMadeInTheSecondOfTheLastShown() throws Exception {
        TestSupport.startOverlay("com.game.paging");
        long uin = TestSupport.signIn("pat", true);
        for (int i = 0; i < 25; i++) {
            ForumService.get().addNotice(uin, "notice " + i);
        }
        TestSupport.openFromPanel(R.string.title_notices);
        ListView list = tab(R.string.notice_system);
        // 20 and the "load more" row, which adds the rest
        assertEquals(21, list.getCount());
        // Clicking the row at 20, the load-more row, adds the remaining five. Notices are listed
        // newest first, so notice 0 ends up at row 24.
        list.getAdapter().getView(20, null, list).performClick();
        TestSupport.waitFor(() -> list.getCount() == 25);
        assertEquals("notice 0", row(list, 24, R.id.comment_text));
        TestSupport.stopOverlay();
    }

    @Test
    public void signedOutTheNotificationPageAsksToLogIn() throws Exception {
        // Only the server is started and nobody signs in, so the page shows its login hint.
        TestSupport.server();
        DanmuViewManager.showPageWithoutData(1901);
        TextView hint = (TextView) top().findViewById(R.id.notification_state_text);
        TestSupport.waitFor(() -> "Log in to see your notifications".equals(hint.getText().toString()));
        assertEquals("Log in to see this page", ((TextView) top().findViewById(R.id.notification_state_to_login)).getText().toString());
    }
}
