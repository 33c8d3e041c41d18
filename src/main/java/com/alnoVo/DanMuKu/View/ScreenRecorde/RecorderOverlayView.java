/*
 * Passes its page data straight to the base class, sets the recorder's title string and builds the
 * action bar; it adds nothing else to the page.
 */
package com.alnoVo.DanMuKu.View.ScreenRecorde;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1703: the recorder's overlay, in a window of its own.
 */
public class RecorderOverlayView extends BaseActionBarView {

    public RecorderOverlayView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_recorder));
        setupActionBar();
    }
}
