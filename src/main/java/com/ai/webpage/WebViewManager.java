package com.ai.webpage;

import android.content.Context;

/** Opens the app's help pages (help-centre articles) by topic. */
public final class WebViewManager {
    private static final WebViewManager INSTANCE = new WebViewManager();

    /** Topics with a help page. */
    public enum Article {
        RINGTONE_SETTING
    }

    private WebViewManager() {
    }

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public void showArticles(Context context, Article article) {
        String url = com.ai.addxbase.helper.SharePreManager.getInstance(context).getZendeskUrl();
        com.ai.addxbase.mvvm.WebViewActivity.start(context,
                (url.endsWith("/") ? url : url + "/") + "hc/articles/" + article.name().toLowerCase(java.util.Locale.ROOT), "");
    }
}
