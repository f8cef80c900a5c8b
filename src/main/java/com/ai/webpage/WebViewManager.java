package com.ai.webpage;

import android.content.Context;

import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.WebViewActivity;

import java.util.Locale;

/** Opens the app's help pages (help-centre articles) by topic. */
public final class WebViewManager {
    private static final WebViewManager INSTANCE = new WebViewManager();

    /** Topics with a help page; each is the help centre's article of its name. */
    public enum Article {
        GOOGLE_NO_BIND, ALEXA_NO_BIND, GOOGLE_NO_DEVICES, ALEXA_NO_DEVICES, RINGTONE_SETTING
    }

    private WebViewManager() {
    }

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    /** Opens the topic's article in the app's web page screen. */
    public void showArticles(Context context, Article article) {
        String url = SharePreManager.getInstance(context).getZendeskUrl();
        WebViewActivity.start(context,
                (url.endsWith("/") ? url : url + "/") + "hc/articles/" + article.name().toLowerCase(Locale.ROOT), "");
    }
}
