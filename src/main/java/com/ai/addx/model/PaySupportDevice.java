package com.ai.addx.model;

import com.ai.addx.model.multitype.ItemTypeProvider;

/** A row of the plan device list: a device, a group header (groupData) or the footer. */
public class PaySupportDevice implements JsonBean, ItemTypeProvider {
    /** 0 device, 1 first header, 2 footer, 3 other header */
    public int viewType;
    public VimManagerBean groupData;
    public String serialNumber;
    public String deviceName;
    public String icon;
    public String userSn;
    public int online;

    @Override
    public int getItemType() {
        return viewType;
    }

    public boolean onLine() {
        return online == 1;
    }
}
