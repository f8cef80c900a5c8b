package com.ai.addx.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/** The signed-in user as the cloud returns it: id, nickname, e-mail, phone and login token. */
public class UserBean implements Serializable {
    private int id;
    private String name;
    private String email;
    public String phone;
    private TokenBean token;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public TokenBean getToken() {
        return token;
    }

    public void setToken(TokenBean token) {
        this.token = token;
    }

    /** The account the user signs in with: the e-mail, else the phone number. */
    @JSONField(serialize = false, deserialize = false)
    public String getAccount() {
        return email != null && !email.isEmpty() ? email : phone;
    }
}
