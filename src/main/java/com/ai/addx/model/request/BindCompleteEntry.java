/*
 * Request body reporting which step a binding operation has reached, set by its constructor.
 */
package com.ai.addx.model.request;

public class BindCompleteEntry extends BaseEntry {
    public String operationId;
    public int bindStep;

    public BindCompleteEntry(String operationId, int bindStep) {
        this.operationId = operationId;
        this.bindStep = bindStep;
    }
}
