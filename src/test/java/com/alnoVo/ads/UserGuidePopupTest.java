/*
 * Checks that the guide popup walks through its steps in a single PopupWindow, anchoring each step
 * to a view and moving on when its content is tapped. The test gives it two buttons in a running
 * activity as anchors. After each tap it reads the popup's text and which arrow image is visible.
 * A tap on the last step closes the popup.
 */
package com.alnoVo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xmodgamespro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserGuidePopupTest {

    @Test
    public void stepsShowOneAfterTheOther() {
        // A set-up activity whose content holds both buttons gives the popup anchors that are
        // attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        Button first = new Button(activity);
        Button second = new Button(activity);
        layout.addView(first);
        layout.addView(second);
        activity.setContentView(layout);

        // The first step, with false, shows the up arrow and the second, with true, the down
        // arrow.
        UserGuidePopup.getInstance().show(activity, new UserGuidePopup.GuideStep(first, "Tap here", false),
                new UserGuidePopup.GuideStep(second, "Then", true));
        // Robolectric keeps the latest popup window shown for the application, which gives the
        // test the popup without a handle from the guide.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals("Tap here", ((TextView) content.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.iv_arrow_up).getVisibility());

        // The tap advances inside the same window: the text changes, the up arrow hides and the
        // down arrow shows.
        content.performClick();
        assertTrue(popup.isShowing());
        assertEquals("Then", ((TextView) content.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.iv_arrow_down).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.iv_arrow_up).getVisibility());

        // A tap on the last step dismisses the popup rather than advancing.
        content.performClick();
        assertFalse(popup.isShowing());
    }
}
