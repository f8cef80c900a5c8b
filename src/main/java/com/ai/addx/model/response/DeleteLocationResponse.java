package com.ai.addx.model.response;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.JsonBean;
import java.util.List;

public class DeleteLocationResponse extends BaseResponse {
    public DataBean data;

    /** Devices that were in the deleted location. */
    public static class DataBean implements JsonBean {
        public List<DeviceBean> list;
    }
}
