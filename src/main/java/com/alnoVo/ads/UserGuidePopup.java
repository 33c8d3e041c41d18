/*
 * Shows a series of hint popups, each pointing an arrow at a target view and displaying a text.
 * The lazily created singleton rebuilds its PopupWindow through init on every show() call, queues
 * the steps, and shows the first one directly. Each dismissal polls the queue and shows the next
 * step until the queue is empty. showAt turns the target's window position into an anchor
 * rectangle, positions the arrow through updateArrow, and picks a y offset above or below the
 * target. init must run before showAt, because it creates the popup and the views that showAt
 * uses.
 */
package com.alnoVo.ads;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xmodgamespro.R;
import com.alnoVo.View.xxApplication;
import com.garrofen.utils.log.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class UserGuidePopup {
    private Context context;
    private PopupWindow popupWindow;

    private ImageView arrowUp;

    private ImageView arrowDown;

    private TextView contentText;

    /**
     * Measured from the up arrow only, but used to center whichever arrow is visible.
     */
    private int arrowWidth;

    private Queue<GuideStep> queue = new LinkedList<>();

    /**
     * Content height plus arrow height, set in init; it is used as the popup height and as the
     * offset when a step is placed above its target.
     */
    private int mainViewHeight;

    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static UserGuidePopup instance;

    public static UserGuidePopup getInstance() {
        if (instance == null) {
            instance = new UserGuidePopup();
        }
        return instance;
    }

    private UserGuidePopup() {

    }

    private void init(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(this.context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A non-null background lets outside touches reach the popup, so setOutsideTouchable takes
        // effect on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                // Other events are not consumed, so a tap inside still reaches the content view's
                // click listener.
                return false;
            }
        });

        View contentView = View.inflate(this.context, R.layout.view_user_guide, null);
        arrowUp = (ImageView) contentView.findViewById(R.id.iv_arrow_up);
        arrowDown = (ImageView) contentView.findViewById(R.id.iv_arrow_down);
        contentText = (TextView) contentView.findViewById(R.id.tv_content);
        popupWindow.setContentView(contentView);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // measure(0, 0) passes an UNSPECIFIED spec, so the arrow gets its natural size before any
        // layout.
        arrowUp.measure(0, 0);
        arrowWidth = arrowUp.getMeasuredWidth();

        View mainView =  contentView.findViewById(R.id.view_content);
        mainView.measure(0, 0);
        // For example, 80 px of content plus a 20 px arrow gives a popup height of 100.
        mainViewHeight = mainView.getMeasuredHeight() + arrowUp.getMeasuredHeight();
        popupWindow.setHeight(mainViewHeight);
        Logger.debug("guide", "mArrowWidth " + arrowWidth);
        Logger.debug("guide", "mMainViewHeight " + mainViewHeight);
    }

    private void updateArrow(boolean showArrowUp, int arrowCenterX) {
        RelativeLayout.LayoutParams arrowParam;
        if(showArrowUp) {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.GONE);
            arrowParam = (RelativeLayout.LayoutParams) arrowUp.getLayoutParams();
        } else {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            arrowParam = (RelativeLayout.LayoutParams) arrowDown.getLayoutParams();
        }

        // For example, center 300, arrow width 40 and density 2 give 300 - 20 + 10 = 290.
        arrowParam.leftMargin = arrowCenterX - arrowWidth / 2 + (int)(5*xxApplication.density);
    }

    private void showAt(View targetView, String text, boolean showAbove, PopupWindow.OnDismissListener listener) {
        // With a null target nothing is shown and no dismissal follows, so any later queued steps
        // are never shown.
        if (targetView == null) {
            return;
        }

        popupWindow.setOnDismissListener(listener);
        contentText.setText(text);
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + targetView.getWidth(), location[1]
                        + targetView.getHeight());
        Logger.debug("guide", "top " + anchorRect.top );
        Logger.debug("guide", "right " + anchorRect.right);
        Logger.debug("guide", "bottom " + anchorRect.bottom);
        Logger.debug("guide", "left " + anchorRect.left);

        // The arrow points up when the popup sits below the target, and down when it sits above.
        updateArrow(!showAbove, anchorRect.centerX());

        int yPos = 0;
        if(showAbove) {
            // For example, top 500 with height 100 gives y 400.
            yPos = anchorRect.top - mainViewHeight;
        } else {
            // Raising the popup by 5 dp makes the arrow overlap the target slightly: bottom 600 at
            // density 2 gives 590.
            yPos = anchorRect.bottom - (int) (5*xxApplication.density);
        }

        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        Logger.debug("guide", "show 0, "+ yPos);
        // No gravity with x 0 places the full-width popup by window coordinates from
        // getLocationInWindow.
        popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY, 0, yPos);
    }

    public void show(Context context, GuideStep... guideSteps) {
        // At least one step is needed; an empty array makes guideSteps[0] throw.
        if (guideSteps == null) {
            return;
        }

        // A guide still showing is closed first, without showing the steps queued after it.
        if (popupWindow != null && popupWindow.isShowing()) {
            // Clearing the old listener first stops the previous chain from showing its next step
            // when the popup is dismissed.
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
        }
        init(context);
        queue.clear();

        for (GuideStep step : guideSteps) {
            queue.add(step);
        }

        // The first step is shown directly; each dismissal shows the next queued step
        queue.poll();
        showAt(guideSteps[0].view, guideSteps[0].text, guideSteps[0].showAbove, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                GuideStep step = queue.poll();
                if (step != null) {
                    // Passing this reuses the same listener, so the chain continues until poll
                    // returns null.
                    showAt(step.view, step.text, step.showAbove, this);
                }
            }
        });
    }

    /**
     * Holds one step: the target view, the text placed in tv_content, and whether the popup goes
     * above the target.
     */
    public static class GuideStep {
        public View view;
        public String text;
        public boolean showAbove;

        public GuideStep(View view, String text, boolean showAbove) {
            this.view = view;
            this.text = text;
            this.showAbove = showAbove;
        }
    }

}
