/*
 * Report that a P2P connection started; adds no fields of its own.
 */
package com.ai.addx.model.request;

public class ReportP2PStartEntry extends ReportEntry {
    public ReportP2PStartEntry(String msgId) {
        super(msgId);
    }
}
