/*
 * Maps a title's first character to a section label for an A-Z index. Latin letters, with or
 * without accents, reduce to A-Z through Unicode decomposition. Other letters use an ICU
 * AlphabeticIndex built for the device locale plus English labels. Digits, symbols and blank
 * titles fall under "#".
 */
package com.nl.launcher.util;

import android.content.Context;
import android.icu.text.AlphabeticIndex;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Gives the A-Z section of an app title: the first letter without its accent, "#" for digits and
 * symbols, and for other scripts the bucket of the locale's alphabetic index.
 */
public class AlphabeticIndexCompat {

    /**
     * A label from the index that is not used as a section, like the other one checked in
     * computeSectionName; titles in such buckets fall back to their own upper-cased first letter.
     */
    private static final String MID_DOT = "\u2219";
    private final AlphabeticIndex.ImmutableIndex mIndex;

    public AlphabeticIndexCompat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        AlphabeticIndex index = new AlphabeticIndex(locale == null ? Locale.getDefault() : locale);
        index.addLabels(Locale.ENGLISH);
        mIndex = index.buildImmutableIndex();
    }

    /** The section of the title, e.g. "A" for "Apple" and "Älg", "#" for "3D Maps". */
    public String computeSectionName(CharSequence cs) {
        String s = cs == null ? "" : cs.toString().trim();
        if (s.isEmpty()) {
            return "#";
        }
        int cp = s.codePointAt(0);
        if (Character.isDigit(cp)) {
            return "#";
        }
        if (Character.isLetter(cp)) {
            String first = new String(Character.toChars(cp));
            // NFD splits a letter from its accents, so Ä becomes A plus a combining mark and the
            // first char is A.
            String base = Normalizer.normalize(first, Normalizer.Form.NFD).substring(0, 1);
            char c = Character.toUpperCase(base.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
            // A letter outside A-Z, e.g. Greek or Cyrillic, gets whatever bucket the locale's
            // index assigns to the whole title.
            String label = mIndex.getBucket(mIndex.getBucketIndex(s)).getLabel();
            if (label != null && !label.isEmpty() && !MID_DOT.equals(label) && !"\u2026".equals(label)) {
                return label;
            }
            return first.toUpperCase();
        }
        return "#";
    }
}
