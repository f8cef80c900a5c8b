/*
 * data.list holds one ListBean per day that has records, each with its dateTimestamp. The getters
 * return the fields as they are, with no copying.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import java.util.List;

/** Days of a month that have records. */
public class LibraryStatusResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements JsonBean {
        public List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements JsonBean {
            public long dateTimestamp;

            public long getDateTimestamp() {
                return dateTimestamp;
            }
        }
    }
}
