/*
 * Request body holding a public list of items, each carrying one deviceSn string.
 */
package com.ai.addx.model.request;

import java.util.List;

public class ApDeviceEntry extends BaseEntry {

    public List<ApDeviceItem> list;

    public static class ApDeviceItem {
        public String deviceSn;
    }

}
