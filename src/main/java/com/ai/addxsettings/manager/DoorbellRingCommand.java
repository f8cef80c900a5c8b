package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.DeviceVoiceSettingV1Activity;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

import java.util.Map;

/**
 * The doorbell's ring tone (doorBellRing, its value and options objects with an id and a url);
 * its tag is the chosen tone, counted from 1.
 */
public class DoorbellRingCommand extends ValueItem {
    public DoorbellRingCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }

    @Override
    protected String valueText(Activity activity) {
        Object value = modifiable == null ? null : modifiable.value;
        Object id = value instanceof Map ? ((Map<?, ?>) value).get("id") : value;
        if (id == null) {
            return "";
        }
        String name = AttributeTextHelper.getRingKeyName(activity, id.toString());
        return name != null ? name : id.toString();
    }

    @Override
    protected void onClicked(Activity activity) {
        ((DeviceVoiceSettingV1Activity) activity).jumpDoorbellRing();
    }
}
