/*
 * A lazily created shared converter that rewrites characters outside the Basic Multilingual Plane
 * as tags.
 */
package com.garrofen.utils;

import android.content.Context;

/**
 * Turns the emoji of a text into the inline icon tags of SpanUtils ("[e1f600]"), leaving the rest
 * unchanged.
 */
public class TextConverter {

    private static TextConverter instance;

    public static synchronized TextConverter getInstance(Context context) {
        if (instance == null) {
            instance = new TextConverter();
        }
        return instance;
    }

    /** null gives "". */
    public String convert(String text) {
        StringBuilder converted = new StringBuilder();
        if (text != null) {
            // codePoints joins surrogate pairs, so one emoji makes one tag, not two.
            text.codePoints().forEach(c -> {
                // Only code points above U+FFFF become tags: U+1F600 gives [e1f600], while U+263A,
                // inside the BMP, stays as it is.
                if (Character.isSupplementaryCodePoint(c)) {
                    converted.append("[e").append(Integer.toHexString(c)).append(']');
                } else {
                    converted.appendCodePoint(c);
                }
            });
        }
        return converted.toString();
    }
}
