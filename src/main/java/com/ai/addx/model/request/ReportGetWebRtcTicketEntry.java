package com.ai.addx.model.request;

public class ReportGetWebRtcTicketEntry extends ReportEntry {
    public boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ReportGetWebRtcTicketEntry(String msgId) {
        super(msgId);
    }
}
