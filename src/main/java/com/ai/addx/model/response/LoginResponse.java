package com.ai.addx.model.response;

import com.ai.addx.model.UserBean;

/** Answer to a sign-in: the signed-in user with a new token. */
public class LoginResponse extends BaseResponse {
    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
