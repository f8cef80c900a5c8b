/*
 * Response wrapper whose public data field holds one TagBean.
 */
package com.ai.addx.model.response;

public class VideoSearchOptionResponse extends BaseResponse {
    public TagBean data;
}
