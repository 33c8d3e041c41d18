/*
 * Builds a vertical column of three buttons through one helper. The value 0 stands for starting
 * the recorder, and any other value is a page id opened without data.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1701: the screen recorder's entry. Start puts the recorder's windows (1709, 1708) over the
 * game and folds the overlay back to its bubble; the others open the videos and their settings.
 */
public class RecordEntryView extends BaseActionBarView {

    public RecordEntryView(Context context) {
        super(context);
        setActionBarTitle(getResString(R.string.title_record));
        setupActionBar();
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(button(R.string.record_start, 0));
        buttons.addView(button(R.string.title_videos, 1710));
        buttons.addView(button(R.string.title_video_settings, 1706));
        setContentWidget(buttons);
    }

    /** A button that opens page, or starts the recorder for 0. */
    private Button button(int text, final int page) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is reserved for starting the recorder, so a page numbered 0 cannot be opened
                // through this helper.
                if (page != 0) {
                    DanmuViewManager.showPageWithoutData(page);
                    return;
                }
                // Both recorder windows are shown before the stack goes back to page 1000.
                DanmuViewManager.showScreenRecorder(context);
                DanmuViewManager.showRecorderPanel(context);
                DanmuViewManager.backToPage(1000);
            }
        });
        return button;
    }
}
