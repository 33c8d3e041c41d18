/*
 * Shows a loading spinner, a hint with an icon and text, or nothing over the notification list.
 * The state field records which one is showing, and each show or hide method hides only the child
 * tied to the state being left. Children are bound in onFinishInflate, so the view must come from
 * a layout that holds them. Taps go to a ReloadListener: anywhere on the view they retry after a
 * no-network hint, and otherwise only the login link reacts.
 */
package com.alnoVo.DanMuKu.View.Notification;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xmodgamespro.R;

public class LoadingStateView extends FrameLayout implements View.OnClickListener {

    private ImageView stateImage;
    private TextView messageText;
    private TextView loginText;
    private View loadingView;
    private View stateLayout;

    /**
     * 如果是无网络，点击触发重试动作而非刷新登录状态
     */
    private boolean noNetwork = false;

    /**
     * 界面状态
     */
    private int state;
    /**
     * IDLE is the idle state, in which the whole view is GONE. isStateShowing() is true only
     * for LOADING and HAS_HINT.
     */
    private final static int IDLE = 1;
    private final static int LOADING = 2;
    private final static int HAS_HINT = 3;

    /**
     * Stays null until setReloadListener is called; onClick ignores taps until then.
     */
    private ReloadListener reloadListener;

    public interface ReloadListener {
        void onRetry();

        void onLoginClick();
    }

    public LoadingStateView(Context context) {
        super(context);
    }

    public LoadingStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // findViewById below only finds children once inflation has finished, which is why binding
        // happens here and not in the constructors.
        super.onFinishInflate();
        stateLayout = findViewById(R.id.notification_state_layout);
        messageText = (TextView) findViewById(R.id.notification_state_text);
        loginText = (TextView) findViewById(R.id.notification_state_to_login);
        stateImage = (ImageView) findViewById(R.id.notification_state_image);
        loadingView = findViewById(R.id.notification_loading);

        // The listener is on the whole frame, so after a no-network hint a tap anywhere triggers a
        // retry.
        setOnClickListener(this);

        String preHintPart = getResources().getString(R.string.float_not_login_pre_part);
        String postHintPart = getResources().getString(R.string.float_not_login_post_part);
        SpannableString ss = new SpannableString(preHintPart + postHintPart);
        // Only the first part of the login hint is styled: with a 4-character first part,
        // characters 0 to 3 get the underline and blue colour, and the rest stays plain.
        ss.setSpan(new UnderlineSpan(), 0, preHintPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Blue2)), 0, preHintPart
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginText.setText(ss);
        loginText.setOnClickListener(this);

        // Starting in IDLE with the frame GONE lets showMessage and showLoading know they must
        // first make the frame visible.
        state = IDLE;
        setVisibility(View.GONE);
    }

    /**
     * 设置重做监听器
     */
    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    /**
     * 显示提示文字
     */
    public void showMessage(CharSequence text, int iconId) {

        // From HAS_HINT nothing is hidden; the text and icon are simply replaced.
        if (state == IDLE) {
            setVisibility(View.VISIBLE);
        } else if (state == LOADING) {
            loadingView.setVisibility(View.GONE);
        }

        state = HAS_HINT;
        stateLayout.setVisibility(View.VISIBLE);
        messageText.setText(text);
        // The icon is set as the background, not the image source.
        stateImage.setBackgroundResource(iconId);

    }

    /**
     * 显示错误提示
     */
    public void showError(int resId) {
        // Neither showError overload resets noNetwork, so an earlier no-network flag survives
        // until hideState or a tap clears it.
        showMessage(getResources().getString(resId), R.drawable.icon_logo_no_data);
    }

    /**
     * 显示错误提示
     */
    public void showError(CharSequence errorMessage) {
        showMessage(errorMessage, R.drawable.icon_logo_no_data);
    }

    /**
     * 显示加载动画
     */
    public void showLoading() {
        // Mirrors showMessage: from IDLE the frame is shown, and from HAS_HINT the hint layout is
        // hidden before the spinner appears.
        if (state == IDLE) {
            setVisibility(View.VISIBLE);
        } else if (state == HAS_HINT) {
            stateLayout.setVisibility(View.GONE);
        }

        state = LOADING;
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示无网络提示
     */
    public void showNoNetwork(int resId) {
        // The flag is set before the hint appears, so the next tap calls onRetry instead of
        // onLoginClick.
        noNetwork = true;
        showMessage(getResources().getString(resId), R.drawable.no_net_selector);
    }

    public void showLoginHint() {
        // The login link's visibility is independent of state, and hideState does not touch it, so
        // callers hide it themselves.
        loginText.setVisibility(View.VISIBLE);
    }

    public void hideLoginHint() {
        loginText.setVisibility(View.GONE);
    }

    /**
     * 隐藏加载动画/提示
     */
    public void hideState() {
        if (state == HAS_HINT) {
            stateLayout.setVisibility(View.GONE);
        } else if (state == LOADING) {
            loadingView.setVisibility(View.GONE);
        }

        // noNetwork is cleared even when the view is already IDLE.
        noNetwork = false;
        if (state != IDLE) {
            state = IDLE;
            setVisibility(View.GONE);
        }
    }

    /**
     * 是否正在显示
     */
    public boolean isStateShowing() {
        return state != IDLE;
    }

    @Override
    public void onClick(View v) {
        if (reloadListener != null) {
            // With noNetwork set, a tap on the frame or the login link retries and clears the
            // flag; otherwise a tap on the frame does nothing.
            if (noNetwork) {
                noNetwork = false;
                reloadListener.onRetry();
            } else if (v.getId() == R.id.notification_state_to_login) {
                reloadListener.onLoginClick();
            }
        }
    }

}
