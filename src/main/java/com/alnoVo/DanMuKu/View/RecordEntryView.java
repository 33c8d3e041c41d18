package com.alnoVo.DanMuKu.View;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1701: the screen recorder's entry.
 */
public class RecordEntryView extends BaseActionBarView {

    public RecordEntryView(Context context) {
        super(context);
        setActionBarTitle(getResString(R.string.title_record));
        setupActionBar();
    }
}
