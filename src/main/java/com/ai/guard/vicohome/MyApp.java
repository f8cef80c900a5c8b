/*
 * Serves as the Application class. onCreate stores this instance, then initApp hands startup to
 * AddxInternalApp.install. After that, A4xContext is initialized with the base URL, build env,
 * flavor, language, country and user token. getInstance falls back to AddxInternalApp's reference
 * while the static field is unset. Font scale is pinned to 1, and the saved language is reapplied
 * on configuration changes.
 */
package com.ai.guard.vicohome;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.multidex.MultiDexApplication;

import com.belvovia.common.utils.AddxThreadPools;
import com.belvovia.common.utils.NetStateChangeHelper;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.AddxNode;
import com.ai.addxbase.LanguageUtils;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.utils.NodeUtils;

public class MyApp extends MultiDexApplication {
    public final String TAG = "MyApp";

    /**
     * Static so that code without a Context can reach the Application through getInstance.
     */
    private static volatile Application INSTANCE;

    public static Application getInstance() {
        if (INSTANCE == null) {
            return AddxInternalApp.getInstance().getInternalRealApp();
        }
        return INSTANCE;
    }

    /**
     * setmContext runs first because install reads A4xContext's build env. The token stays an
     * empty string when no user is stored.
     */
    public void initApp() {
        A4xContext.getInstance().setmContext(INSTANCE);
        AddxInternalApp.getInstance().install(this);
        String token = "";
        if (AccountManager.getInstance().getUser() != null) {
            token = AccountManager.getInstance().getUser().getToken().getToken();
        }
        A4xContext.getInstance().initInternal(INSTANCE, NodeUtils.getBaseUrl(INSTANCE),
                A4xContext.BuildEnv.parseEnv(BuildConfig.buildEnv),
                BuildConfig.FLAVOR, LanguageUtils.getVicooSupportLanguage(), AddxNode.getCurrentLocale(INSTANCE).getCountry(),
                token, true, null);
    }

    @Override
    public void onCreate() {
        // Set before initApp, so everything startup calls through getInstance gets this object;
        // all of it runs before super.onCreate.
        INSTANCE = this;
        initApp();
        initCountly();
        super.onCreate();


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NetStateChangeHelper.getInstance().unregisterReceiver(this);
    }

    //关闭字体大小
    @Override
    public Resources getResources() {
        // Pins fontScale to 1 on every resource access, so the system font-size setting does not
        // resize text. updateConfiguration runs only when the scale differs.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved locale after each configuration change, since the new system
        // configuration would otherwise replace it.
        AddxInternalApp.getInstance().onLanguageChanged();
    }

    private void initGreenDao() {
        AddxThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    private void initCanary() {
        if (AppUtils.isAppDebug()) {
            AppUtils.isMainProcess(this);
        }
    }

    private void initCountly() {
    }
}
