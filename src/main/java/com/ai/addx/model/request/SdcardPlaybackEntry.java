/*
 * Serial number comes from the constructor; the range is then set through setters, and both ends
 * start at 0.
 */
package com.ai.addx.model.request;

/** A time range of SD card video; seconds. */
public class SdcardPlaybackEntry extends BaseEntry {
    public String serialNumber;
    public long startTime;
    public long endTime;

    public SdcardPlaybackEntry(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Stored as given; nothing here checks it against endTime.
     */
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
