/*
 * Reply whose data is a list of plans, each with its devices.
 */
package com.ai.addx.model;

import com.ai.addx.model.response.BaseResponse;
import java.util.List;

public class VipManagerResponse extends BaseResponse {
    public List<VimManagerBean> data;
}
