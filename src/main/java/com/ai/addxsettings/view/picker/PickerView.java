package com.ai.addxsettings.view.picker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.addxsettings.R;

import java.util.List;

/**
 * A two-wheel picker (for example hours and minutes) with a title and a confirm button, shown in
 * a bottom dialog. The first wheel's choice is read as its position, the second's as its value.
 */
public class PickerView<T> extends LinearLayout {
    private final WheelView<T> first;
    private final WheelView<T> second;
    private final TextView title;
    private final View confirm;

    public PickerView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_picker, this, true);
        setOrientation(VERTICAL);
        first = findViewById(R.id.first);
        second = findViewById(R.id.second);
        title = findViewById(R.id.tv_picker_title);
        confirm = findViewById(R.id.tv_picker_confirm);
    }

    public PickerView<T> setFirstList(List<T> items, int selectedIndex) {
        first.setData(items, selectedIndex);
        return this;
    }

    public PickerView<T> setSecondList(List<T> items, int selectedIndex) {
        second.setData(items, selectedIndex);
        return this;
    }

    public PickerView<T> setTitle(int titleRes) {
        title.setText(titleRes);
        return this;
    }

    /** Told when the confirm button is tapped. */
    public void setConfirmListener(Runnable listener) {
        confirm.setOnClickListener(v -> listener.run());
    }

    /** The first wheel's choice, as its position. */
    public int getSelectFirst() {
        return first.getSelectedIndex();
    }

    /** The second wheel's choice, as its value. */
    public T getSelectSecond() {
        return second.getSelectedItem();
    }
}
