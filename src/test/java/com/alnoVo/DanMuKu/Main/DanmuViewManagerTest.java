/*
 * Drives the static DanmuViewManager under Robolectric. Pages are pushed by numeric tag onto its
 * viewStack and tagStack, and all of them are drawn inside the one containerLayout window. The
 * tests check navigation, rebuilding, hiding, dialogs, and that every page id opens with the data
 * its callers pass. setUp calls initViewManager before each test and tearDown calls destroy after
 * it, because the manager's state is static and would otherwise carry from one test into the next.
 */
package com.alnoVo.DanMuKu.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoVo.DanMuKu.View.ArrayItemsSelectView;
import com.alnoVo.DanMuKu.View.Chat.ChatImageView;
import com.alnoVo.DanMuKu.View.DialogView;
import com.alnoVo.DanMuKu.View.PanelView;
import com.alnoVo.DanMuKu.View.home.HomeView;
import com.alnoVo.DanMuKu.View.user.UserSubscribeView;
import com.alnoVo.DanMuKu.Widget.ImageWidgetHost;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;
import com.alnoVo.View.xxApplication;
import com.xmodgamespro.R;
import com.xmodgamespro.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DanmuViewManagerTest {

    @Before
    public void setUp() {
        DanmuViewManager.initViewManager();
    }

    @After
    public void tearDown() {
        DanmuViewManager.destroy();
    }

    /**
     * The most recently shown page, the one on screen, is the page every assertion below examines.
     */
    private static BaseFloatView top() {
        return (BaseFloatView) DanmuViewManager.viewStack.peek();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Returns a fresh ArrayData on each call so no two pages share one. Its index keeps its
     * default, which is why row 0 shows as checked further down.
     */
    private static DanMuModels.ArrayData choices() {
        DanMuModels.ArrayData choices = new DanMuModels.ArrayData();
        choices.values = new String[]{"low", "mid", "high"};
        return choices;
    }

    @Test
    public void navigationKeepsTheWindowAndTheHistory() {
        DanMuModels.ArrayData choices = choices();
        // Tag 1000 is already on the stack after initViewManager, as the first tagStack assertion
        // shows. Each show call appends its own tag.
        DanmuViewManager.showPageWithoutData(1001);
        DanmuViewManager.showPage(1108, choices);
        ChatImageView.ChatImageArgs image = new ChatImageView.ChatImageArgs();
        image.image = new ImageWidgetHost.ImageInfo();
        image.image.url = "file:///none.png";
        DanmuViewManager.showPage(1103, image);
        assertEquals(Arrays.asList(1000, 1001, 1108, 1103), DanmuViewManager.tagStack);
        // Four pages share a single window, and only the top page is attached as a child. The
        // pages below exist only on the stacks, holding their saved data.
        assertEquals(Arrays.asList(DanmuViewManager.containerLayout), TestSupport.windows());
        assertEquals(1, DanmuViewManager.containerLayout.getChildCount());

        // the page below is rebuilt from its saved data
        DanmuViewManager.goBack();
        assertEquals(Arrays.asList(1000, 1001, 1108), DanmuViewManager.tagStack);
        BaseFloatView select = top();
        assertTrue(select instanceof ArrayItemsSelectView);
        // assertSame shows the rebuilt page holds the very object passed to showPage. A choice
        // made on the page therefore reaches the caller's ArrayData.
        assertSame(choices, select.data);
        assertSame(select, DanmuViewManager.containerLayout.getChildAt(0));

        // rebuildViews makes a new object for each page, which assertNotSame confirms. It keeps
        // the tags and hands each new page the same saved data.
        DanmuViewManager.rebuildViews();
        assertEquals(Arrays.asList(1000, 1001, 1108), DanmuViewManager.tagStack);
        assertNotSame(select, top());
        assertSame(choices, top().data);

        // hideViews hides the whole container rather than single pages. showViews makes it visible
        // again, so the top page reports isShown.
        DanmuViewManager.hideViews();
        assertEquals(View.GONE, DanmuViewManager.containerLayout.getVisibility());
        DanmuViewManager.showViews();
        assertTrue(top().isShown());

        // a choice sets the index and goes back to the panel
        ListView rows = (ListView) ((ViewGroup) top().findViewById(R.id.content_layout)).getChildAt(0);
        assertEquals(0, rows.getCheckedItemPosition());
        // Clicking row 2 writes 2 into the shared ArrayData and pops the select page, leaving a
        // PanelView on top.
        rows.performItemClick(null, 2, 2);
        assertEquals(2, choices.index);
        assertTrue(top() instanceof PanelView);

        // backToPage pops every page above the given tag. With only the HomeView bubble left, the
        // container is GONE.
        DanmuViewManager.backToPage(1000);
        assertEquals(Arrays.asList(1000), DanmuViewManager.tagStack);
        assertTrue(top() instanceof HomeView);
        assertEquals(View.GONE, DanmuViewManager.containerLayout.getVisibility());

        // back from the bubble alone falls back to the bubble
        DanmuViewManager.goBack();
        // goBack never removes the last page, so the stack stays at 1000.
        assertEquals(Arrays.asList(1000), DanmuViewManager.tagStack);
        assertTrue(top() instanceof HomeView);
    }

    @Test
    public void dialogsShowTheirTextsAndCloseBeforeTheirListenerRuns() {
        List<String> clicks = new ArrayList<>();
        // The listener records tagStack when the click happens. Getting "yes over [1000]" proves
        // the dialog, tag 1401, was popped before the listener ran. With a null negative text, the
        // negative button is GONE.
        DanmuViewManager.showDialogFull("Title", "Message", "Yes", null,
                v -> clicks.add("yes over " + DanmuViewManager.tagStack), null, false, false, true, false);
        assertEquals(Arrays.asList(1000, 1401), DanmuViewManager.tagStack);
        DialogView dialog = (DialogView) top();
        assertTrue(dialog.isShown());
        assertEquals("Title", text(dialog, R.id.dialog_title));
        assertEquals("Message", text(dialog, R.id.dialog_message));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative).getVisibility());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals(Arrays.asList("yes over [1000]"), clicks);
        assertTrue(top() instanceof HomeView);

        // The login dialog shows only its negative button, labelled login_now. Clicking that
        // button opens UserSubscribeView with Boolean.FALSE as its data.
        DanmuViewManager.showNeedLoginDialog(null);
        dialog = (DialogView) top();
        assertTrue(dialog.isShown());
        assertEquals(xxApplication.appContext.getString(R.string.danmuku_send_needlogin), text(dialog, R.id.dialog_message));
        assertEquals(xxApplication.appContext.getString(R.string.login_now), text(dialog, R.id.dialog_negative));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_negative).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_positive).getVisibility());
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertTrue(top() instanceof UserSubscribeView);
        assertEquals(Boolean.FALSE, top().data);
        // closed, so the next one shows
        assertFalse(DanmuViewManager.loginDialogShown);
    }

    @Test
    public void everyPageOpensWithTheDataItsCallersGive() throws Exception {
        // The local server must be running because some pages send requests as soon as they are
        // shown.
        TestSupport.server();
        ChatImageView.ChatImageArgs image = new ChatImageView.ChatImageArgs();
        image.image = new ImageWidgetHost.ImageInfo();
        image.image.url = "file:///none.png";
        DanMuModels.ForumPageData forumPage = new DanMuModels.ForumPageData();
        forumPage.items = Arrays.asList("first", "second");
        // Each page that reads its data gets a value of the type it expects. Ids missing from the
        // map get null from data.get and must open without data.
        Map<Integer, Object> data = new HashMap<>();
        data.put(1102, new RecentContact());
        data.put(1103, image);
        data.put(1108, choices());
        data.put(1110, image.image);
        data.put(1202, new DanMuModels.ChatMessage());
        data.put(1204, new DanMuModels.ListData());
        data.put(1206, choices());
        data.put(1207, forumPage);
        data.put(1401, new DanMuModels.DialogConfig());
        data.put(1606, new TextView(xxApplication.appContext));
        data.put(1705, new DanMuModels.RecordInfo());
        data.put(1801, true);
        int[] ids = {1000, 1001, 1012, 1013, 1015, 1016, 1100, 1101, 1102, 1103, 1104, 1105, 1107, 1108, 1110, 1201,
                1202, 1203, 1204, 1205, 1206, 1207, 1301, 1302, 1304, 1401, 1606, 1701, 1703, 1704, 1705, 1706, 1707,
                1708, 1709, 1710, 1711, 1801, 1802, 1803, 1804, 1805, 1806, 1807, 1808, 1809, 1901};
        // Each page is pushed on top of the ones before it. getTag must return the id it was shown
        // under, and the page must be visible.
        for (int id : ids) {
            DanmuViewManager.showPage(id, data.get(id));
            assertEquals(id, top().getTag());
            assertTrue(id + " shows", top().isShown());
        }
        // signed out, the profile (1805) that was shown finds the session refused
        TestSupport.waitFor(() -> top() instanceof DialogView);
    }
}
