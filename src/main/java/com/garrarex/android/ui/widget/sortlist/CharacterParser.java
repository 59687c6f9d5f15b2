package com.garrarex.android.ui.widget.sortlist;

import android.icu.text.Transliterator;

/**
 * Turns Chinese text into pinyin, e.g. for showing place names outside Chinese locales.
 */
public class CharacterParser {

    private static CharacterParser instance;

    /**
     * Han-Latin gives pinyin with tone marks, which Latin-ASCII then strips. android.icu needs API
     * level 24.
     */
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    /**
     * synchronized so that two threads do not build two transliterators.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * Spells each space-separated word as one pinyin word with a capital first letter:
     * "广东 广州" becomes "Guangdong Guangzhou".
     */
    public String getSpellingWithFirstCap(String text) {
        StringBuilder result = new StringBuilder();
        // Repeated spaces give empty words, which add a space but no letters. Trailing spaces are
        // dropped by split.
        for (String word : text.split(" ")) {
            // The transliterator separates the syllables of one word with spaces.
            String spelling = transliterator.transliterate(word).replace(" ", "");
            if (result.length() > 0) {
                result.append(' ');
            }
            if (spelling.length() > 0) {
                result.append(Character.toUpperCase(spelling.charAt(0))).append(spelling.substring(1));
            }
        }
        return result.toString();
    }
}
