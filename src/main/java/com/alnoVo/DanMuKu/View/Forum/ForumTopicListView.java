package com.alnoVo.DanMuKu.View.Forum;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanMuModels;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1204: a board's topics.
 */
public class ForumTopicListView extends BaseActionBarView {

    public ForumTopicListView(Context context, DanMuModels.ListData data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_topics));
        setupActionBar();
    }
}
