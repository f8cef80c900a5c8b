/*
 * Answer whose data.list holds the share requests. Each ListBean is a
 * ShareDeviceBeanList.HandlerBean with no fields of its own, so it carries the id, targetId,
 * shareId, device name and target fields.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import java.util.List;

/** Pending share requests. */
public class AllSharedRequestResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public List<ListBean> list;

        public static class ListBean extends ShareDeviceBeanList.HandlerBean {
        }
    }
}
