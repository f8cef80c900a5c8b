package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public class GetOtaStatueResponse extends BaseResponse {
    public DataBean data;

    /** Firmware update progress; the local* fields are kept on the phone. */
    public static class DataBean implements JsonBean {
        public String serialNumber;
        public int otaStatus;
        public String targetFirmware;
        public int transferredSize;
        public int totalSize;
        public int localDataProgress;
        public long localDataStartTime;
    }
}
