/*
 * Builds the recorder page as a wrap-content window over the game. It replaces the base window
 * parameters, sets the title and shrinks its first child to the size of its content.
 */
package com.alnoVo.DanMuKu.View.ScreenRecorde;

import android.content.Context;
import android.view.WindowManager;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1709: the recorder, in a small window of its own that leaves the game playable.
 */
public class ScreenRecorderView extends BaseActionBarView {

    public ScreenRecorderView(Context context, Object data) {
        super(context, data);
        // FLAG_NOT_FOCUSABLE leaves key input with the game, and FLAG_NOT_TOUCHABLE lets every
        // touch pass through this window to whatever lies below.
        windowParams = newWindowParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        setActionBarTitle(getResString(R.string.title_recorder));
        // a small window: the page takes the size of its title
        getChildAt(0).setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
