package com.ai.addx.model.request;

public class ReportP2PLiveEndEntry extends ReportEntry {
    public String endWay;

    public void setEndWay(String endWay) {
        this.endWay = endWay;
    }

    public ReportP2PLiveEndEntry(String msgId) {
        super(msgId);
    }
}
