/*
 * Request body answering a share request: its ids and a status code.
 */
package com.ai.addx.model.request;

public class HandlerShareRequestEntry extends BaseEntry {
    public int id;
    public int targetId;
    public String shareId;
    public int status;
}
