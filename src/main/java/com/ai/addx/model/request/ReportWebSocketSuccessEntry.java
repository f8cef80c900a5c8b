/*
 * WebSocket success report carrying only the fields of ReportEntry.
 */
package com.ai.addx.model.request;

public class ReportWebSocketSuccessEntry extends ReportEntry {
    public ReportWebSocketSuccessEntry(String msgId) {
        super(msgId);
    }
}
