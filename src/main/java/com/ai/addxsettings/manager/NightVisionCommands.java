/*
 * Five-slot card group for night vision: setters fill fixed slots 0 to 4 (starlight sensor,
 * switch, colour mode, white mode, ambient light sensitivity), so rows keep that order whichever
 * setter runs first. After the rows, buildRows appends an empty text line inside the same card for
 * other code to find by its tag and fill.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.addxsettings.R;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/**
 * Starlight sensor, night vision switch, its two modes and sensitivity, followed by a line that
 * says what night vision does now (found by its tag "true").
 */
public class NightVisionCommands extends SettingCommands {
    public NightVisionCommands() {
        super(5);
    }

    public void setStarlightSensor(String key) {
        put(0, new StarlightSensorItem(key));
    }

    public void setNightVisionSwitch(DeviceAttributesResponse.Modifiable m) {
        put(1, new NightVisionSwitch(m));
    }

    public void setColorMode(DeviceAttributesResponse.Modifiable m, String key) {
        put(2, new ColorMode(m, key));
    }

    public void setWhiteMode(DeviceAttributesResponse.Modifiable m, String key) {
        put(3, new WhiteMode(m, key));
    }

    public void setAmbientLightSensitivity(DeviceAttributesResponse.Modifiable m, String key) {
        put(4, new AmbientLightSensitivity(m, key));
    }

    @Override
    protected void buildRows(Activity activity, ViewGroup card) {
        super.buildRows(activity, card);
        TextView desc = new TextView(activity);
        // The tag string is how the line is found later, so it must match the lookup exactly.
        desc.setTag("true");
        // Padding is read from the dp_10 dimension so it scales with screen density.
        int pad = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
        desc.setPadding(pad, pad, pad, pad);
        card.addView(desc);
    }
}
