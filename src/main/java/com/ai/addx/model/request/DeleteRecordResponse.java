/*
 * Reply to a record deletion: a DataBean splitting the requested ids into those removed and those
 * that failed.
 */
package com.ai.addx.model.request;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.response.BaseResponse;
import java.util.List;

public class DeleteRecordResponse extends BaseResponse {
    /**
     * Stays null until assigned, and getData returns it as is, so it may be null.
     */
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    /** Ids of the records that were and were not deleted. */
    public static class DataBean implements JsonBean {
        public List<Integer> removed;
        public List<Integer> failed;

        public List<Integer> getRemoved() {
            return removed;
        }

        public List<Integer> getFailed() {
            return failed;
        }
    }
}
