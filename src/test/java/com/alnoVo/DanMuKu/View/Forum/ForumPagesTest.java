/*
 * Signs in through ForumTest, registers the zone with ForumRequest.sendPost and posts once to
 * ForumHomeView.boardId(). It then checks that the forum home page (1201) shows the board name and
 * post count, and that its topics list shows the post. Posting from page 1205 must return to
 * ForumTopicListView with the new post listed. tearDown destroys the manager's static pages.
 */
package com.alnoVo.DanMuKu.View.Forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.forum.ForumRequest;
import com.alnoVo.DanMuKu.forum.ForumTest;
import com.xmodgamespro.R;
import com.xmodgamespro.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForumPagesTest {

    @After
    public void tearDown() {
        DanmuViewManager.destroy();
    }

    private static View top() {
        return (View) DanmuViewManager.viewStack.peek();
    }

    @Test
    public void theBoardsTopicsListItsPostsAndANewPostShowsThere() throws Exception {
        ForumTest.signIn(10641, "Gus");
        ForumTest.Reply zone = new ForumTest.Reply();
        ForumRequest.sendPost("com.game.forum", "Forum Game", zone);
        // await blocks until the zone request is answered, so the post below is sent only after
        // the zone is registered.
        zone.await();
        ForumTest.post(ForumHomeView.boardId(), "first post");

        DanmuViewManager.showPageWithoutData(1201);
        TestSupport.waitFor(() -> "Forum Game · 1 posts".equals(((TextView) top().findViewById(R.id.forum_board)).getText().toString()));
        top().findViewById(R.id.forum_topics).performClick();
        ListView topics = (ListView) ((ViewGroup) top().findViewById(R.id.content_layout)).getChildAt(0);
        TestSupport.waitFor(() -> topics.getCount() == 1);
        assertEquals("Gus: first post", topics.getItemAtPosition(0));

        DanmuViewManager.showPageWithoutData(1205);
        ((EditText) top().findViewById(R.id.forum_post_input)).setText("second post");
        top().findViewById(R.id.forum_post_send).performClick();
        TestSupport.waitFor(() -> top() instanceof ForumTopicListView);
        ListView shown = (ListView) ((ViewGroup) top().findViewById(R.id.content_layout)).getChildAt(0);
        TestSupport.waitFor(() -> shown.getCount() == 2);
        // The newest post is row 0, which moves the first post down to row 1.
        assertEquals("Gus: second post", shown.getItemAtPosition(0));
        assertTrue(shown.isShown());
    }
}
