/*
 * Request body setting, for one device, which mark and event object pairs are notified, each item
 * with a checked flag.
 */
package com.ai.addx.model.request;

import com.ai.addx.model.JsonBean;
import java.util.List;

public class UpdateNotifyLabelEntry extends BaseEntry {
    public String serialNumber;
    public List<Item> options;

    public static class Item implements JsonBean {
        public String mark;
        public String eventObject;
        public boolean checked;
    }
}
