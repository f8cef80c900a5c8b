/*
 * Start and end of one slice, exposed both as public fields and through getters and setters;
 * nothing checks that the end comes after the start.
 */
package com.ai.addx.model;

/** A stretch of SD card video. */
public class VideoSliceBean implements JsonBean {
    public long startTime;
    public long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
