package com.ai.addx.model.request;

/** The signed-in user's current password, to confirm it is them. */
public class VerifyEntry extends BaseEntry {
    public String oldPassword;
}
