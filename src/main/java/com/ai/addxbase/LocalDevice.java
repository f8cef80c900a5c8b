package com.ai.addxbase;

import com.ai.addx.model.DeviceBean;

/**
 * A device as this phone keeps it (DeviceManager's cache): the cloud's device plus what is only
 * local, whether its live sound is muted (muted until the user turns the sound on).
 */
public class LocalDevice extends DeviceBean {
    private boolean needMute = true;

    public boolean isNeedMute() {
        return needMute;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    /** Takes the device's fields; from another LocalDevice its local settings too. */
    @Override
    public void copy(DeviceBean in) {
        super.copy(in);
        if (in instanceof LocalDevice) {
            needMute = ((LocalDevice) in).needMute;
        }
    }
}
