/*
 * Request body that carries a single exchange code id.
 */
package com.ai.addx.model;

import com.ai.addx.model.request.BaseEntry;

public class ExchangeCodeId extends BaseEntry {
    public String id;

    public ExchangeCodeId(String id) {
        this.id = id;
    }
}
