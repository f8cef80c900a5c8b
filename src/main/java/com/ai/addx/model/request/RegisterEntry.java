/*
 * Sign-up request built through plain getters and setters over five private fields.
 */
package com.ai.addx.model.request;

/** Sign-up: e-mail or phone, nickname, password and the verification code sent to the account. */
public class RegisterEntry extends BaseEntry {
    /**
     * Nothing here checks which of email and phone is set; both may be filled or both null.
     */
    private String email;
    private String phone;
    /**
     * The nickname, kept apart from the e-mail or phone used to sign in.
     */
    private String name;
    private String password;
    private String code;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
