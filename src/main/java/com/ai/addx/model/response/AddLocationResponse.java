/*
 * Answer to adding a location; data holds the LocationBean the cloud returns.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.LocationBean;

public class AddLocationResponse extends BaseResponse {
    public LocationBean data;

    public LocationBean getData() {
        return data;
    }
}
