/*
 * Base of the tracking reports: msgId is fixed by the constructor, and subclasses pass it through
 * super while adding their own fields.
 */
package com.ai.addx.model.request;

/** A live-view tracking report, identified by msgId. */
public class ReportEntry extends BaseEntry {
    public String msgId;
    public String liveId;
    /**
     * Set through setConnectLog; it has no getter.
     */
    public String connectLog;

    public ReportEntry(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setConnectLog(String connectLog) {
        this.connectLog = connectLog;
    }
}
