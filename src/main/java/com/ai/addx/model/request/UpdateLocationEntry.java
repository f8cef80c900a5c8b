/*
 * Request body changing a location's name, keyed by location id and admin id.
 */
package com.ai.addx.model.request;

public class UpdateLocationEntry extends BaseEntry {
    public int id;
    public int adminId;
    public String locationName;
}
