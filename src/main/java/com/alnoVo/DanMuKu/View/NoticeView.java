package com.alnoVo.DanMuKu.View;

import android.content.Context;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.Notification.NotificationFragment;
import com.alnoVo.DanMuKu.View.container.FloatContainerView;

/**
 * Page 1901: the comments on the user's posts (NotificationFragment), refreshed when it shows.
 */
public class NoticeView extends FloatContainerView {

    public NoticeView(Context context) {
        super(context);
        setActionBarTitle(getResString(R.string.title_notices));
        setupActionBar();
        setPageProvider(new NotificationFragment(this));
    }
}
