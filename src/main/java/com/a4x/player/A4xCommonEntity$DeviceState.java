package com.a4x.player;

public enum A4xCommonEntity$DeviceState {
    SDCARD_INVALID(1, "设备无sdcard或者被拔除"),
    SDCARD_NO_RECORDFILE(2, "设备无录像文件"),
    SDCARD_NEEDTO_REFORMAT(3, "sdcard格式不支持，需要格式化"),
    RECORD_IS_PLAYING(4, "当前有人正在观看录像"),
    SDCARD_IS_FORMATING(5,"SD卡正在格式化"),
    INTERNAL_ERROR(6, "设备内部错误");

    private int index;
    private String value;

    private A4xCommonEntity$DeviceState(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return this.index;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Changes the constant for the whole process, and getValue(int) matches against the changed
     * index.
     */
    public void setIndex(int index) { this.index = index;}

    /**
     * Linear search by index. Any unmatched index, for example 0, yields INTERNAL_ERROR.
     */
    public A4xCommonEntity$DeviceState getValue(int index) {
        for (A4xCommonEntity$DeviceState errorMessage: A4xCommonEntity$DeviceState.values()) {
            if (errorMessage.index == index) {
                return errorMessage;
            }
        }
        return INTERNAL_ERROR;
    }
}
