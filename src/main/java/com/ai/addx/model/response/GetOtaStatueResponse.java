/*
 * Firmware update progress of one camera, kept in private fields of DataBean behind getters and
 * setters. The cloud supplies the device, the status, the transferred and total sizes and the
 * target firmware. localDataProgress and localDataStartTime are set on the phone through their
 * setters.
 */
package com.ai.addx.model.response;

/** Progress of a camera's firmware update (otaStatus: RxViewModel.OtaStatus). */
public class GetOtaStatueResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String serialNumber;
        /**
         * Integer, so it can be null; unboxing a null into an int throws a NullPointerException.
         */
        private Integer otaStatus;
        /**
         * Both sizes are ints, so they cannot hold values above Integer.MAX_VALUE.
         */
        private int transferredSize;
        private int totalSize;
        private String targetFirmware;
        /** Progress in percent worked out on the phone. */
        private int localDataProgress;
        /** When the phone started its own install-progress clock (elapsedRealtime). */
        private long localDataStartTime;

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        /**
         * Returns the boxed value, which can be null.
         */
        public Integer getOtaStatus() {
            return otaStatus;
        }

        public void setOtaStatus(Integer otaStatus) {
            this.otaStatus = otaStatus;
        }

        public int getTransferredSize() {
            return transferredSize;
        }

        public void setTransferredSize(int transferredSize) {
            this.transferredSize = transferredSize;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(int totalSize) {
            this.totalSize = totalSize;
        }

        public String getTargetFirmware() {
            return targetFirmware;
        }

        public void setTargetFirmware(String targetFirmware) {
            this.targetFirmware = targetFirmware;
        }

        public int getLocalDataProgress() {
            return localDataProgress;
        }

        /**
         * Stored as given; nothing here keeps it within 0 to 100.
         */
        public void setLocalDataProgress(int localDataProgress) {
            this.localDataProgress = localDataProgress;
        }

        public long getLocalDataStartTime() {
            return localDataStartTime;
        }

        /**
         * Reads 0 until it is set; per the field comment, the value comes from elapsedRealtime.
         */
        public void setLocalDataStartTime(long localDataStartTime) {
            this.localDataStartTime = localDataStartTime;
        }
    }
}
