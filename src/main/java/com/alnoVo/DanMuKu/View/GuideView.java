/*
 * Builds an action-bar page titled from the guide string resource; it takes no data and adds no
 * content.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1015: the guide.
 */
public class GuideView extends BaseActionBarView {

    public GuideView(Context context) {
        super(context);
        setActionBarTitle(getResString(R.string.title_guide));
        setupActionBar();
    }
}
