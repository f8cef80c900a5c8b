package com.belvovia.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/** Locale of the device, independent of the locale the app has applied to its own resources. */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static Locale getSystemLocale(Context context) {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        if (!locales.isEmpty()) {
            return locales.get(0);
        }
        return Locale.getDefault();
    }
}
