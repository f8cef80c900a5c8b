package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public class SimpleImageResponse extends BaseResponse {
    public SimpleImage data;
    /** set on the phone: the image is the new QR code format */
    public boolean isNewQr;

    public SimpleImage getData() {
        return data;
    }

    public static class SimpleImage implements JsonBean {
        /** Base64 */
        public String image;
        public String operationId;
    }
}
