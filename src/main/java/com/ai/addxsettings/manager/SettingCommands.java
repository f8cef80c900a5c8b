package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ai.addxsettings.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A group of rows shown as one card. Each row has a fixed slot, so the rows come out in the same
 * order whatever order the screen adds them in, and getCommands().get(i) is always the same kind
 * of row (null where the device has no such setting).
 */
public class SettingCommands {
    private final SettingCommand<?>[] slots;
    private LinearLayout item;

    protected SettingCommands(int size) {
        slots = new SettingCommand<?>[size];
    }

    protected void put(int index, SettingCommand<?> command) {
        slots[index] = command;
    }

    /** The rows in slot order, null for an empty slot. */
    public List<SettingCommand<?>> getCommands() {
        return Collections.unmodifiableList(Arrays.asList(slots));
    }

    /** The row shown for the attribute (or key) name, or null. */
    public Object getItem(String key) {
        for (SettingCommand<?> command : slots) {
            if (command != null && key != null && key.equals(command.getKey())) {
                return command;
            }
        }
        return null;
    }

    /** The card holding this group's rows; null until built or when the group is empty. */
    public View getItem() {
        return item;
    }

    public boolean isEmpty() {
        for (SettingCommand<?> command : slots) {
            if (command != null) {
                return false;
            }
        }
        return true;
    }

    void build(Activity activity, ViewGroup parent) {
        if (isEmpty()) {
            return;
        }
        item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setBackgroundResource(R.color.white);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
        parent.addView(item, lp);
        buildRows(activity, item);
    }

    protected void buildRows(Activity activity, ViewGroup card) {
        for (SettingCommand<?> command : slots) {
            if (command != null) {
                command.build(activity, card);
            }
        }
    }
}
