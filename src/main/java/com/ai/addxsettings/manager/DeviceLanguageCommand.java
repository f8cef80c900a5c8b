/*
 * Shows the device's voice language as a value row. A tap opens DeviceLanguageSettingActivity with
 * the current device under the extra DEVICE_BEAN. The activity is cast to
 * BaseDeviceConfigActivity, so it must be one. The choice comes back to that activity's
 * onActivityResult under DeviceLanguageSettingActivity.REQUEST_CODE.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;
import android.content.Intent;

import com.ai.addxsettings.ui.BaseDeviceConfigActivity;
import com.ai.addxsettings.ui.DeviceLanguageSettingActivity;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** The device's voice language (voiceLanguage); a tap opens the language list. */
public class DeviceLanguageCommand extends ValueItem {
    public DeviceLanguageCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }

    @Override
    protected void onClicked(Activity activity) {
        Intent intent = new Intent(activity, DeviceLanguageSettingActivity.class);
        intent.putExtra("DEVICE_BEAN", ((BaseDeviceConfigActivity) activity).getDevice());
        activity.startActivityForResult(intent, DeviceLanguageSettingActivity.REQUEST_CODE);
    }
}
