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
        ORIGINAL = new char[95];
        REPLACEMENT = new char[95];
        for (int i = 0; i < 95; i++) {
            ORIGINAL[i] = (char) (32 + i);
            REPLACEMENT[i] = DOT;
        }
    }
}
