package com.ai.addxbase.zendesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ai.addx.model.ZenDeskConfig;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.WebViewActivity;
import com.ai.feedbackui.ui.CustomHelperCenterActivity;
import com.belvovia.common.utils.LogUtils;

import java.util.Locale;

import zendesk.core.AnonymousIdentity;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;

/** Starts the help-desk SDK for the signed-in user (or anonymously) and opens its help pages. */
public final class ZendeskManager {
    private static final String TAG = "ZendeskManager";
    private static final ZendeskManager INSTANCE = new ZendeskManager();

    /** Help-centre articles the app links to; each is the help centre's article of its name. */
    public enum Article {
        CONNECT_WIFI_DETAIL, ALEXA_MAIN_DIALOG, ALEXA_NO_DEVICES, ALEXA_SWITCH_ENCODE
    }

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

    /** The help centre (the app's own screen of it, without the SDK's contact button). */
    public void showHelpCenter(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, CustomHelperCenterActivity.class));
    }

    public void showArticles(Context context, Article article) {
        showArticle(context, article.name().toLowerCase(Locale.ROOT));
    }

    public void showArticles(Context context, long articleId) {
        showArticle(context, String.valueOf(articleId));
    }

    /** Opens the help centre's article in the app's web page screen. */
    private static void showArticle(Context context, String article) {
        String url = SharePreManager.getInstance(context).getZendeskUrl();
        WebViewActivity.start(context, (url.endsWith("/") ? url : url + "/") + "hc/articles/" + article, "");
    }
}
