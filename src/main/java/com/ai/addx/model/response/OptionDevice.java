/*
 * The fields are public and each setter only stores its argument, so an option can be built field
 * by field.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

/** A device offered as a library filter. */
public class OptionDevice implements JsonBean {
    public String deviceName;
    public String serialNumber;
    /**
     * bind, modelCategory and roleId read false or 0 until they are set.
     */
    public boolean bind;
    public int modelCategory;
    public int roleId;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setModelCategory(int modelCategory) {
        this.modelCategory = modelCategory;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
