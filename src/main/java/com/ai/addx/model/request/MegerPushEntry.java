package com.ai.addx.model.request;

public class MegerPushEntry extends BaseEntry {
    /** 1 merges the notifications of one event */
    public int messageMergeSwitch;
}
