package com.belvovia.common.utils;

import java.nio.charset.Charset;

/** First letter of the pinyin of a Chinese string (GB2312 code ranges of the first character). */
public final class PinyinUtils {
    private static final int[] BOUNDS = {
            45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
            50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
    private static final char[] LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
            'S', 'T', 'W', 'X', 'Y', 'Z'};

    private PinyinUtils() {
    }

    /** "北京" gives "b"; a string that starts with no Chinese character gives its first character. */
    public static String getPinyinFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        char c = text.charAt(0);
        if (c < 0x4e00 || c > 0x9fa5) {
            return String.valueOf(c);
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            if (bytes.length < 2) {
                return String.valueOf(c);
            }
            int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
            for (int i = 0; i < LETTERS.length; i++) {
                if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                    return String.valueOf(Character.toLowerCase(LETTERS[i]));
                }
            }
        } catch (RuntimeException ignored) {
            // no GB2312 charset on this runtime
        }
        return String.valueOf(c);
    }
}
