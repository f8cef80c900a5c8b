/*
 * Request body for a plan order; only productId and tradeType have setters, while the other fields
 * are assigned directly.
 */
package com.ai.addx.model;

import com.ai.addx.model.request.BaseEntry;

public class OrderEntry extends BaseEntry {
    public int productId;
    /** 0 one-time product, 1 subscription */
    public int tradeType;
    public int guidanceSource;
    public String purchaseToken;
    public String outTradeNo;

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }
}
