package com.ai.addxbase;

import com.ai.addx.model.UserConfigBean;

/**
 * Index of a device language in the language list (R.array.device_language, same order as
 * LANGUAGES): LanguageUtils' order; an unknown language is English.
 */
public final class PositionUtils {
    public static final String[] LANGUAGES = {
            "cn", UserConfigBean.LANGUAGE_EN, UserConfigBean.LANGUAGE_JA, UserConfigBean.LANGUAGE_DE, "ru",
            UserConfigBean.LANGUAGE_FR, "es", UserConfigBean.LANGUAGE_IT, "fi"};

    private PositionUtils() {
    }

    public static int getPosition(String language) {
        return LanguageUtils.getPosition(language);
    }
}
