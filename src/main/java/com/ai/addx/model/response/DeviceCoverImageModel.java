package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

/** The latest pushed picture of a device. */
public class DeviceCoverImageModel implements JsonBean {
    public String serialNumber;
    public long lastPushTime;
    public String lastPushImageUrl;
}
