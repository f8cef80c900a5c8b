package com.ai.addx.model.request;

import com.ai.addx.model.JsonBean;

/** Whether vehicles with this mark are notified. */
public class NotifyLabelEntry implements JsonBean {
    public static final String KNOWN = "known";
    public static final String UNKNOWN = "unknown";

    public String mark;
    public boolean checked;
}
