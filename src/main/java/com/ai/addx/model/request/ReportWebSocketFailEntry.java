/*
 * WebSocket failure report adding an error state and message, each set through its setter and null
 * until then.
 */
package com.ai.addx.model.request;

public class ReportWebSocketFailEntry extends ReportEntry {
    public String errorState;
    public String errorMsg;

    public ReportWebSocketFailEntry(String msgId) {
        super(msgId);
    }

    public void setErrorState(String errorState) {
        this.errorState = errorState;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
