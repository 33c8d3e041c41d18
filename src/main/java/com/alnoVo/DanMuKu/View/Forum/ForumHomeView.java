package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1201: the forum.
 */
public class ForumHomeView extends BaseActionBarView {

    public ForumHomeView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_forum));
        setupActionBar();
    }
}
