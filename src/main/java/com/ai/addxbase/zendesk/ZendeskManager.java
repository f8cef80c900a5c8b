package com.ai.addxbase.zendesk;

import android.app.Activity;
import android.net.Uri;

import com.ai.addx.model.ZenDeskConfig;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.WebViewActivity;
import com.ai.addxbase.A4xContext;
import com.belvovia.common.utils.LogUtils;

import zendesk.core.AnonymousIdentity;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;

/** Starts the help-desk SDK for the signed-in user (or anonymously). */
public final class ZendeskManager {
    private static final String TAG = "ZendeskManager";
    private static final ZendeskManager INSTANCE = new ZendeskManager();

    private ZendeskManager() {
    }

    public static ZendeskManager getInstance() {
        return INSTANCE;
    }

    /** Does nothing when help-desk support is switched off for this app. */
    public void initZendeskSdk(ZenDeskConfig config) {
        if (!A4xContext.getInstance().isZendeskSDKEnable()) {
            LogUtils.d(TAG, "zendesk sdk disabled");
            return;
        }
        Zendesk.INSTANCE.init(A4xContext.getInstance().getmContext(), config.getUrl(), config.getAppId(), config.getClientId());
        Zendesk.INSTANCE.setIdentity(config.isAnonymous() ? new AnonymousIdentity() : new JwtIdentity(config.getToken()));
        Support.INSTANCE.init(Zendesk.INSTANCE);
    }

    // ---- interim (owned by help): the help center's pages in the app's web view ----

    /** Help topics the app links to, found by their words in the help center. */
    public enum Article {
        ALEXA_MAIN_DIALOG("alexa");

        final String query;

        Article(String query) {
            this.query = query;
        }
    }

    /** Opens the help center's articles on the topic. */
    public void showArticles(Activity activity, Article article) {
        WebViewActivity.start(activity, helpCenter(activity) + "/hc/search?query=" + Uri.encode(article.query), "");
    }

    /** Opens the help center's start page. */
    public void showHelpCenter(Activity activity) {
        WebViewActivity.start(activity, helpCenter(activity) + "/hc", "");
    }

    private static String helpCenter(Activity activity) {
        String url = SharePreManager.getInstance(activity).getZendeskUrl();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
