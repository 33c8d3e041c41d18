/*
 * Sets R.string.tips as the page title and builds its action bar; this page takes no page data.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1016: the tips.
 */
public class TipsView extends BaseActionBarView {

    public TipsView(Context context) {
        super(context);
        setActionBarTitle(getResString(R.string.tips));
        setupActionBar();
    }
}
