package com.ai.addxsettings.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ai.addxsettings.R;

import java.util.List;

/** Finds where an attribute-driven page puts its rows. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * The row container (R.id.ll_base_group) of the page in front: the topmost fragment that has
     * one (a settings page opened over the hub), else the activity's own.
     */
    public static ViewGroup getBaseGroupUI(Activity activity) {
        Fragment host = getHostFragment(activity);
        if (host != null) {
            return host.getView().findViewById(R.id.ll_base_group);
        }
        return activity.findViewById(R.id.ll_base_group);
    }

    /** The topmost fragment of the activity whose view holds a row container, or null. */
    public static Fragment getHostFragment(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            View root = fragments.get(i).getView();
            if (root != null && root.findViewById(R.id.ll_base_group) != null) {
                return fragments.get(i);
            }
        }
        return null;
    }
}
