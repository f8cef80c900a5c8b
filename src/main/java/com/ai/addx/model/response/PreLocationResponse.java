package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import java.util.List;

public class PreLocationResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public List<PreLocationBean> list;

        /** A saved camera position; isAddItem marks the "add" tile of the list. */
        public static class PreLocationBean implements JsonBean {
            public int id;
            public String coordinate;
            public String rotationPointName;
            public String thumbnailUrl;
            public boolean isAddItem;
        }
    }
}
