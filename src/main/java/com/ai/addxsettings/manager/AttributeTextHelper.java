package com.ai.addxsettings.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.UserConfigBean;
import com.ai.addxbase.DeviceConfigHelp;

/**
 * Texts of device attributes: a setting's title is the string "<name>_title", an option's text
 * "<name>_options_<option>" (characters other than letters, digits and '_' become '_'); without
 * such a string the name or option itself is shown.
 */
public final class AttributeTextHelper {
    /** nightVisionMode options */
    public static final String INFRARED = "infrared";
    public static final String WHITE = "white";

    private AttributeTextHelper() {
    }

    public static String getTitle(Context context, String attrName) {
        String text = string(context, attrName + "_title");
        return text != null ? text : attrName;
    }

    public static String getTextByOption(Context context, String attrName, String option) {
        String text = string(context, attrName + "_options_" + option);
        return text != null ? text : option;
    }

    /** The name of a doorbell tone, or null when the app has none for it. */
    public static String getRingKeyName(Context context, String ringKey) {
        return string(context, "doorBellRing_options_" + ringKey);
    }

    /** Whether the device updates its firmware by itself (its cached config says so). */
    public static boolean isDeviceAutoOta(DeviceBean device) {
        if (device == null) {
            return false;
        }
        UserConfigBean config = DeviceConfigHelp.getCacheConfigOrNull(device.getSerialNumber());
        return config != null && Boolean.TRUE.equals(config.getOtaAutoUpgrade());
    }

    /** An attribute value that means "on": true, 1, "1" or "true". */
    public static boolean isOn(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String string(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        int id = context.getResources().getIdentifier(name.replaceAll("[^A-Za-z0-9_]", "_"), "string",
                context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
