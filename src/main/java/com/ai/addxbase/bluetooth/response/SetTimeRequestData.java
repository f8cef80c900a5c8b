package com.ai.addxbase.bluetooth.response;

import com.ai.addxbase.bluetooth.APRequestKey;
import com.ai.addxbase.bluetooth.request.BaseRequestData;

import java.util.TimeZone;

/** Gives a hotspot camera (which has no internet) the phone's time and time zone. */
public class SetTimeRequestData extends BaseRequestData {
    public long time = System.currentTimeMillis();
    public String timeZone = TimeZone.getDefault().getID();

    public SetTimeRequestData() {
        super(APRequestKey.REQUEST_SET_TIME);
    }
}
