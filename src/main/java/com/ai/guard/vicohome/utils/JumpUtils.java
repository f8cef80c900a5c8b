package com.ai.guard.vicohome.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ai.guard.vicohome.modules.mine.account.LoginAndRegisterActivity;

/** Opens the app's screens from places that are not themselves screens. */
public final class JumpUtils {

    private JumpUtils() {
    }

    /** The sign-in/sign-up screen. */
    public static void toLoginAndRegisterActivity(Context context) {
        Intent intent = new Intent(context, LoginAndRegisterActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A web page in the app's web screen, with its title (pay: the privacy policy). */
    public static void toWebViewActivity(Context context, String title, String url) {
        com.ai.addxbase.mvvm.WebViewActivity.start(context, url, title);
    }
}
