package com.ai.addx.model.request;

/** Asks the cloud to send a verification code to an e-mail address or phone number. */
public class VerificationCodeEntry extends BaseEntry {
    private String email;
    public String phone;
    public Integer loginType;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
