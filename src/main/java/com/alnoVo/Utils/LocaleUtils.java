/*
 * Reads the default locale on every call instead of caching it.
 */
package com.alnoVo.Utils;

import java.util.Locale;

/** The device's locale. */
public class LocaleUtils {

    /** The language code of the default locale, such as "en". */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
