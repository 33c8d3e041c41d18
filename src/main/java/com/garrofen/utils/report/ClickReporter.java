/*
 * Writes a log line naming the tapped view's tag; a view without a tag logs null.
 */
package com.garrofen.utils.report;

import android.content.Context;
import android.view.View;

import com.garrofen.utils.log.Logger;

/**
 * Reports taps on the overlay's pages; here the report goes to the log.
 */
public class ClickReporter {

    public static void report(Context context, View view) {
        Logger.d("ClickReporter", "click on page " + view.getTag());
    }
}
