package com.alnoVo.DanMuKu.View.user;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1801: the login.
 */
public class UserSubscribeView extends BaseActionBarView {

    public UserSubscribeView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_login));
        setupActionBar();
    }
}
