/*
 * Request body giving a vehicle label id its new name.
 */
package com.ai.addx.model.request;

public class UpdateCarLabelEntry extends BaseEntry {
    public String labelId;
    public String labelName;
}
