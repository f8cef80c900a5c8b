package com.ai.addx.model.request;

/** Do-not-disturb for all of the user's cameras: how long, in seconds. */
public class NotDisturbEntry extends BaseEntry {
    public int timeSlot;

    public NotDisturbEntry(int timeSlot) {
        this.timeSlot = timeSlot;
    }
}
