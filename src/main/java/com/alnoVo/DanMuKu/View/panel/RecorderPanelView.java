package com.alnoVo.DanMuKu.View.panel;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1708: the recorder's panel, in a window of its own.
 */
public class RecorderPanelView extends BaseActionBarView {

    public RecorderPanelView(Context context) {
        super(context);
        setActionBarTitle(getResString(R.string.title_recorder));
        setupActionBar();
    }
}
