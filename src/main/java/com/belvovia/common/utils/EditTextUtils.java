/*
 * Sets input rules for text: an emoji-blocking InputFilter placed after a field's existing
 * filters, and a plain length cap for strings.
 */
package com.belvovia.common.utils;

import android.text.InputFilter;
import android.widget.EditText;

/** Input rules for text fields. */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    /** Adds a filter that drops emoji (and other surrogate or symbol characters) as they are typed. */
    public static void disableEmoji(EditText editText) {
        if (editText == null) {
            return;
        }
        // Returning null accepts the typed text unchanged, so a builder is only created at the
        // first rejected character and seeded with what came before it. Example: "ab", a surrogate
        // pair, then "c" gives "abc".
        InputFilter noEmoji = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                int type = Character.getType(c);
                // Checked one char at a time. Characters outside the Basic Multilingual Plane
                // arrive as surrogate halves, and the OTHER_SYMBOL category removes symbols inside
                // that plane too.
                boolean emoji = type == Character.SURROGATE || type == Character.OTHER_SYMBOL;
                if (emoji) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(c);
                }
            }
            return kept;
        };
        InputFilter[] old = editText.getFilters();
        // Appending keeps every existing filter, such as a length limit, in force ahead of this
        // one.
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = noEmoji;
        editText.setFilters(filters);
    }

    /** The text cut to at most maxLength characters. */
    public static String handleText(String text, int maxLength) {
        // Null comes back as null. A negative maxLength with non-empty text reaches substring and
        // throws.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }
}
