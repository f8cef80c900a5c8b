package com.belvovia.common.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public final class FragmentUtil {
    /** The last added fragment that shows a view, or null. Headless fragments are skipped. */
    public static Fragment getCurrentTopFragment(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isAdded() && fragment.getView() != null && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }
}
