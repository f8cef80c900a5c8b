/*
 * Answer listing the user's devices. data wraps a single list of DeviceBean, which callers reach
 * with getData().getList().
 */
package com.ai.addx.model.response;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.JsonBean;
import java.util.List;

public class AllDeviceResponse extends BaseResponse {
    public DataBean data;

    /**
     * getData().getList() throws a NullPointerException if data is null, so check data first.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean implements JsonBean {
        public List<DeviceBean> list;

        public List<DeviceBean> getList() {
            return list;
        }
    }
}
