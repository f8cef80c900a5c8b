/*
 * Builds the privacy-policy and terms-of-use URLs. A full URL from an optional string resource,
 * looked up by name at runtime, takes priority. Otherwise a template is filled with the H5 base
 * URL, a tenant path segment and a language code.
 */
package com.ai.guard.vicohome.utils;

import com.belvovia.common.utils.LogUtils;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.LanguageUtils;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;

import java.util.Locale;

public class AppUrlManager {
    /**
     * Eager singleton with a private constructor, so getInstance is the only access.
     */
    private static AppUrlManager INSTANCE = new AppUrlManager();

    private static String TAG = "AppUrlManager";

    private AppUrlManager() {
    }

    public static AppUrlManager getInstance() {
        return INSTANCE;
    }

    private String getH5BaseUrl() {
        return MyApp.getInstance().getString(R.string.url_h5_base);
    }

    public String getPrivacyPolicy() {
        String url;
        // getIdentifier returns 0 when no string with this name exists in the package, and then
        // the template branch runs.
        int res = MyApp.getInstance().getResources().getIdentifier("app_internal_urls_privacy_policy", "string", MyApp.getInstance().getPackageName());
        if (res != 0) {
            url = MyApp.getInstance().getString(res);
        } else {
            // For example, tenant "rscamera" with a saved Chinese locale fills the template with
            // (base, "rockhome", "cn").
            url = MyApp.getInstance().getString(R.string.url_privacy_policy, getH5BaseUrl(), getUrlPathByTentId(), getLanguage());
        }

        LogUtils.d(TAG, "getPrivacyPolicy : " + url);
        return url;
    }

    public String getTermsOfUse() {
        String url;
        int res = MyApp.getInstance().getResources().getIdentifier("app_internal_urls_term_of_user", "string", MyApp.getInstance().getPackageName());
        if (res != 0) {
            url = MyApp.getInstance().getString(res);
        } else {
            url = MyApp.getInstance().getString(R.string.url_terms_of_use, getH5BaseUrl(), getUrlPathByTentId(), getLanguage());
        }
        LogUtils.d(TAG, "getTermsOfUse : " + url);
        return url;
    }

    private String getUrlPathByTentId() {
        String tenantId = A4xContext.getInstance().getmTenantId();

        // Only these two tenants are renamed; any other tenant id, including null, is passed
        // through unchanged.
        if ("rscamera".equals(tenantId)) {
            return "rockhome";
        } else if ("itroncam".equals(tenantId)) {
            return "itron";
        } else {
            return tenantId;
        }
    }

    private String getLanguage() {
        String language;

        Locale savedLocale = LanguageUtils.getSavedLocale(MyApp.getInstance());
        // With no saved locale the code falls back to "en".
        if (savedLocale == null) {
            language = Locale.US.getLanguage().toLowerCase();
        } else {
            // Only the language part is compared, so any Chinese locale, whatever its country,
            // maps to "cn".
            if (savedLocale.getLanguage().equals(Locale.CHINA.getLanguage())) {
                language = "cn";
            } else if (savedLocale.getLanguage().equals("iw")) {
                language = "he";//Hebrew 专用处理
            } else {
                language = savedLocale.getLanguage().toLowerCase();
            }
        }
        return language;
    }
}
