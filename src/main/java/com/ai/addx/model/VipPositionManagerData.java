/*
 * Request body holding, for each plan tier id, the serial numbers of its active devices in the
 * chosen order.
 */
package com.ai.addx.model;

import com.ai.addx.model.request.BaseEntry;
import java.util.List;

/** The device order of every plan. */
public class VipPositionManagerData extends BaseEntry {
    public List<DeviceOrder> list;

    public static class DeviceOrder implements JsonBean {
        public int tierId;
        public List<String> activeDeviceSnList;
    }
}
