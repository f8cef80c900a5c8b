package com.belvovia.common.utils;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;

/** Another name for ViewModelHelper. */
public final class ViewModelUtils {
    public static <T extends ViewModel> T get(Class<T> clazz, ViewModelStoreOwner owner) {
        return ViewModelHelper.get(clazz, owner);
    }

    public static <T extends ViewModel> T getGlobal(Application application, Class<T> clazz) {
        return ViewModelHelper.getGlobal(application, clazz);
    }
}
