/*
 * Request body carrying one query id, set through its setter.
 */
package com.ai.addx.model.request;

public class QueryIdEntry extends BaseEntry {
    public String queryId;

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }
}
