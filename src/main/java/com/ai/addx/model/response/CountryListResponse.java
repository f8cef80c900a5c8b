/*
 * Answer listing the choosable regions. The list and each Country's code and name sit in private
 * fields behind getters and setters. Country is Serializable, like BaseResponse, so the whole
 * answer can be serialized.
 */
package com.ai.addx.model.response;

import java.io.Serializable;
import java.util.List;

/** The countries/regions users can choose, each with its code (e.g. "US") and display name. */
public class CountryListResponse extends BaseResponse {
    private List<Country> data;

    public List<Country> getData() {
        return data;
    }

    public void setData(List<Country> data) {
        this.data = data;
    }

    /**
     * Implements Serializable so that the list inside the Serializable response can be serialized
     * along with it.
     */
    public static class Country implements Serializable {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
