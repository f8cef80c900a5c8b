/*
 * Request body carrying only the trade number of a WeChat payment.
 */
package com.ai.addx.model;

import com.ai.addx.model.request.BaseEntry;

public class PayResultWeChatPayEntry extends BaseEntry {
    public String outTradeNo;
}
