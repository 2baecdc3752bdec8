/*
 * Lazily created singleton that wraps one ICU transliterator, built when the instance is first
 * made and reused for every later call.
 */
package com.prirenix.app000005.common.utils;

import android.icu.text.Transliterator;

/**
 * Converts simplified Chinese text to traditional, the script the app shows, with the platform's
 * ICU "Hans-Hant" transliterator.
 */
public class ChineseConverter {

    private static ChineseConverter instance;

    /**
     * Built once per instance, since looking up a transliterator by id costs more than reusing it.
     */
    private final Transliterator transliterator = Transliterator.getInstance("Hans-Hant");

    public static ChineseConverter getInstance() {
        if (instance == null) {
            instance = new ChineseConverter();
        }
        return instance;
    }

    public String convert(String text) {
        // Null input comes back as null instead of reaching the transliterator.
        return text == null ? null : transliterator.transliterate(text);
    }
}
