/*
 * Answer to a firmware check. data.list is a single ListBean, not a collection, and it carries the
 * OtaBean fields.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.OtaBean;

public class OtaCheckResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        /** the newest firmware for the device */
        public ListBean list;

        public static class ListBean extends OtaBean {
        }
    }
}
