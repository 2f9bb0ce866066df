/*
 * Produces sort keys and first letters for text based on the device language, converting Han
 * characters to pinyin through HanziToPinyin. Callers get the lazily created singleton from
 * getIntance and call getSortKey or getFirstLetter. Both methods pass the language captured at
 * construction to get, which picks a helper. Pinyin helpers are cached in a map guarded by the
 * synchronized get; any other language shares one base helper that returns the first character.
 */
package com.nl.launcher.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class WordLocaleUtils {
    
    /**
     * Helpers keyed by lowercase language code; only pinyin helpers are ever stored, so other
     * languages repeat the check in get on every call.
     */
    private final HashMap<String, WordLocaleUtilsBase> mUtils = new HashMap<String, WordLocaleUtilsBase>();
    
    private final WordLocaleUtilsBase mBase = new WordLocaleUtilsBase();
    
    private static final String CHINESE_LANGUAGE = Locale.CHINESE.getLanguage().toLowerCase();
    
    /**
     * Inner helper that turns text into space-separated pinyin and falls back to the base
     * first-character behaviour when HanziToPinyin yields no tokens.
     */
    private final class ChineseWordUtils extends WordLocaleUtilsBase {

        @Override
        public final String getSortKey(String str) {
            String key = "";
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(str);
            if (tokens.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                // Each token contributes its target when of type 2 and its raw source otherwise,
                // joined by single spaces: a type 2 token with target "x" followed by another with
                // source "Ab" gives "x Ab".
                for (HanziToPinyin.Token token : tokens) {
                    // Type 2 tokens carry a pinyin target
                    if (2 == token.type) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(' ');
                        }
                        stringBuilder.append(token.target);
                    } else {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(' ');
                        }
                        stringBuilder.append(token.source);
                    }
                }
                key = stringBuilder.toString();
            } else {
                key = super.getSortKey(str);
            }

            return key;
        }

        @Override
        public final String getFirstLetter(String str) {
            String key = "";
            // Null or empty input returns "" here, because the substring below would fail on it.
            if (TextUtils.isEmpty(str)) {
                return key;
            }
            // Only the first UTF-16 char is converted, and the key is the lowercased first
            // character of its joined pinyin or source text.
            String fal = str.substring(0, 1);
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(fal);
            if (tokens.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (HanziToPinyin.Token token : tokens) {
                    if (2 == token.type) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(' ');
                        }
                        stringBuilder.append(token.target);
                    } else {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(' ');
                        }
                        stringBuilder.append(token.source);
                    }
                }
                String s = stringBuilder.toString();
                key = s.substring(0, 1).toLowerCase();
            } else {
                // No tokens: the key falls back to the first character of the whole string, not
                // lowercased.
                key = super.getSortKey(str);
            }
            return key;
        }
    }
    
    public class WordLocaleUtilsBase {
        public String getSortKey(String str) {
            String key = "";
            if (str != null && str.length() > 0) {
                key = str.substring(0, 1);
            }
            return key;
        }
        
        public String getFirstLetter(String str) {
            String key = "";
            if (str != null && str.length() > 0) {
                key = str.substring(0, 1);
            }
            return key;
        }
    }
    
    /**
     * Set once in the constructor, so a later change of the default locale does not reach the
     * singleton.
     */
    private String mLanguage;
    
    private WordLocaleUtils() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        mLanguage = language;
    }
    
    public final String getSortKey(String str) {
        return get(mLanguage).getSortKey(str);
    }
    
    public final String getFirstLetter(String str){
        return get(mLanguage).getFirstLetter(str);
    }
    
    private synchronized WordLocaleUtilsBase get(String language) {
        WordLocaleUtilsBase utils = mUtils.get(language);
        if (utils == null) {
            // Chinese, or any language whose default-charset byte count equals its char count,
            // gets a pinyin helper, which is cached for later calls.
            if (CHINESE_LANGUAGE.equals(language) || (language.getBytes().length == language.length())) {
                utils = new ChineseWordUtils();
                mUtils.put(language, utils);
            }
        }
        return utils == null ? mBase : utils;
    }

    private static WordLocaleUtils sSingleton;

    /**
     * Lazy singleton, synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized WordLocaleUtils getIntance() {
        if (sSingleton == null) {
            sSingleton = new WordLocaleUtils();
        }
        return sSingleton;
    }
}
