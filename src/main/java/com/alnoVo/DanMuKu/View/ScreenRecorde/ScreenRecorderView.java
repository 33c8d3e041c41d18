package com.alnoVo.DanMuKu.View.ScreenRecorde;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1709: the recorder, in a window of its own.
 */
public class ScreenRecorderView extends BaseActionBarView {

    public ScreenRecorderView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_recorder));
        setupActionBar();
    }
}
