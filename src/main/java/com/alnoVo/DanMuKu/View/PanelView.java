/*
 * Builds a scrollable vertical column with one button per PAGES row, each opening its page id
 * without data through DanmuViewManager. Page ids and titles live only in the static table, so
 * adding a page to the panel means adding a row there.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;

/**
 * Page 1001: the panel, a button for each page it opens. ViewFactory keeps one instance, so it
 * holds no state of its own.
 */
public class PanelView extends BaseActionBarView {
    /** the pages the panel opens, with their titles */
    private static final int[][] PAGES = {{1100, R.string.recent_contract}, {1107, R.string.title_messages},
            {1105, R.string.title_channels}, {1201, R.string.title_forum}, {1901, R.string.title_notices},
            {1301, R.string.title_tools}, {1701, R.string.title_record}, {1012, R.string.title_account},
            {1013, R.string.title_options}};

    public PanelView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.app_name));
        setupActionBar();
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (final int[] page : PAGES) {
            Button button = new Button(context);
            button.setText(page[1]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DanmuViewManager.showPageWithoutData(page[0]);
                }
            });
            buttons.addView(button);
        }
        // The column sits in a ScrollView so it can scroll when it is taller than the page.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(buttons);
        setContentWidget(scroll);
    }
}
