/*
 * Answer to a bind check: data gives the bind step, an operation id and the device serialNumber.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public class CheckBindResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements JsonBean {
        public String deviceBindStep;
        public String opretionId;
        public String serialNumber;
    }
}
