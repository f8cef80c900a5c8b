/*
 * Request entry carrying the one code to redeem, set when constructed.
 */
package com.ai.addx.model;

import com.ai.addx.model.request.BaseEntry;

public class ExchangeCode extends BaseEntry {
    public String code;

    public ExchangeCode(String code) {
        this.code = code;
    }
}
