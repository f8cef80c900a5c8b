/*
 * Answer whose data is a list of BirdModel birds, each with names and Wikipedia fields.
 */
package com.ai.addx.model.response;

import java.util.List;

public class AiBirdSimilarResponse extends BaseResponse {
    public List<BirdModel> data;
}
