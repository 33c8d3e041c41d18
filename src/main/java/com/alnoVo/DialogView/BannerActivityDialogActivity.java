/*
 * Shows a single text in a padded TextView built in code, with no layout file.
 */
package com.alnoVo.DialogView;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** An ad's activity content (extra "activity_content_key") in a dialog window. */
public class BannerActivityDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView content = new TextView(this);
        // 16 dp converted to pixels; at density 2.0 this is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setText(getIntent().getStringExtra("activity_content_key"));
        setContentView(content);
    }
}
