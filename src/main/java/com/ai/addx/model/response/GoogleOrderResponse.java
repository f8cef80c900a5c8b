/*
 * Answer whose data is a single string value.
 */
package com.ai.addx.model.response;

public class GoogleOrderResponse extends BaseResponse {
    public String data;
}
