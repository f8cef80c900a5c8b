package com.ai.addxsettings.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ai.a4xstandarddesign.SettingItemView;
import com.ai.addxsettings.R;

/** The calibration row: a setting row whose title is styled by the calibration state. */
public class CalibrationItemView extends SettingItemView {
    public CalibrationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView getTitleView() {
        return findViewById(R.id.content_text);
    }
}
