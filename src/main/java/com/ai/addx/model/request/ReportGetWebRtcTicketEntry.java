/*
 * Report of whether fetching a WebRTC ticket succeeded; success stays false unless set.
 */
package com.ai.addx.model.request;

public class ReportGetWebRtcTicketEntry extends ReportEntry {
    public boolean success;

    public ReportGetWebRtcTicketEntry(String msgId) {
        super(msgId);
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
