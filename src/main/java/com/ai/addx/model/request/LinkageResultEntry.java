package com.ai.addx.model.request;

/** What the assistant's app sent back after the user linked there: its code and the link's state. */
public class LinkageResultEntry extends BaseEntry {
    public String platform;
    public String code;
    public String state;
}
