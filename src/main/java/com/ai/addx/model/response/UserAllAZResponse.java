package com.ai.addx.model.response;

import com.ai.addx.model.ZoneBean;

import java.util.List;

/** Every activity zone of the cameras the user may see. */
public class UserAllAZResponse extends BaseResponse {
    public List<ZoneBean> data;
}
