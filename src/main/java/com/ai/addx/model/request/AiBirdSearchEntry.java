package com.ai.addx.model.request;

/** Bird names matching inputName, at most limitNumber of them. */
public class AiBirdSearchEntry extends BaseEntry {
    public String inputName;
    public int limitNumber;

    public AiBirdSearchEntry(String inputName, int limitNumber) {
        this.inputName = inputName;
        this.limitNumber = limitNumber;
    }
}
