/*
 * Gives the video settings page its title and action bar and passes the page data unchanged to
 * BaseActionBarView; it adds no content.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1706: the video settings.
 */
public class VideoSettingsView extends BaseActionBarView {

    public VideoSettingsView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_video_settings));
        setupActionBar();
    }
}
