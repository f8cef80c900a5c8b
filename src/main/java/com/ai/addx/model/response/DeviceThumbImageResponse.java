/*
 * Answer listing the latest pushed pictures; each entry has the DeviceCoverImageModel fields
 * serialNumber, lastPushTime and lastPushImageUrl.
 */
package com.ai.addx.model.response;

import java.util.List;

public class DeviceThumbImageResponse extends BaseResponse {
    public List<DataBean> data;

    public static class DataBean extends DeviceCoverImageModel {
    }
}
