/*
 * Response wrapper whose data field holds a UserBean, reachable only through getData and setData.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.UserBean;

/** The signed-in user's account information. */
public class UserInfoResponse extends BaseResponse {
    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
