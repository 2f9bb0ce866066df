/*
 * Turns one sort key into the prefixes that a search query can match.
 */
package com.nl.search;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a label's sort key (words, or the pinyin syllables of a Chinese label) into the keys a
 * search can start with: the key from each word on, and the words' initials.
 */
public class PinyinSplitter {

    public static ArrayList<String> split(String sortKey) {
        ArrayList<String> result = new ArrayList<String>();
        if (sortKey == null) {
            return result;
        }
        // Lower-cased and split on whitespace: "Wei Xin" gives "weixin", then "xin", and then the
        // initials "wx".
        String[] words = sortKey.trim().toLowerCase(Locale.ROOT).split("\\s+");
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (words[i].isEmpty()) {
                continue;
            }
            StringBuilder tail = new StringBuilder();
            for (int j = i; j < words.length; j++) {
                tail.append(words[j]);
            }
            if (!result.contains(tail.toString())) {
                result.add(tail.toString());
            }
            initials.append(words[i].charAt(0));
        }
        // Initials are added only for keys of more than one word, and a key already in the list is
        // never added twice; a null or blank key gives an empty list.
        if (words.length > 1 && !result.contains(initials.toString())) {
            result.add(initials.toString());
        }
        return result;
    }
}
