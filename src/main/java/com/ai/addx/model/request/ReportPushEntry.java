/*
 * Push receipt filled field by field through setters; every field starts null or 0.
 */
package com.ai.addx.model.request;

/** Receipt of a push message. */
public class ReportPushEntry extends BaseEntry {
    public String msgId;
    public int msgType;
    public String pushType;
    public String phoneModel;
    /**
     * A long, stored as given with no conversion.
     */
    public long timestamp;
    public String traceId;
    public String videoEvent;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Overload for numeric ids that stores the decimal text, so setMsgId(42) makes getMsgId()
     * return "42"; both overloads write the same field, so the last call wins.
     */
    public void setMsgId(int msgId) {
        this.msgId = String.valueOf(msgId);
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setVideoEvent(String videoEvent) {
        this.videoEvent = videoEvent;
    }
}
