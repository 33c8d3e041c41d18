/*
 * Reads the RecordInfo given as data: its title, or a default one, its stop reason as a message,
 * and whether to offer a link to the videos. data must be a non-null RecordInfo.
 */
package com.alnoVo.DanMuKu.View.ScreenRecorde;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanMuModels.RecordInfo;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1705: a finished recording, with the title and the stop reason of its RecordInfo; one for
 * the video manager leads to the videos (1710).
 */
public class RecordResultView extends BaseActionBarView {

    public RecordResultView(Context context, Object data) {
        super(context, data);
        RecordInfo info = (RecordInfo) data;
        // The title is set before setupActionBar runs, and a null title falls back to the default
        // string.
        setActionBarTitle(info.title != null ? info.title : getResString(R.string.title_record_result));
        setupActionBar();
        setContentLayout(R.layout.record_result_view);
        // Memory-out and time-out get their own texts; any other reason, null included, shows the
        // generic stopped text.
        int reason = info.reason == RecordInfo.StopReason.MEMY_OUT ? R.string.record_memory_out
                : info.reason == RecordInfo.StopReason.TIME_OUT ? R.string.record_time_out : R.string.record_stopped;
        ((TextView) findViewById(R.id.record_reason)).setText(reason);
        // For any other target the videos link keeps the visibility set by its layout.
        if (info.target == RecordInfo.RecordTarget.VIDEO_MANAGER) {
            View videos = findViewById(R.id.record_videos);
            videos.setVisibility(View.VISIBLE);
            videos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DanmuViewManager.showPageWithoutData(1710);
                }
            });
        }
    }
}
