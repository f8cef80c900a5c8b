/*
 * Holds null-tolerant string tests and transforms, plus builders that style the first occurrence
 * of a target string inside a text as a SpannableString. getSingleSpan and getSingleSpanClick both
 * end in adapterSpanString. It finds the target, adds a ClickableSpan when a listener is given,
 * and then adds a ForegroundColorSpan over the same range. getColorTypefaceSpan pairs the colour
 * with the private TypefaceSpan instead. A null or absent target leaves the text unstyled instead
 * of failing.
 */
package com.belvovia.common.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.view.View;

import java.text.Normalizer;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** String checks and the span builders the screens use. */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Takes any CharSequence, so spans and builders can be passed too. A string of only spaces,
     * such as " ", is not empty here.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True for null or only whitespace. */
    public static boolean isSpace(String s) {
        if (s == null) {
            return true;
        }
        // The loop stops at the first non-whitespace character, and an empty string gives true
        // because the loop never runs.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTrimEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** "hello big world" gives "Hello Big World". */
    public static String upperAllWords(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        // start begins true so the first character is upper-cased. It stays true across runs of
        // whitespace, and other letters are left as they are: "hELLO" gives "HELLO".
        boolean start = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /** Letters without their accents: "Åland" gives "Aland". */
    public static String replaceUnicode(String s) {
        if (s == null) {
            return null;
        }
        // NFD splits an accented letter into a base letter plus combining marks, and \p{M} removes
        // those marks. A letter with no decomposition, such as "ø", stays unchanged.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** Drops the trailing separator of a list built with appends: "a,b," gives "a,b". */
    public static String getSubString(StringBuffer buffer) {
        if (buffer == null || buffer.length() == 0) {
            return "";
        }
        // Exactly one character is dropped, whatever it is: "abc" gives "ab", and a two-character
        // separator keeps its first character.
        return buffer.substring(0, buffer.length() - 1);
    }

    /** Union of two separator-joined lists, without duplicates, in first-seen order. */
    public static String getUnion(String first, String second, String separator) {
        // The LinkedHashSet keeps first-seen order and drops repeats. For example, "a,b" and "b,c"
        // with "," give "a,b,c".
        Set<String> items = new LinkedHashSet<>();
        for (String list : new String[]{first, second}) {
            if (list == null || list.isEmpty()) {
                continue;
            }
            // Pattern.quote makes the separator literal, so "|" or "." are not read as regex.
            // Empty pieces, such as those from "a,,b", are skipped below.
            for (String item : list.split(java.util.regex.Pattern.quote(separator))) {
                if (!item.isEmpty()) {
                    items.add(item);
                }
            }
        }
        return String.join(separator, items);
    }

    /** text with the first occurrence of target in color. */
    public static SpannableString getSingleSpan(String text, String target, int color) {
        return getSingleSpan(text, target, color, null);
    }

    /** text with the first occurrence of target in color, clickable when listener is given. */
    public static SpannableString getSingleSpan(String text, String target, int color, View.OnClickListener listener) {
        SpannableString span = new SpannableString(text);
        adapterSpanString(span, text, target, color, listener);
        return span;
    }

    /**
     * Behaves the same as the four-argument getSingleSpan.
     */
    public static SpannableString getSingleSpanClick(String text, String target, int color, View.OnClickListener listener) {
        return getSingleSpan(text, target, color, listener);
    }

    /** text with target in color and typeface. */
    public static SpannableString getColorTypefaceSpan(String text, String target, int color, Typeface typeface) {
        SpannableString span = new SpannableString(text);
        // indexOf finds only the first occurrence. A null target or a target that is not found
        // gives -1, and then no span is set.
        int start = target == null ? -1 : text.indexOf(target);
        if (start >= 0) {
            int end = start + target.length();
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new TypefaceSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Colours (and with a listener, makes clickable) the first occurrence of target in span. */
    public static void adapterSpanString(SpannableString span, String text, String target, int color, View.OnClickListener listener) {
        int start = target == null ? -1 : text.indexOf(target);
        if (start < 0) {
            return;
        }
        int end = start + target.length();
        // Clicks reach this span only when the TextView it is shown in has a LinkMovementMethod
        // set.
        if (listener != null) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overrides the default link colour and underline, so clickable text looks
                    // like the coloured text in the non-click case.
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // This span is added in both cases, so the colour is applied even when no listener is
        // given and no ClickableSpan exists.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * Extends MetricAffectingSpan so that the typeface is applied both when text is measured and
     * when it is drawn, which keeps widths and line breaks in step with the changed font.
     */
    private static final class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
