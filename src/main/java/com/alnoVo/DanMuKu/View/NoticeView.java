/*
 * For each TABS row it makes a NotificationFragment of that kind and an action-bar button. The
 * first fragment becomes the page provider when the page is built. A tap on a button empties
 * contentLayout, installs that tab's fragment and calls refresh. The fragments are made once, so
 * going back to a tab reuses its fragment.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.Notification.NotificationFragment;
import com.alnoVo.DanMuKu.View.container.FloatContainerView;

/**
 * Page 1901: the user's notifications, a tab each for the comments on the user's posts, their
 * praise and the system notices (NotificationFragment of each kind); the comments show first, and
 * a tab's list loads when it first shows.
 */
public class NoticeView extends FloatContainerView {
    /** the kinds of NotificationFragment, with their tabs' titles */
    private static final int[][] TABS = {{1, R.string.notice_comments}, {2, R.string.notice_likes}, {3, R.string.notice_system}};

    public NoticeView(Context context) {
        super(context);
        setActionBarTitle(getResString(R.string.title_notices));
        setupActionBar();
        for (int[] tab : TABS) {
            final NotificationFragment fragment = new NotificationFragment(this, tab[0]);
            // This compares by identity with the first TABS row, so only the first fragment is
            // installed here.
            if (tab == TABS[0]) {
                setPageProvider(fragment);
            }
            Button button = new Button(context);
            button.setText(tab[1]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old tab's views are removed before the new provider is installed, so
                    // only one tab's content shows at a time.
                    contentLayout.removeAllViews();
                    setPageProvider(fragment);
                    fragment.refresh();
                }
            });
            ((ViewGroup) findViewById(R.id.action_bar_extras)).addView(button);
        }
    }
}
