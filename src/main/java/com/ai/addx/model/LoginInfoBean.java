package com.ai.addx.model;

/** What AccountManager keeps: the login state (1 = signed in) and the user. */
public class LoginInfoBean {
    private int state;
    private UserBean user;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
