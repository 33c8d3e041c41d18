/*
 * Sets R.string.title_location as the page title and builds the action bar; the page data goes
 * only to the base class.
 */
package com.alnoVo.DanMuKu.View.user;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1808: the user's location.
 */
public class UserLocationView extends BaseActionBarView {

    public UserLocationView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_location));
        setupActionBar();
    }
}
