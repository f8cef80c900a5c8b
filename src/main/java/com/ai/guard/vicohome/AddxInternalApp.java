/*
 * Performs the app's startup work. MyApp calls install, which stores the Application and starts
 * debug and console logging. It then wipes the saved base URL and account data if the build
 * environment differs from the one saved on the previous launch. Finally it runs the main-process
 * setup: language, push listener, image cache, network receivers, downloader and crash reporting.
 * The class is a lazily created singleton, and onLanguageChanged reapplies the saved locale to the
 * resources whenever MyApp sees a configuration change.
 */
package com.ai.guard.vicohome;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import com.belvovia.common.utils.LocalDebugLog;
import com.belvovia.common.utils.LocaleUtil;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.NetStateChangeHelper;
import com.belvovia.common.utils.SPUtils;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.AddxNode;
import com.ai.addxbase.DirManager;
import com.ai.addxbase.LanguageUtils;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.util.BuildEnvUtils;
import com.ai.addxnet.NetSharePreManager;
import com.ai.guard.vicohome.notification.RegisterPushService;
import com.ai.guard.vicohome.receiver.NetworkMonitorReceiver;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.utils.NodeUtils;
import com.ai.guard.vicohome.utils.TestSettingsUtil;
import com.ai.guard.vicohome.utils.Utils;
import com.blankj.rxbus.RxBus;
import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class AddxInternalApp {
    public final String TAG = "AddxInternalApp";
    private Application INSTANCE;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AddxInternalApp addxInternalApp;
    public static HashMap<String, String> sBatteryLevel = new HashMap<>();
    private static boolean sShouldShowTransferDialog = false;

    /**
     * INSTANCE starts as MyApp's Application; install later replaces it with the Application it is
     * given.
     */
    private AddxInternalApp() {
        INSTANCE = MyApp.getInstance();
    }

    /**
     * The unsynchronized check keeps later calls lock-free. The second check inside the lock stops
     * two threads that both saw null from each creating an instance.
     */
    public static AddxInternalApp getInstance() {
        if (addxInternalApp == null) {
            synchronized (AddxInternalApp.class) {
                if (addxInternalApp == null) {
                    addxInternalApp = new AddxInternalApp();
                }
            }
        }
        return addxInternalApp;
    }

    public Application getInternalRealApp() {
        return MyApp.getInstance();
    }

    /**
     * Logging is configured first so the later steps log through a set-up LogUtils. The env check
     * runs before MyApp reads the base URL and user after install, so those values already reflect
     * any reset.
     */
    public void install(Application application) {
        INSTANCE = application;
        LocalDebugLog.install(application);
        initLogUtils(A4xContext.getInstance().getBuildEnv());
        clearCacheIfEnvChanged();
        // Set true on every install; getShouldShowTransfer still needs its locale and package
        // checks to pass.
        setShouldShowTransfer(true);
        init();
        LogUtils.d(TAG, "onCreateAddxVideoContext====" + AccountManager.getInstance().getUserId() + "====" + LanguageUtils.getVicooSupportLanguage() + "====" + AddxNode.getCurrentLocale(INSTANCE).getCountry());
        RegisterPushService.resetBadgeNum(INSTANCE);
    }

    /**
     * True only when the flag is set, isChinaLocale returns true and the package name starts with
     * the fixed prefix; for example, a set flag with any other package name still gives false.
     */
    public static boolean getShouldShowTransfer() {
        return sShouldShowTransferDialog && NodeUtils.isChinaLocale(MyApp.getInstance()) && MyApp.getInstance().getPackageName().startsWith("com.ai.addx.vicoo");
    }

    public static void setShouldShowTransfer(boolean shouldShowTransfer) {
        sShouldShowTransferDialog = shouldShowTransfer;
    }

    /**
     * Writes the saved supported locale into the shared Configuration and applies it with
     * updateConfiguration, so resources resolve in the app's chosen language and not the system's.
     */
    public void onLanguageChanged() {
        Configuration configuration = MyApp.getInstance().getResources().getConfiguration();
        DisplayMetrics dm = MyApp.getInstance().getResources().getDisplayMetrics();
        configuration.locale = LanguageUtils.getSupportLocalBySaveLocal();
        MyApp.getInstance().getResources().updateConfiguration(configuration, dm);
    }

    /**
     * Reads the env saved under "build_env" on the last launch, then saves the current one. On
     * first launch the old value is null, so nothing is cleared. Values differing only in case
     * count as unchanged. Only a real switch from one env to another resets the base URL and the
     * account.
     */
    private void clearCacheIfEnvChanged() {
        String newBuildEnv = BuildEnvUtils.getInstance().getEnv();
        String oldBuildEnv = SPUtils.getInstance(INSTANCE).getString("build_env", null);
        SPUtils.getInstance(INSTANCE).put("build_env", newBuildEnv);
        if (oldBuildEnv != null && !newBuildEnv.equalsIgnoreCase(oldBuildEnv)) {
            LogUtils.e(TAG, "build env has changed ,clear cache");
            NetSharePreManager.getInstance(INSTANCE).setBaseUrl(null);
            AccountManager.getInstance().clearInfo();
        }
    }

    private void init() {
        // In secondary processes none of the setup below runs, so receivers, Fresco and Bugsnag
        // start only in the main process.
        if (!AppUtils.isMainProcess(INSTANCE)) {
            return;
        }
        Utils.init(INSTANCE);
        // Runs before onLanguageChanged below, so a supported locale is saved before the saved
        // locale is applied.
        initLanguage(INSTANCE);
        registerTpushListener();

        initFresco();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the Application, so it stays active for the process's lifetime rather than
        // for one screen.
        INSTANCE.registerReceiver(new NetworkMonitorReceiver(), intentFilter);
        FileDownloader.setupOnApplicationOnCreate(INSTANCE);
        onLanguageChanged();
        initBugSnag();
        NetStateChangeHelper.getInstance().registerReceiver(INSTANCE);
        TestSettingsUtil.openAliPaySandbox();
        SharePreManager.getInstance(INSTANCE).setShowNetworkDialog(true);
    }

    private void registerTpushListener() {
        // INSTANCE is the subscriber key; every "SET_PUSH_RETRY_TIME" event starts the push
        // registration service again.
        RxBus.getDefault().subscribe(INSTANCE, "SET_PUSH_RETRY_TIME", new RxBus.Callback<Object>() {
            @Override
            public void onEvent(Object o) {
                LogUtils.d(TAG, "SET_XG_PUSH");
                RegisterPushService.startService(INSTANCE);
            }
        });
    }

    private void initLogUtils(String buildEnv) {
        int logLevel;
        // The filter is 4 only for a prod environment in a non-debug build; a non-prod env or a
        // debug build gives 2. These equal android.util.Log's INFO and VERBOSE values.
        boolean isDev = (BuildEnvUtils.getInstance().isProdEnv() && !AppUtils.isAppDebug());
        if (isDev) {
            logLevel = 4;
        } else {
            logLevel = 2;
        }
        LogUtils.init(INSTANCE);
        // Writing to file is switched off, so the directory, seven-day retention and env-based
        // prefix only describe where files would go.
        LogUtils.getConfig().setLog2FileSwitch(false)
                .setBorderSwitch(false)
                .setLogHeadSwitch(false)
                .setDir(DirManager.getInstance().getLogPath())
                .setSaveDays(7)
                .setConsoleFilter(logLevel)
                .setFilePrefix(buildEnv);

    }

    private void initFresco() {
        // Fresco's main disk cache sits in a "fresco" folder under DirManager's internal cache
        // path. AddxCacheKeyFactory builds each image's cache key.
        String path = DirManager.getInstance().getInternalCachePath(true);
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(INSTANCE)
                .setBaseDirectoryName("fresco")
                .setBaseDirectoryPath(new File(path))
                .build();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(INSTANCE)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setCacheKeyFactory(new AddxCacheKeyFactory())
                .build();
        Fresco.initialize(INSTANCE, config);
    }

    private void initLanguage(Context context) {
        // This default stays when neither branch below finds a match.
        Locale updateLocale = LanguageUtils.COMMON_OTHER_LOCAL;
        Locale userLocale = LanguageUtils.getSavedLocale(context);
        // First launch with nothing saved: match the system language case-insensitively. The loop
        // never breaks, so if several supported locales share that language, the last one in the
        // list wins.
        if (userLocale == null) {
            Locale currentSystemLocale = LocaleUtil.getSystemLocale(context);
            for (Locale locale : LanguageUtils.SUPPORT_LANGUAGE_LOCALE) {
                if (locale.getLanguage().toLowerCase().equals(currentSystemLocale.getLanguage().toLowerCase())) {
                    updateLocale = locale;
                }
            }
            LogUtils.d(TAG, "firstLaunch,updateLocale=" + updateLocale.getCountry());
        } else {
            // A saved locale outside the supported list is mapped to the first supported locale
            // with the same country, for example a saved locale with country US becomes the first
            // supported entry for US. With no match, the default is kept.
            if (!LanguageUtils.SUPPORT_LANGUAGE_LOCALE.contains(userLocale)) {

                for (Locale locale : LanguageUtils.SUPPORT_LANGUAGE_LOCALE) {
                    if (locale.getCountry().equalsIgnoreCase(userLocale.getCountry())) {
                        updateLocale = locale;
                        break;
                    }
                }
            } else {
                updateLocale = userLocale;
            }
            LogUtils.d(TAG, "updateLocale=" + updateLocale);
        }
        LogUtils.d(TAG, "save locale=" + updateLocale);
        // Saved on every launch, so a supported locale is always stored once this method returns.
        LanguageUtils.saveSupportLocale(context, updateLocale);
    }


    private void initBugSnag() {
        Bugsnag.init(INSTANCE);
        // Runs before each Bugsnag report. It adds the user id (the text "null" when no user is
        // signed in), env, API host, node and debug flag under "customerTab", then returns true so
        // the report is still sent.
        Bugsnag.beforeNotify(new BeforeNotify() {
            @Override
            public boolean run(com.bugsnag.android.Error error) {
                UserBean user = AccountManager.getInstance().getUser();
                error.addToTab("customerTab", "userId", user == null ? "null" : user.getId());
                error.addToTab("customerTab", "buildEnv", BuildEnvUtils.getInstance().getEnv());
                error.addToTab("customerTab", "apiHost", NodeUtils.getApiHost(INSTANCE.getApplicationContext()));
                error.addToTab("customerTab", "isChinaNode", NodeUtils.isChinaNode(INSTANCE.getApplicationContext()));
                error.addToTab("customerTab", "isDebug", AppUtils.isAppDebug());
                return true;
            }
        });
    }
}
