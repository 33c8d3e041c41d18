/*
 * Builds an action-bar page titled from the options string resource; the data goes only to the
 * base class, and no content is added.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1013: the options.
 */
public class OptionsView extends BaseActionBarView {

    public OptionsView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_options));
        setupActionBar();
    }
}
