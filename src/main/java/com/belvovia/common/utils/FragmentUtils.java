package com.belvovia.common.utils;

import androidx.fragment.app.FragmentManager;

public final class FragmentUtils {
    /** Whether the manager currently shows any fragment with a view. */
    public static boolean haveFragment(FragmentManager manager) {
        return FragmentUtil.getCurrentTopFragment(manager) != null;
    }
}
