package com.ai.addx.model.request;

/** A verification code to check, with the e-mail or phone it was sent to. */
public class CheckVCodeEntry extends BaseEntry {
    private String email;
    public String phone;
    private String code;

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
}
