/*
 * Request body holding only a location name.
 */
package com.ai.addx.model.request;

public class LocationEntry extends BaseEntry {
    public String locationName;
}
