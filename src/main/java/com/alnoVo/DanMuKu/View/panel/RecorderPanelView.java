/*
 * Builds the whole panel in its constructor: a not-focusable wrap-content window, the recorder
 * title, and a stop button added to contentLayout. The stop handler acts only through
 * DanmuViewManager, so the panel keeps no recording state of its own.
 */
package com.alnoVo.DanMuKu.View.panel;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanMuModels;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1708: the recorder's panel, a small window of its own over the game while it records. Stop
 * takes the recorder's windows away and shows how the recording ended (1705).
 */
public class RecorderPanelView extends BaseActionBarView {

    public RecorderPanelView(Context context) {
        super(context);
        // FLAG_NOT_FOCUSABLE keeps key input with the game, while the stop button can still be
        // tapped.
        windowParams = newWindowParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setActionBarTitle(getResString(R.string.title_recorder));
        Button stop = new Button(context);
        stop.setText(R.string.record_stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both recorder windows are removed before page 1705 opens. That page receives a
                // newly made RecordInfo, not data from this panel.
                DanmuViewManager.hideScreenRecorder(context);
                DanmuViewManager.hideRecorderPanel(context);
                DanmuViewManager.showPage(1705, new DanMuModels.RecordInfo());
            }
        });
        // a small window: the page and its button take the size of their content
        getChildAt(0).setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentLayout.addView(stop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
