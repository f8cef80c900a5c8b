/*
 * Keeps the app's supported locales and the chosen locale. Static initializers fill the lists and
 * the language-keyed map when the class loads. saveSupportLocale maps a requested locale onto a
 * supported one, holds it in sCurrentLocal, and stores it as Gson JSON under "SP_LOCALE" in the
 * "NAME_SP_APP" preferences. Below Android N it also pushes the locale into the context's
 * resources. getSavedLocale reads that JSON back, and getPosition turns a device language code
 * into a list index.
 */
package com.ai.addxbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.belvovia.common.utils.LogUtils;
import com.ai.addx.model.UserConfigBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageUtils {
    public static final java.lang.String TAG = "LanguageUtils";
    public static final ArrayList<Locale> DEVICE_SUPPORT_LANGUAGE_LOCALE = new ArrayList<>();
    public static final ArrayList<Locale> SUPPORT_LANGUAGE_LOCALE = new ArrayList<>();
    public static final HashMap<String, Locale> SUPPORT_LANGUAGE = new HashMap<>();
    public static final ArrayList<String> NODE_UN_SUPPORT = new ArrayList<>();
    public static Locale COMMON_OTHER_LOCAL;
    static {
        // This block must stay above sCurrentLocal and the list-building block, since both read
        // COMMON_OTHER_LOCAL and static initializers run in text order; moving it down would leave
        // them with null.
        COMMON_OTHER_LOCAL = Locale.US;
    }

    /**
     * Held in memory only: it is US until saveSupportLocale runs, and it is not restored from
     * preferences here.
     */
    public static Locale sCurrentLocal = COMMON_OTHER_LOCAL;

    static {
        NODE_UN_SUPPORT.add("UN");
        NODE_UN_SUPPORT.add("EZ");
        NODE_UN_SUPPORT.add("AQ");

        ArrayList<Locale> sdkLocale = getSDKSupportLocales();
        String serverSupported = "";
        if (TextUtils.isEmpty(serverSupported)) {
            SUPPORT_LANGUAGE_LOCALE.addAll(sdkLocale);
        } else {
            SUPPORT_LANGUAGE_LOCALE.addAll(parsePropertiesSuppoprtLocalesByLanguage(sdkLocale));
        }


        // The map is keyed by language alone, so a later locale with the same language would
        // replace an earlier one; the SDK list has no such pair.
        for (Locale locale : SUPPORT_LANGUAGE_LOCALE) {
            SUPPORT_LANGUAGE.put(locale.getLanguage(), locale);
            DEVICE_SUPPORT_LANGUAGE_LOCALE.add(locale);
        }
    }

    /**
     * The order matters to getPosition: the literal codes it checks, cn, ru, es and fi, map to 0,
     * 4, 6 and 8, which are the places of the China, Russian, Spanish and Finnish entries here.
     */
    private static ArrayList<Locale> getSDKSupportLocales() {
        ArrayList<Locale> res = new ArrayList<>();
        res.add(Locale.CHINA);
        res.add(COMMON_OTHER_LOCAL);
        res.add(Locale.JAPAN);
        res.add(Locale.GERMANY);
        res.add(new Locale("ru", "RU"));
        res.add(Locale.FRANCE);
        res.add(new Locale("es", "ES"));
        res.add(Locale.ITALY);
        res.add(new Locale("fi", "FI"));
        res.add(new Locale("iw", "IW"));
        res.add(new Locale("ar", "AR"));
        res.add(new Locale("vi", "VI"));


        return res;
    }

    /**
     * Keeps the input locales whose language equals a split entry, ignoring case, in input order,
     * and inserts COMMON_OTHER_LOCAL at the front when it was not kept.
     */
    private static ArrayList<Locale> parsePropertiesSuppoprtLocalesByLanguage(ArrayList<Locale> localeArrayList) {
        ArrayList<Locale> res = new ArrayList<>();
        String[] split = "".split(":");
        for (Locale locale : localeArrayList) {
            for (String lang : split) {
                if (locale.getLanguage().toLowerCase().equals(lang.toLowerCase())) {
                    res.add(locale);
                }
            }
        }
        if (!res.contains(LanguageUtils.COMMON_OTHER_LOCAL)) {
            res.add(0, LanguageUtils.COMMON_OTHER_LOCAL);
        }
        return res;
    }

    public static Locale getSavedLocale(Context context) {
        SharedPreferences sp = context.getSharedPreferences("NAME_SP_APP", Context.MODE_PRIVATE);
        String info = sp.getString("SP_LOCALE", null);
        Gson gson = new Gson();
        try {
            // A parse failure is printed and null is returned, as happens when nothing was saved.
            return gson.fromJson(info, Locale.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static String getVicooSupportLanguage(){

        Locale savedLocale = getSavedLocale(A4xContext.getInstance().getmContext());
        // For example, a saved ja_JP gives "ja", while no saved locale, or one whose language is
        // not supported, gives COMMON_OTHER_LOCAL's language.
        if (savedLocale != null && SUPPORT_LANGUAGE.containsKey(savedLocale.getLanguage())) {
            return savedLocale.getLanguage().toLowerCase();
        }else {
            return COMMON_OTHER_LOCAL.getLanguage().toLowerCase();
        }
    }

    public static Locale getSupportLocalBySaveLocal() {
        return sCurrentLocal;
    }

    public static boolean isZhCn(Context context) {
        // Only the country is compared, so zh_TW gives false and any locale with country CN gives
        // true.
        return getSupportLocalBySaveLocal().getCountry().equals(Locale.CHINA.getCountry());
    }

    public static boolean isUSLanguage(Context context) {
        // Only the language is compared, so en_GB also counts as US.
        return getSupportLocalBySaveLocal().getLanguage().equals(Locale.US.getLanguage());
    }

    public static void saveSupportLocale(Context context, Locale locale) {

        Locale systemLocal = Locale.getDefault();
        // Example: en_GB is not listed, so the loop picks en_US by language; ko_KR has no match
        // and becomes Locale.getDefault(), which is saved even when it is not supported.
        if (!SUPPORT_LANGUAGE_LOCALE.contains(locale)) {
            // fall back to a supported locale with the same language, else the system locale
            String language = locale.getLanguage();
            for (Locale itemLocale : SUPPORT_LANGUAGE_LOCALE) {
                if (itemLocale.getLanguage().equalsIgnoreCase(language)) {
                    locale = itemLocale;
                    break;
                }
            }
            if (!SUPPORT_LANGUAGE_LOCALE.contains(locale)) {
                locale = systemLocal;
            }
        }
        LogUtils.d(TAG, "saveSupportLocale " + locale);
        // The in-memory value is set before the preference write, which apply finishes
        // asynchronously.
        sCurrentLocal = locale;
        SharedPreferences sp = context.getSharedPreferences("NAME_SP_APP", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String localeStr = gson.toJson(locale);
        sp.edit().putString("SP_LOCALE", localeStr).apply();

        // From N on, nothing is applied to resources here; updateLocaleForN returns a context that
        // carries the locale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            updateLocaleBelowN(context, locale);
        }
    }


    public static Context updateLocaleForN(Context context, Locale locale) {
        LogUtils.d(TAG, "updateLocaleForN  " + locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        // Callers must use the returned context to see the locale.
        return context.createConfigurationContext(configuration);
    }

    public static void updateLocaleBelowN(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        Resources resources = context.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static int getPosition(UserConfigBean userConfigBean) {
        String language = userConfigBean.getDeviceLanguage();
        return getPosition(language);
    }

    public static int getPosition(String language) {
        // A code that matches none of the checks gives 1, the same as the English branch.
        int position = 1;
        if ("cn".equalsIgnoreCase(language)) {
            position = 0;
        } else if (UserConfigBean.LANGUAGE_EN.equalsIgnoreCase(language)) {
            position = 1;
        } else if (UserConfigBean.LANGUAGE_JA.equalsIgnoreCase(language)) {
            position = 2;
        } else if (UserConfigBean.LANGUAGE_DE.equalsIgnoreCase(language)) {
            position = 3;
        } else if ("ru".equalsIgnoreCase(language)) {
            position = 4;
        } else if (UserConfigBean.LANGUAGE_FR.equalsIgnoreCase(language)) {
            position = 5;
        } else if ("es".equalsIgnoreCase(language)) {
            position = 6;
        } else if (UserConfigBean.LANGUAGE_IT.equalsIgnoreCase(language)) {
            position = 7;
        } else if ("fi".equalsIgnoreCase(language)) {
            position = 8;
        }
        return position;

    }

}
