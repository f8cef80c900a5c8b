package com.ai.addx.model.request;

/** The account (e-mail or phone) whose node is asked for. */
public class NodeUrlEntry extends BaseEntry {
    private String account;

    public NodeUrlEntry(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
