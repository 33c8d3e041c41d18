/*
 * Uses the same downloads title as the video downloads page; it only passes on its data, sets that
 * title and builds the action bar.
 */
package com.alnoVo.DanMuKu.View.user;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1804: the user's downloads.
 */
public class UserDownloadView extends BaseActionBarView {

    public UserDownloadView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_downloads));
        setupActionBar();
    }
}
