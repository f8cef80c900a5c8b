/*
 * ReplacementTransformationMethod shows, for each displayed char, the char at the same index of
 * getReplacement. Here the tables span every char value, so nothing stays visible.
 */
package com.ai.a4xstandarddesign;

import android.text.method.ReplacementTransformationMethod;

/** Hides a password as large dots, one per character (no last-character preview). */
public class PasswordTransformationMethod extends ReplacementTransformationMethod {
    private static final char DOT = '\u25CF';

    @Override
    protected char[] getOriginal() {
        return ORIGINAL;
    }

    @Override
    protected char[] getReplacement() {
        return REPLACEMENT;
    }

    private static final char[] ORIGINAL;
    private static final char[] REPLACEMENT;

    static {
        ORIGINAL = new char[Character.MAX_VALUE + 1];
        REPLACEMENT = new char[Character.MAX_VALUE + 1];
        // The index is an int with <= because a char counter would wrap at MAX_VALUE and never
        // end. Each table holds 65536 entries.
        for (int i = 0; i <= Character.MAX_VALUE; i++) {
            ORIGINAL[i] = (char) i;
            REPLACEMENT[i] = DOT;
        }
    }
}
