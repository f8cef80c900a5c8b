package com.ai.addxbase.zendesk;

import com.ai.addx.model.ZenDeskConfig;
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

    /** Help-centre articles the app links to. */
    public enum Article {
        ALEXA_SWITCH_ENCODE
    }

    /** Opens a help-centre article (on the help desk's site) in the app's web page screen. */
    public void showArticles(android.content.Context context, Article article) {
        String url = com.ai.addxbase.helper.SharePreManager.getInstance(context).getZendeskUrl();
        com.ai.addxbase.mvvm.WebViewActivity.start(context,
                (url.endsWith("/") ? url : url + "/") + "hc/articles/" + article.name().toLowerCase(java.util.Locale.ROOT), "");
    }

    /** Opens the help-centre article with this id (the familiar-vehicles page links one). */
    public void showArticles(android.content.Context context, long articleId) {
        String url = com.ai.addxbase.helper.SharePreManager.getInstance(context).getZendeskUrl();
        com.ai.addxbase.mvvm.WebViewActivity.start(context, (url.endsWith("/") ? url : url + "/") + "hc/articles/" + articleId, "");
    }
}
