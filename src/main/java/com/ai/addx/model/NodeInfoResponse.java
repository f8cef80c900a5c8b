/*
 * Reply with one nested DataBean holding a country code; data, or the code inside it, is null when
 * the reply leaves it out.
 */
package com.ai.addx.model;

import com.ai.addx.model.response.BaseResponse;

/** The cloud's guess of the caller's country (from its address). */
public class NodeInfoResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds just the country code string, with a plain getter and setter.
     */
    public static class DataBean {
        private String countryCode;

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
    }
}
