/*
 * Reads the selected ad from the AdClickRouter singleton when created. It shows the ad's
 * description in a padded TextView and uses the ad's title as the window title.
 */
package com.alnoVo.View.Base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.proto.message.AdDetailProto.AdDetail;
import com.alnoVo.ads.AdClickRouter;

/** The detail page of the ad that AdClickRouter holds: its title and description. */
public class NewBaseDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdDetail detail = AdClickRouter.SelectedAdHolder.getInstance().getDetailAd();
        TextView description = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        description.setPadding(padding, padding, padding, padding);
        // With no ad held, the page stays blank under the default title.
        if (detail != null) {
            setTitle(detail.getTitle());
            description.setText(detail.getDescription());
        }
        setContentView(description);
    }
}
