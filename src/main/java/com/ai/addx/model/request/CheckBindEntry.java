/*
 * Request body carrying only the id of a binding operation to check.
 */
package com.ai.addx.model.request;

public class CheckBindEntry extends BaseEntry {
    public String operationId;
}
