package com.ai.addx.model;

/** A bought plan. */
public class PayhistoryBean implements JsonBean {
    public String name;
    public String currency;
    public String price;
    /** When it was bought, in seconds. */
    public long payTime;
    /** When it ends (a subscription: when it renews), in seconds. */
    public long endTime;
}
