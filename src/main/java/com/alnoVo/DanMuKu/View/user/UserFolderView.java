/*
 * Sets the folders title on the page and builds its action bar, passing the page data unchanged to
 * the base class.
 */
package com.alnoVo.DanMuKu.View.user;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1807: the user's folders.
 */
public class UserFolderView extends BaseActionBarView {

    public UserFolderView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_folders));
        setupActionBar();
    }
}
