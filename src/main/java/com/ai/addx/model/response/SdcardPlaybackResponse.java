/*
 * Answer with a device's SD card recordings: earliestVideoSlice gives the oldest slice and
 * videoSlices the returned ones. Both fields are public and also have getters and setters.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.VideoSliceBean;
import java.util.List;

public class SdcardPlaybackResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements JsonBean {
        public VideoSliceBean earliestVideoSlice;
        /**
         * getVideoSlices returns this list itself, not a copy, so edits made through it change the
         * response.
         */
        public List<VideoSliceBean> videoSlices;

        public VideoSliceBean getEarliestVideoSlice() {
            return earliestVideoSlice;
        }

        public void setEarliestVideoSlice(VideoSliceBean earliestVideoSlice) {
            this.earliestVideoSlice = earliestVideoSlice;
        }

        public List<VideoSliceBean> getVideoSlices() {
            return videoSlices;
        }

        public void setVideoSlices(List<VideoSliceBean> videoSlices) {
            this.videoSlices = videoSlices;
        }
    }
}
