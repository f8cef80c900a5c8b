/*
 * Request body pairing a tier uid with a product id, both set by the constructor.
 */
package com.ai.addx.model.request;

public class BirdFreeProductEntry extends BaseEntry {
    public String tierUid;
    public int productId;

    public BirdFreeProductEntry(String tierUid, int productId) {
        this.tierUid = tierUid;
        this.productId = productId;
    }
}
