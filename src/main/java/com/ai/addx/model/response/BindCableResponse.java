/*
 * Models a server reply whose data part holds three strings, contents, image and operationId, in a
 * BindCableData object reached through getData. Every field starts null and the getters return it
 * unchanged. Callers must therefore handle both a missing data object and missing strings.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public final class BindCableResponse extends BaseResponse {
    private BindCableData data;

    public final BindCableData getData() {
        return this.data;
    }

    public final void setData(BindCableData bindCableData) {
        this.data = bindCableData;
    }

    public static final class BindCableData implements JsonBean {
        private String contents;
        private String image;
        private String operationId;

        public final String getContents() {
            return this.contents;
        }

        public final String getImage() {
            return this.image;
        }

        public final String getOperationId() {
            return this.operationId;
        }

        public final void setContents(String str) {
            this.contents = str;
        }

        public final void setImage(String str) {
            this.image = str;
        }

        public final void setOperationId(String str) {
            this.operationId = str;
        }
    }
}
