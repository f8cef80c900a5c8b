package com.ai.addx.model.payment;

/**
 * Outcome of a purchase. payType is the channel (-1 none yet, 1 Alipay, 2 WeChat, 3 Google);
 * payState is how it ended (0 cancelled, 1 paid, 3 failed, 4 result query failed, 6 no order).
 */
public class AddxPayState {
    public final int payType;
    public int payState;
    public String productId;
    public String errorKey;
    public String errorDesc;
    public String errorInfo;
    public String orderInfo;

    public AddxPayState(int payType) {
        this.payType = payType;
    }
}
