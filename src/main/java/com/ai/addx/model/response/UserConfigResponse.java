/*
 * Cloud answer holding a UserConfigBean plus an isCacheData flag.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.UserConfigBean;

public class UserConfigResponse extends BaseResponse {
    public UserConfigBean data;
    public boolean isCacheData;
}
