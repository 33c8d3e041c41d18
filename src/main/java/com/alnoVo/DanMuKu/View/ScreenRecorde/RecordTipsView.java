/*
 * Shows the recording tips page: the constructor sets the title from R.string.title_record_tips,
 * then builds the action bar.
 */
package com.alnoVo.DanMuKu.View.ScreenRecorde;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1707: the recording tips.
 */
public class RecordTipsView extends BaseActionBarView {

    public RecordTipsView(Context context) {
        super(context);
        setActionBarTitle(getResString(R.string.title_record_tips));
        setupActionBar();
    }
}
