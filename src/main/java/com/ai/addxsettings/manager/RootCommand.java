package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ai.addxsettings.R;
import com.ai.addxsettings.utils.ViewUtils;

/**
 * A whole attribute-driven page: its groups in a fixed order. execute() replaces the content of
 * the page's row container (ViewUtils.getBaseGroupUI) with the groups' cards.
 */
public class RootCommand {
    private final SettingCommands[] groups;

    protected RootCommand(int size) {
        groups = new SettingCommands[size];
    }

    protected void put(int index, SettingCommands group) {
        groups[index] = group;
    }

    public void execute(Activity activity) {
        ViewGroup base = ViewUtils.getBaseGroupUI(activity);
        if (base == null) {
            return;
        }
        Fragment host = ViewUtils.getHostFragment(activity);
        if (host != null && host.getView() != null) {
            // a page on top of the hub has no bar of its own; the layout's bar is its title bar
            View bar = host.getView().findViewById(R.id.my_tool_bar);
            if (bar != null) {
                bar.setVisibility(View.VISIBLE);
            }
        }
        base.removeAllViews();
        for (SettingCommands group : groups) {
            if (group != null) {
                group.build(activity, base);
            }
        }
    }
}
