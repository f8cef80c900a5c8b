/*
 * Describes one library query sent to the cloud: a time window, a page range, and optional filters
 * by device, activity zone, tag, doorbell tag, call event, mark, missing state, device name and
 * video event, plus an SD-card flag. Setters fill the fields one at a time, and copy moves all
 * fifteen declared fields into another FilterEntry so a second query can start from the same
 * values.
 */
package com.ai.addx.model.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A library query: time range, page (from, to) and the filters chosen. Times in seconds. */
public class FilterEntry extends BaseEntry implements Serializable {
    /**
     * Boxed, like to, missing and marked, so each can be null when not set, unlike the long
     * timestamps that default to 0.
     */
    public Integer from;
    public Integer to;
    public long startTimestamp;
    public long endTimestamp;
    /**
     * Holds several serial numbers despite the singular name.
     */
    public List<String> serialNumber;
    /**
     * Maps a serial number to activity zone ids.
     */
    public Map<String, List<Integer>> serialNumberToActivityZone;
    public List<String> tags;
    public List<String> doorbellTags;
    public String deviceCallEventTag;
    public Integer missing;
    public Integer marked;
    public String deviceName;
    public String videoEvent;
    public String videoEventKey;
    /**
     * Primitive boolean, so it defaults to false.
     */
    public boolean fromSDCard;

    public void setFrom(Integer from) {
        this.from = from;
    }

    public void setTo(Integer to) {
        this.to = to;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setSerialNumber(List<String> serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSerialNumberToActivityZone(Map<String, List<Integer>> serialNumberToActivityZone) {
        this.serialNumberToActivityZone = serialNumberToActivityZone;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setDoorbellTags(List<String> doorbellTags) {
        this.doorbellTags = doorbellTags;
    }

    public void setDeviceCallEventTag(String deviceCallEventTag) {
        this.deviceCallEventTag = deviceCallEventTag;
    }

    public void setMissing(Integer missing) {
        this.missing = missing;
    }

    public void setMarked(Integer marked) {
        this.marked = marked;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setVideoEvent(String videoEvent) {
        this.videoEvent = videoEvent;
    }

    public String getVideoEventKey() {
        return videoEventKey;
    }

    public void setVideoEventKey(String videoEventKey) {
        this.videoEventKey = videoEventKey;
    }

    public boolean isFromSDCard() {
        return fromSDCard;
    }

    public void setFromSDCard(boolean fromSDCard) {
        this.fromSDCard = fromSDCard;
    }

    /** Copies every filter of this query into target (the lists are shared, not cloned). */
    public void copy(FilterEntry target) {
        // Only fields declared here are copied; BaseEntry fields such as language and tenantId
        // stay as they were in target, and null values overwrite target's.
        target.from = from;
        target.to = to;
        target.startTimestamp = startTimestamp;
        target.endTimestamp = endTimestamp;
        target.serialNumber = serialNumber;
        // The map is shared too, so edits to it show in both queries.
        target.serialNumberToActivityZone = serialNumberToActivityZone;
        target.tags = tags;
        target.doorbellTags = doorbellTags;
        target.deviceCallEventTag = deviceCallEventTag;
        target.missing = missing;
        target.marked = marked;
        target.deviceName = deviceName;
        target.videoEvent = videoEvent;
        target.videoEventKey = videoEventKey;
        target.fromSDCard = fromSDCard;
    }
}
