/*
 * Gives the tool settings page its title string and action bar and passes the page data to
 * BaseActionBarView; it sets no content.
 */
package com.alnoVo.DanMuKu.View.tool;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1304: the tool settings.
 */
public class ToolSettingView extends BaseActionBarView {

    public ToolSettingView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_tool_settings));
        setupActionBar();
    }
}
