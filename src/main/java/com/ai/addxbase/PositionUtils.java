package com.ai.addxbase;

import com.ai.addx.model.UserConfigBean;

/**
 * Index of a device language in the language list (R.array.device_language, same order as
 * LANGUAGES); an unknown language is English.
 */
public final class PositionUtils {
    public static final String[] LANGUAGES = {
            UserConfigBean.LANGUAGE_EN, UserConfigBean.LANGUAGE_JA, UserConfigBean.LANGUAGE_DE,
            UserConfigBean.LANGUAGE_FR, UserConfigBean.LANGUAGE_IT};

    private PositionUtils() {
    }

    public static int getPosition(String language) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equalsIgnoreCase(language)) {
                return i;
            }
        }
        return 0;
    }
}
