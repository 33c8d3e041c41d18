/*
 * Gives the personal page its title string and action bar, passing its data on to
 * BaseActionBarView without adding content.
 */
package com.alnoVo.DanMuKu.View.user;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1806: the user's personal page.
 */
public class UserProfileView extends BaseActionBarView {

    public UserProfileView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_user_profile));
        setupActionBar();
    }
}
