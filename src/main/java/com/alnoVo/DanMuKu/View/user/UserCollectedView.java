package com.alnoVo.DanMuKu.View.user;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1802: the user's favourites.
 */
public class UserCollectedView extends BaseActionBarView {

    public UserCollectedView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_favorites));
        setupActionBar();
    }
}
