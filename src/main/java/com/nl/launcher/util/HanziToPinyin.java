/*
 * Walks the input one code point at a time, so characters outside the basic plane stay whole, and
 * cuts it into tokens. Every Han character becomes its own PINYIN token, whose target is
 * SortKeyConverter's conversion in capitals. Whitespace only ends a run. Other characters gather
 * into runs that close whenever their kind changes. One shared instance comes from getInstance.
 */
package com.nl.launcher.util;

import com.welrovan.sidebar.utils.SortKeyConverter;

import java.util.ArrayList;

/**
 * Splits a text into tokens for sorting and searching: each Chinese character becomes a pinyin
 * token (its syllable in capitals), other runs of characters stay as they are.
 */
public class HanziToPinyin {

    /** A piece of the text: its source, and for a Chinese character the pinyin. */
    public static class Token {
        /**
         * The kinds a token can have: get gives LATIN to non-Han code points below 0x250 and
         * UNKNOWN to the rest.
         */
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin sInstance;

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null || input.isEmpty()) {
            return tokens;
        }
        // The open run of non-Han characters and its kind; runType is set before any character is
        // appended, so its starting 0 never reaches a token.
        StringBuilder run = new StringBuilder();
        int runType = 0;
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            i += Character.charCount(cp);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                if (run.length() > 0) {
                    tokens.add(new Token(runType, run.toString(), run.toString()));
                    run.setLength(0);
                }
                tokens.add(new Token(Token.PINYIN, ch, SortKeyConverter.getInstance().convert(ch).toUpperCase()));
            } else if (Character.isWhitespace(cp)) {
                if (run.length() > 0) {
                    tokens.add(new Token(runType, run.toString(), run.toString()));
                    run.setLength(0);
                }
            } else {
                // A change of kind closes the run: "ab" followed by a code point at or above 0x250
                // gives a LATIN token "ab" and starts an UNKNOWN run.
                int type = cp < 0x250 ? Token.LATIN : Token.UNKNOWN;
                if (run.length() > 0 && type != runType) {
                    tokens.add(new Token(runType, run.toString(), run.toString()));
                    run.setLength(0);
                }
                runType = type;
                run.append(ch);
            }
        }
        // The run still open when the input ends becomes the last token.
        if (run.length() > 0) {
            tokens.add(new Token(runType, run.toString(), run.toString()));
        }
        return tokens;
    }
}
