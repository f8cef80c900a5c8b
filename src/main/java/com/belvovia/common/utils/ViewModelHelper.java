package com.belvovia.common.utils;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Gets view models: get() scoped to an activity or fragment, getGlobal() shared by the whole
 * application. Both build AndroidViewModels with the Application.
 */
public final class ViewModelHelper {
    private static ViewModelStore sGlobalStore;
    private static Application sGlobalOwnerApp;

    private ViewModelHelper() {
    }

    public static <T extends ViewModel> T get(Class<T> cls, ViewModelStoreOwner owner) {
        return new ViewModelProvider(owner, new ViewModelProvider.AndroidViewModelFactory(Utils.getApp())).get(cls);
    }

    public static synchronized <T extends ViewModel> T getGlobal(Application application, Class<T> cls) {
        if (sGlobalStore == null || sGlobalOwnerApp != application) {
            sGlobalStore = new ViewModelStore();
            sGlobalOwnerApp = application;
        }
        ViewModelStore store = sGlobalStore;
        return new ViewModelProvider(() -> store, new ViewModelProvider.AndroidViewModelFactory(application)).get(cls);
    }
}
