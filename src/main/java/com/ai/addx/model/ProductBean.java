package com.ai.addx.model;

/** A plan product; the local* fields are worked out on the phone. */
public class ProductBean implements JsonBean {
    public int productId;
    /** 0 common, 1 subscription, 2 upgrade */
    public int productType;
    public String month;
    public String currency;
    public String currentPrice;
    public String originalPrice;
    public boolean localCurrentFreeBirdItem;
    public boolean localCurrentFreeRecommand;
    public String localCurrentTierUid;

    public String getMonth() {
        return month;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }
}
