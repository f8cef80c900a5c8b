/*
 * Request body that names one device by serial number and three attribute-group flags; the only
 * constructor sets all four fields, so a caller chooses every flag up front.
 */
package com.ai.addx.model;

import com.ai.addx.model.request.BaseEntry;

/** Which attribute groups of a device to read. */
public class GetAttributesRequest extends BaseEntry {
    public String serialNumber;
    public boolean fixedAttributes;
    public boolean realTimeAttributes;
    public boolean modifiableAttributes;

    public GetAttributesRequest(String serialNumber, boolean fixedAttributes, boolean realTimeAttributes, boolean modifiableAttributes) {
        this.serialNumber = serialNumber;
        this.fixedAttributes = fixedAttributes;
        this.realTimeAttributes = realTimeAttributes;
        this.modifiableAttributes = modifiableAttributes;
    }
}
