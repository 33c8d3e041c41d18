/*
 * Inflates a full-screen floating dialog from the DialogConfig handed in as data, filling its
 * title, message and up to three buttons in initView. Each button runs one shared wrapper that
 * first calls DanmuViewManager.goBack and only then the button's own listener. show does no work,
 * and hide clears DanmuViewManager.loginDialogShown.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.BaseFloatView;
import com.alnoVo.DanMuKu.Main.DanMuModels;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;

/**
 * Page 1401: a dialog stacked over the page below. Each button shows when enabled with a text; a tap
 * closes the dialog, then calls the button's listener. A blank tap closes it when cancelable.
 */
public class DialogView extends BaseFloatView {

    public DialogView(Context context, DanMuModels.DialogConfig config) {
        super(context, config);
        hidden = true;
    }

    @Override
    public void initView() {
        // The dialog window fills the screen in both directions, so the blank area around the
        // dialog belongs to this view.
        windowParams = newWindowParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0);
        LayoutInflater.from(context).inflate(R.layout.float_dialog_view, this);
        DanMuModels.DialogConfig config = (DanMuModels.DialogConfig) data;
        clickBlankType = config.cancelable ? 1 : 0;
        setText(R.id.dialog_title, config.label);
        setText(R.id.dialog_message, config.message);
        // A button whose show flag is false gets a null text, and setText then hides it, even when
        // the config holds a text for it.
        setButton(R.id.dialog_positive, config.showPositive ? config.positiveText : null, config.positiveListener);
        setButton(R.id.dialog_negative, config.showNegative ? config.negativeText : null, config.negativeListener);
        // The close button takes its text from a fixed string resource and has no listener, so a
        // tap on it only goes back.
        setButton(R.id.dialog_close, config.showClose ? getResources().getString(R.string.float_close) : null, null);
    }

    /** Shown only with a text. */
    private TextView setText(int id, CharSequence text) {
        // Returns the view so that setButton can attach its click listener; TextUtils.isEmpty
        // treats null and "" alike, so either one hides the view.
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    private void setButton(int id, CharSequence text, final View.OnClickListener listener) {
        // The wrapper is attached to hidden buttons too; a GONE view receives no taps, so it never
        // runs for them.
        setText(id, text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the listener acts with the
                // dialog already gone; a null listener, as on the close button, means the tap only
                // closes it.
                DanmuViewManager.goBack();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    public void show() {
    }

    /** Closed: the next login dialog may show. */
    @Override
    public void hide() {
        DanmuViewManager.loginDialogShown = false;
    }
}
