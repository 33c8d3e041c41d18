package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1202: a post with its reply.
 */
public class ForumCollectedView extends BaseActionBarView {

    public ForumCollectedView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_post));
        setupActionBar();
    }
}
