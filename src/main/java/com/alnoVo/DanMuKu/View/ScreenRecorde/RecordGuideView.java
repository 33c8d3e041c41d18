/*
 * Builds an action-bar page titled from the recording-guide string resource; it takes no data and
 * adds no content.
 */
package com.alnoVo.DanMuKu.View.ScreenRecorde;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1704: the recording guide.
 */
public class RecordGuideView extends BaseActionBarView {

    public RecordGuideView(Context context) {
        super(context);
        setActionBarTitle(getResString(R.string.title_record_guide));
        setupActionBar();
    }
}
