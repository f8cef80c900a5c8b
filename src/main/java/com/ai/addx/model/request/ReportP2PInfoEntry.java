/*
 * P2P info report carrying only the fields of ReportEntry.
 */
package com.ai.addx.model.request;

public class ReportP2PInfoEntry extends ReportEntry {
    public ReportP2PInfoEntry(String msgId) {
        super(msgId);
    }
}
