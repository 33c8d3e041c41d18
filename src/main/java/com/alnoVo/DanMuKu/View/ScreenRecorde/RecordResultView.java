package com.alnoVo.DanMuKu.View.ScreenRecorde;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1705: a finished recording.
 */
public class RecordResultView extends BaseActionBarView {

    public RecordResultView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_record_result));
        setupActionBar();
    }
}
