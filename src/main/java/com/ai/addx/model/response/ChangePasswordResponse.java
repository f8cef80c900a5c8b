package com.ai.addx.model.response;

import com.ai.addx.model.UserBean;

/** Answer to a password change: the user with the token that replaces the old one. */
public class ChangePasswordResponse extends BaseResponse {
    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
