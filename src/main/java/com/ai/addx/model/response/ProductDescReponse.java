/*
 * Answer with purchase texts in three string lists, one each for the common, sub and upgrade
 * product types.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import java.util.List;

public class ProductDescReponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    /** Purchase texts per product type. */
    public static class DataBean implements JsonBean {
        public List<String> common;
        public List<String> sub;
        public List<String> upgrade;
    }
}
