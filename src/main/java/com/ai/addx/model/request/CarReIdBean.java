package com.ai.addx.model.request;

/** A recognised vehicle as the library filter shows it. */
public class CarReIdBean extends CarMarkLabel {
    public String getName() {
        return labelName;
    }

    public String getIcon() {
        return coverImageUrl;
    }

    public String getMarkId() {
        return labelId;
    }

    public boolean isUnknow() {
        return !marked;
    }
}
