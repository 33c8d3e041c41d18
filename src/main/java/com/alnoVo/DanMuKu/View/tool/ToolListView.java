package com.alnoVo.DanMuKu.View.tool;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1301: the tools.
 */
public class ToolListView extends BaseActionBarView {

    public ToolListView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_tools));
        setupActionBar();
    }
}
