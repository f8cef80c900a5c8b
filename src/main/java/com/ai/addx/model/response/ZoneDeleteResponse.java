/*
 * Response whose data holds a ZoneBean, also returned by getData.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.ZoneBean;

public class ZoneDeleteResponse extends BaseResponse {
    public ZoneBean data;

    public ZoneBean getData() {
        return data;
    }
}
