package com.alnoVo.DanMuKu.View;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1805: the user's profile.
 */
public class UserInfoView extends BaseActionBarView {

    public UserInfoView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_profile));
        setupActionBar();
    }
}
