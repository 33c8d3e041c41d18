package com.alnoVo.DanMuKu.View.user;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1012: the account.
 */
public class UserEntryView extends BaseActionBarView {

    public UserEntryView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_account));
        setupActionBar();
    }
}
