/*
 * Sets R.string.title_tool_detail as the tool page's title and builds its action bar; the page
 * data goes only to the base class.
 */
package com.alnoVo.DanMuKu.View.tool;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1302: a tool.
 */
public class ToolDetailView extends BaseActionBarView {

    public ToolDetailView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_tool_detail));
        setupActionBar();
    }
}
