/*
 * Reply listing the users a device is shared with, inside one DataBean wrapper.
 */
package com.ai.addx.model;

import com.ai.addx.model.response.BaseResponse;
import java.util.List;

public class SharedStatueResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public List<ShareDeviceStatueBean.SharedUserBean> list;
    }
}
