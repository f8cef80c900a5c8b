/*
 * Report of a P2P live view ending, adding how it ended through endWay.
 */
package com.ai.addx.model.request;

public class ReportP2PLiveEndEntry extends ReportEntry {
    public String endWay;

    public ReportP2PLiveEndEntry(String msgId) {
        super(msgId);
    }

    public void setEndWay(String endWay) {
        this.endWay = endWay;
    }
}
