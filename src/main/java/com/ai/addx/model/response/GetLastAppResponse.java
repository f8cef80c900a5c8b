/*
 * Answer about the newest app release; only apkId has a getter, while customizedMenu has none.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public class GetLastAppResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    /** The newest app release. */
    public static class DataBean implements JsonBean {
        public int apkId;
        public String customizedMenu;

        public int getApkId() {
            return apkId;
        }
    }
}
