package com.ai.addx.model.response;

import com.ai.addx.model.UserBean;

/** Answer to a sign-up: the new user, signed in, with a token. */
public class RegisterResponse extends BaseResponse {
    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
