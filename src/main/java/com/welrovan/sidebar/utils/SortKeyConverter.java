/*
 * A lazily created singleton wrapping an ICU transliterator. Where that is unavailable, convert
 * passes text through unchanged.
 */
package com.welrovan.sidebar.utils;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Sort keys for labels that do not start with a Latin letter: the label written in Latin letters
 * (e.g. Chinese as pinyin, Cyrillic transliterated), so such apps sort among the others.
 */
public final class SortKeyConverter {
    private static SortKeyConverter instance;
    private Transliterator transliterator;

    private SortKeyConverter() {
        // android.icu exists only from Android N on; older devices keep a null transliterator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Converts any script to Latin, then Latin to plain ASCII, so accents drop too;
                // for example, é becomes e.
                transliterator = Transliterator.getInstance("Any-Latin; Latin-ASCII");
            } catch (Exception e) {
                transliterator = null;
            }
        }
    }

    public static synchronized SortKeyConverter getInstance() {
        if (instance == null) {
            instance = new SortKeyConverter();
        }
        return instance;
    }

    public String convert(String text) {
        if (text == null || transliterator == null) {
            return text;
        }
        return transliterator.transliterate(text);
    }
}
