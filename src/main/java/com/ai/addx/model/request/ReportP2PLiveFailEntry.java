/*
 * Failed P2P live result; adds nothing to ReportP2PLiveResultEntry.
 */
package com.ai.addx.model.request;

public class ReportP2PLiveFailEntry extends ReportP2PLiveResultEntry {
    public ReportP2PLiveFailEntry(String msgId) {
        super(msgId);
    }
}
