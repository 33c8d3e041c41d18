/*
 * Opens a URL in whatever app handles ACTION_VIEW.
 */
package com.garrofen.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkUtils {

    /** Opens the link in the browser; the context need not be an Activity. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when starting from a non-Activity context, which otherwise throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
