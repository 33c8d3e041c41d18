/*
 * Gives the downloads page no content yet: the page data goes to the base class, and the page gets
 * the downloads title and its action bar.
 */
package com.alnoVo.DanMuKu.View.ScreenRecorde;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1711: the video downloads.
 */
public class VideoDownloadManagerView extends BaseActionBarView {

    public VideoDownloadManagerView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_downloads));
        setupActionBar();
    }
}
