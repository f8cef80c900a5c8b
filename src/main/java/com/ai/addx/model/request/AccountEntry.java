package com.ai.addx.model.request;

/**
 * Sign-in: e-mail or phone, with a password or a code. loginType says what the code is
 * (1 e-mail code, 2 SMS code, unset for a password-only sign-in).
 */
public class AccountEntry extends BaseEntry {
    private String email;
    public String phone;
    private String password;
    public String code;
    public Integer loginType;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
