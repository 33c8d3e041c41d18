/*
 * Wraps a ChatImageWidget as the page content; the page data must be an ImageInfo, and the widget
 * reads only its url.
 */
package com.alnoVo.DanMuKu.Widget;

import android.content.Context;

import com.alnoVo.DanMuKu.View.BaseActionBarView;

/**
 * Page 1110: one image, as large as the page. A tap goes back.
 */
public class ImageWidgetHost extends BaseActionBarView {

    /** An image of a chat: where it is, and its size. */
    public static class ImageInfo {
        public String url;
        public int width;
        public int height;
    }

    public ImageWidgetHost(Context context, Object data) {
        super(context, data);
        setupActionBar();
        setClickBlankType(1);
        // Page data of any other type fails this cast when the page is built.
        setContentWidget(new ChatImageWidget(context, (ImageInfo) data, 0));
    }
}
