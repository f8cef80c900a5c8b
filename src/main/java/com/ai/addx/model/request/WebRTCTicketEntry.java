/*
 * Request body naming the device, by serialNumber, for which a WebRTC ticket is asked.
 */
package com.ai.addx.model.request;

public class WebRTCTicketEntry extends BaseEntry {
    public String serialNumber;

    public WebRTCTicketEntry(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
