/*
 * Request body holding only the id of a share.
 */
package com.ai.addx.model.request;

public class ShareIdEntry extends BaseEntry {
    public String shareId;
}
