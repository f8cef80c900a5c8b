package com.ai.addx.model.response;

public class UserAllAZResponse extends BaseResponse {
}
