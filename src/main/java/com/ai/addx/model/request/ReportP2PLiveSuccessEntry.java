/*
 * Successful P2P live result, adding a liveWay value set through its setter.
 */
package com.ai.addx.model.request;

public class ReportP2PLiveSuccessEntry extends ReportP2PLiveResultEntry {
    public String liveWay;

    public ReportP2PLiveSuccessEntry(String msgId) {
        super(msgId);
    }

    public void setLiveWay(String liveWay) {
        this.liveWay = liveWay;
    }
}
