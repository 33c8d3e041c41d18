/*
 * Replaces each icon tag in a text with an ImageSpan that shows one fixed icon, 18 dp square.
 */
package com.garrofen.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.xmodgamespro.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the inline icon tags of a text (TextConverter's "[e1f600]") as icons.
 */
public class SpanUtils {

    /**
     * Only lowercase hex matches, which is what Integer.toHexString writes in TextConverter.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("\\[e[0-9a-f]+\\]");

    public static SpannableString toSpannable(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = TAG_PATTERN.matcher(text);
        // Converts dp to pixels: at a density of 2.0 the icon is 36 by 36 px.
        int size = (int) (18 * context.getResources().getDisplayMetrics().density);
        while (matcher.find()) {
            // Every tag gets the same drawable resource; the code point inside the tag is not
            // used.
            Drawable icon = context.getResources().getDrawable(R.drawable.icon_emoji_tag);
            icon.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(icon), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
