package com.ai.addxnet;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Network settings kept across launches: the cloud base URL the app talks to (the node host of
 * the signed-in account; null until one is known) and the last account signed in with.
 */
public final class NetSharePreManager {
    private static final String NAME = "addx_net";
    private static final String KEY_BASE_URL = "KEY_BASE_URL";
    private static final String KEY_ACCOUNT = "KEY_ACCOUNT";

    private static volatile NetSharePreManager sInstance;
    private final Context appContext;
    private final SharedPreferences sp;

    private NetSharePreManager(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static NetSharePreManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        NetSharePreManager instance = sInstance;
        if (instance == null || instance.appContext != appContext) {
            synchronized (NetSharePreManager.class) {
                instance = sInstance;
                if (instance == null || instance.appContext != appContext) {
                    instance = new NetSharePreManager(appContext);
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    public String getBaseUrl() {
        return sp.getString(KEY_BASE_URL, null);
    }

    /** null forgets the stored URL. */
    public void setBaseUrl(String baseUrl) {
        if (baseUrl == null) {
            sp.edit().remove(KEY_BASE_URL).commit();
        } else {
            sp.edit().putString(KEY_BASE_URL, baseUrl).commit();
        }
    }

    public String getAccount() {
        return sp.getString(KEY_ACCOUNT, null);
    }

    public void setAccount(String account) {
        sp.edit().putString(KEY_ACCOUNT, account).apply();
    }
}
