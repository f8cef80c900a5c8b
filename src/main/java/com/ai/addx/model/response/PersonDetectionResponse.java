/*
 * Answer listing notification types and whether each is chosen. A ListBean adds subEvent, so types
 * nest one level deep.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import java.util.List;

public class PersonDetectionResponse extends BaseResponse {
    public DataBean data;
    /**
     * Sits beside data, not inside it, and reads false unless set.
     */
    public boolean isCacheData;

    public static class DataBean implements JsonBean {
        public List<ListBean> list;

        public static class ListBean extends NotificationConfigBean {
            public List<NotificationConfigBean> subEvent;
        }

        /** One notification type and whether it is chosen. */
        public static class NotificationConfigBean implements JsonBean {
            public String name;
            public boolean choice;
        }
    }
}
