package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1203: the replies.
 */
public class ForumRepliesView extends BaseActionBarView {

    public ForumRepliesView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_replies));
        setupActionBar();
    }
}
