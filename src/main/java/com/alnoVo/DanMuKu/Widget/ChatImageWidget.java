/*
 * Hands image.url to ImageLoader with chat_image_placeholder as the placeholder; FIT_CENTER keeps
 * the whole image visible in its own proportions.
 */
package com.alnoVo.DanMuKu.Widget;

import android.content.Context;
import android.widget.ImageView;

import com.xmodgamespro.R;
import com.garrofen.utils.ImageLoader;

/**
 * An image of a chat, loaded from its url, scaled to fit.
 */
public class ChatImageWidget extends ImageView {

    public ChatImageWidget(Context context, ImageWidgetHost.ImageInfo image, int index) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(image.url, this, R.drawable.chat_image_placeholder);
    }
}
