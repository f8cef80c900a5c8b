package com.ai.addx.model.request;

/** Forgotten password: the account, the code sent to it and the new password. */
public class ResetPasswordEntry extends BaseEntry {
    private String email;
    public String phone;
    private String code;
    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
