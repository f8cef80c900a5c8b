/*
 * Answer with no data of its own; only result and msg from BaseResponse matter.
 */
package com.ai.addx.model.response;

public class HandlerShareRequestResponse extends BaseResponse {
}
