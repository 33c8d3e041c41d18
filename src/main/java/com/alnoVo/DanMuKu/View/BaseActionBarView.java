/*
 * Builds a full-screen overlay page from one layout: initView inflates the bar, the content area
 * and a state view, and subclasses fill the content with setContentLayout or setContentWidget.
 * show and hide forward to the onShow and onHide hooks, and removal from the window calls
 * onDestroy. Both the back button and the back key go to onBackClick, which returns to the
 * previous page unless a subclass overrides it.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.BaseFloatView;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.Notification.LoadingStateView;

/**
 * A page of the overlay: an action bar with back and a title, the content, and over it the
 * loading, no-data and no-network states. BaseFloatView's constructor runs initView before the
 * field initializers of a subclass, so the fields here have none.
 */
public abstract class BaseActionBarView extends BaseFloatView {
    protected View actionBar;
    protected ViewGroup contentLayout;
    private TextView titleView;
    private LoadingStateView stateView;
    private String noDataText;
    private String noNetText;

    public BaseActionBarView(Context context) {
        super(context);
    }

    public BaseActionBarView(Context context, Object data) {
        super(context, data);
    }

    @Override
    public void initView() {
        // Match-parent in both directions, so the page covers the whole screen.
        windowParams = newWindowParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0);
        LayoutInflater.from(context).inflate(R.layout.float_action_bar_view, this);
        actionBar = findViewById(R.id.action_bar);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        stateView = (LoadingStateView) findViewById(R.id.notification_loading_state_view);
        // a tap on a state view retries
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
    }

    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the back button; it and the back key call onBackClick. */
    public void setupActionBar() {
        View back = findViewById(R.id.action_bar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    /** Pages with buttons of their own in the action bar add them here. */
    public void setupActionBarExtras() {
    }

    public void setContentLayout(int layoutId) {
        // attachToRoot true adds the inflated views straight into contentLayout.
        LayoutInflater.from(context).inflate(layoutId, contentLayout, true);
    }

    public void setContentWidget(View view) {
        contentLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void showLoading() {
        stateView.showLoading();
    }

    public void hideLoading() {
        stateView.hideState();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void showNoDataView() {
        // noDataText is null until setNoDataText is called.
        stateView.showMessage(noDataText, R.drawable.icon_logo_no_data);
    }

    public void setNoNetText(String text) {
        noNetText = text;
    }

    public void showNoNetView() {
        stateView.showMessage(noNetText, R.drawable.no_net_selector);
    }

    public void hideStateViews() {
        // The same call as hideLoading, so either one clears whichever state is showing.
        stateView.hideState();
    }

    public void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public String getResString(int resId) {
        // Reads from the page context's resources; throws if the id is not found.
        return context.getResources().getString(resId);
    }

    @Override
    public void show() {
        // No window work happens here; only the hook runs.
        onShow();
    }

    @Override
    public void hide() {
        onHide();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onDestroy() {
    }

    public void onRetry() {
    }

    protected void onBackClick() {
        DanmuViewManager.goBack();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up of back are consumed, but onBackClick runs on the up only, so
        // one press goes back once and the key never reaches the views below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackClick();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs the page's cleanup whenever the view leaves the window, however it was removed.
        onDestroy();
    }
}
