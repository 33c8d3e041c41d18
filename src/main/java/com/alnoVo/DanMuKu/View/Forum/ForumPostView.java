package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1205: a new post.
 */
public class ForumPostView extends BaseActionBarView {

    public ForumPostView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_new_post));
        setupActionBar();
    }
}
