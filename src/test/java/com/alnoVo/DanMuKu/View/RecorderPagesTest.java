/*
 * Tests the screen-recorder flow through the static state of DanmuViewManager, checking its page
 * stack, its tag stack and the windows that TestSupport reports as attached. The test opens the
 * record page from the overlay panel and starts a recording, which attaches two small windows. It
 * then stops the recording from the panel, checks the result page that replaces them, and shows
 * that page again with a RecordInfo. Stopping the overlay must remove every window, including the
 * recorder overlay. The helpers always read the top of viewStack, so each assertion sees whichever
 * page was shown last.
 */
package com.alnoVo.DanMuKu.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoVo.DanMuKu.Main.BaseFloatView;
import com.alnoVo.DanMuKu.Main.DanMuModels.RecordInfo;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.ScreenRecorde.RecordResultView;
import com.alnoVo.DanMuKu.View.ScreenRecorde.RecorderListView;
import com.alnoVo.View.xxApplication;
import com.xmodgamespro.R;
import com.xmodgamespro.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecorderPagesTest {

    @After
    public void tearDown() {
        // DanmuViewManager keeps its stacks and windows in static fields, so without destroy the
        // next test would start with this test's pages and windows.
        DanmuViewManager.destroy();
    }

    private static BaseFloatView top() {
        // peek leaves the stack as it is, so the helpers can be called any number of times between
        // actions.
        return (BaseFloatView) DanmuViewManager.viewStack.peek();
    }

    private static View content(View page) {
        // Returns the first child of the page's content_layout, which is the view the test clicks
        // to drive the page.
        return ((ViewGroup) page.findViewById(R.id.content_layout)).getChildAt(0);
    }

    private static String reason() {
        return ((TextView) top().findViewById(R.id.record_reason)).getText().toString();
    }

    @Test
    public void startPutsTheRecorderWindowsUpAndStopShowsWhyItEnded() throws Exception {
        TestSupport.startOverlay("com.game.record");
        TestSupport.openFromPanel(R.string.title_record);
        ((ViewGroup) content(top())).getChildAt(0).performClick();
        assertEquals(Arrays.asList(1000), DanmuViewManager.tagStack);
        View recorder = DanmuViewManager.screenRecorder, panel = DanmuViewManager.recorderPanel;
        assertTrue(TestSupport.windows().containsAll(Arrays.asList(recorder, panel)));
        assertTrue(panel.isShown());
        // small windows over the game, measured as the window manager measures them
        for (View window : new View[]{recorder, panel}) {
            // AT_MOST with the full screen size lets each window wrap its content, so on a 1080 by
            // 1920 screen each must measure under 540 wide and under 960 high.
            window.measure(View.MeasureSpec.makeMeasureSpec(DanmuViewManager.screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(DanmuViewManager.screenHeight, View.MeasureSpec.AT_MOST));
            assertTrue(window.getMeasuredWidth() < DanmuViewManager.screenWidth / 2);
            assertTrue(window.getMeasuredHeight() < DanmuViewManager.screenHeight / 2);
        }

        // A click on the panel's content stops the recording, removes both windows and pushes tag
        // 1705, whose page is a RecordResultView.
        content(panel).performClick();
        assertFalse(TestSupport.windows().contains(recorder) || TestSupport.windows().contains(panel));
        assertEquals(Arrays.asList(1000, 1705), DanmuViewManager.tagStack);
        assertTrue(top() instanceof RecordResultView);
        assertEquals(xxApplication.appContext.getString(R.string.record_stopped), reason());
        // A stop from the panel leaves record_videos hidden.
        assertEquals(View.GONE, top().findViewById(R.id.record_videos).getVisibility());

        RecordInfo info = new RecordInfo();
        info.title = "Round 2";
        info.reason = RecordInfo.StopReason.TIME_OUT;
        info.target = RecordInfo.RecordTarget.VIDEO_MANAGER;
        // Showing tag 1705 again with a RecordInfo fills the title from info.title and the reason
        // from info.reason, so TIME_OUT gives record_time_out.
        DanmuViewManager.showPage(1705, info);
        assertEquals("Round 2", ((TextView) top().findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(xxApplication.appContext.getString(R.string.record_time_out), reason());
        top().findViewById(R.id.record_videos).performClick();
        // The RecorderListView is expected as the newest window, last in the list from windows().
        assertTrue(TestSupport.windows().get(TestSupport.windows().size() - 1) instanceof RecorderListView);

        // the service takes every window down, the recorder overlay's too
        DanmuViewManager.showRecorderOverlay(xxApplication.appContext, null);
        assertTrue(TestSupport.windows().contains(DanmuViewManager.recorderOverlay));
        TestSupport.stopOverlay();
        assertTrue(TestSupport.windows().isEmpty());
    }
}
