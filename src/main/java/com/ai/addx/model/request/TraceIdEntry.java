/*
 * Request body carrying one trace id, set by its constructor.
 */
package com.ai.addx.model.request;

public class TraceIdEntry extends BaseEntry {
    public String traceId;

    public TraceIdEntry(String traceId) {
        this.traceId = traceId;
    }
}
