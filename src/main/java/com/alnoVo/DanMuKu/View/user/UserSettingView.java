/*
 * Sets the settings title and builds the action bar, forwarding the page data to the base class;
 * the page adds no content.
 */
package com.alnoVo.DanMuKu.View.user;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1809: the user's settings.
 */
public class UserSettingView extends BaseActionBarView {

    public UserSettingView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_settings));
        setupActionBar();
    }
}
