/*
 * Gives the history page its title and action bar, forwarding the page data to BaseActionBarView
 * and adding no content.
 */
package com.alnoVo.DanMuKu.View.user;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1803: the user's history.
 */
public class UserHistoryView extends BaseActionBarView {

    public UserHistoryView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_history));
        setupActionBar();
    }
}
