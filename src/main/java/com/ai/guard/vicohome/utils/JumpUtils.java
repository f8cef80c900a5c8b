package com.ai.guard.vicohome.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ai.addx.model.LocationBean;
import com.ai.addxbase.mvvm.LocationActivity;
import com.ai.addxbase.mvvm.WebViewActivity;
import com.ai.addxbase.permission.PermissionNavigator;
import com.ai.guard.vicohome.MyApp;
import com.belvovia.common.Const;
import com.ai.guard.vicohome.modules.HomeActivity;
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

    /**
     * Back to the home screen on the given tab: the screens above an open home screen are closed
     * and it is returned; without one it is started (on that tab) and null is returned.
     */
    public static HomeActivity toMainWithoutRecreate(int index) {
        Activity top = Utils.getTopActivity();
        HomeActivity home = null;
        for (Activity a : Utils.snapshot()) {
            if (a instanceof HomeActivity && !a.isFinishing()) {
                home = (HomeActivity) a;
            }
        }
        if (home != null) {
            Utils.finishActivityExcept(HomeActivity.class);
            home.selectFragmentPage(index);
            return home;
        }
        Intent intent = new Intent(top != null ? top : MyApp.getInstance(), HomeActivity.class);
        intent.putExtra("STATE_CHECK_INDEX", index);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        (top != null ? top : MyApp.getInstance()).startActivity(intent);
        return null;
    }

    // ---- home area ----

    /** The app's notification settings in the system, for result 1002. */
    public static void toSystemNotificationSettingForResult(Activity activity) {
        PermissionNavigator.toSystemNotificationSettingForResult(activity);
    }

    /**
     * The location screen, for result 1000: flag 3 makes a new location, 2 edits the given one;
     * the register flow and whether it is the list's last location are handed on.
     */
    public static void toLocationActivityForResult(Context context, int flag, LocationBean bean,
                                                   boolean isRegisterFlow, boolean isLastPosition) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra(Const.Extra.LOCATION_ACTIVITY_FLAG, flag);
        intent.putExtra(Const.Extra.LOCATION_BEAN, bean);
        intent.putExtra("EXTRA_IS_FLOW_REGISTER", isRegisterFlow);
        intent.putExtra("IS_LAST_POSITION", isLastPosition);
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    /** A web page in the app's web screen, with its title (pay: the privacy policy). */
    public static void toWebViewActivity(Context context, String title, String url) {
        com.ai.addxbase.mvvm.WebViewActivity.start(context, url, title);
    }
}
