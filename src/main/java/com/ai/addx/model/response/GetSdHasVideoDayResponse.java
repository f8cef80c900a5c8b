/*
 * Answer listing the days that have SD card video. data.videoInfo holds one VideoInfoEntity per
 * day, each with a startTime.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import java.util.List;

public class GetSdHasVideoDayResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements JsonBean {
        public List<VideoInfoEntity> videoInfo;

        public List<VideoInfoEntity> getVideoInfo() {
            return videoInfo;
        }

        /** A day that has SD card video; startTime in seconds. */
        public static class VideoInfoEntity implements JsonBean {
            public long startTime;

            /**
             * The value is in seconds, so multiply by 1000 for millisecond APIs: for example,
             * 86400 becomes 86400000.
             */
            public long getStartTime() {
                return startTime;
            }
        }
    }
}
