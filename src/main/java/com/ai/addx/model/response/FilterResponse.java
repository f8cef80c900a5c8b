/*
 * Answer to a library query. data holds the page's records and three counts, each reached through
 * a plain getter.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.RecordBean;
import java.util.List;

/** One page of library records. */
public class FilterResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements JsonBean {
        /**
         * getList returns this list itself, not a copy, so changes made through it show in the
         * response.
         */
        public List<RecordBean> list;
        /**
         * The counts are ints, so they read 0, never null, when unset.
         */
        public int total;
        public int eventCount;
        public int libraryCount;

        public List<RecordBean> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        public int getEventCount() {
            return eventCount;
        }

        public int getLibraryCount() {
            return libraryCount;
        }
    }
}
