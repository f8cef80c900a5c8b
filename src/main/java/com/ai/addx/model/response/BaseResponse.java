package com.ai.addx.model.response;

import java.io.Serializable;

/**
 * Every cloud answer: result 0 (or more) is success, a negative result is an error code
 * (com.belvovia.common.Const.ResponseCode), msg its text. Subclasses add their own data.
 */
public class BaseResponse implements Serializable {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
