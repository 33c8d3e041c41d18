/*
 * Shows the recorded-videos page with no content of its own: it only sets the title from
 * R.string.title_videos and builds the base class's action bar.
 */
package com.alnoVo.DanMuKu.View.ScreenRecorde;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1710: the recorded videos, in a window of its own.
 */
public class RecorderListView extends BaseActionBarView {

    public RecorderListView(Context context) {
        super(context);
        setActionBarTitle(getResString(R.string.title_videos));
        setupActionBar();
    }
}
