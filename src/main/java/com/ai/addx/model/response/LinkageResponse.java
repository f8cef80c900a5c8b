package com.ai.addx.model.response;

import com.alibaba.fastjson.JSONObject;

/** A voice-assistant linking answer: its data as the cloud sends it (links, a status). */
public class LinkageResponse extends BaseResponse {
    public JSONObject data;
}
