package com.ai.addx.model.response;

import java.util.List;

/** Bird names matching a typed name (fuzzy search), best first. */
public class AiBirdSearchResponse extends BaseResponse {
    public List<BirdSearchedModel> data;
}
