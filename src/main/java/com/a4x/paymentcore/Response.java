package com.a4x.paymentcore;

/**
 * What a pay step hands back to a screen: code 0 is success; 2010 the cloud has no products,
 * 2020 the store does not know them, 3010 paying failed (subCode 1 cancelled by the user, 2
 * already owned, 3 product not found). data carries the step's result.
 */
public class Response<T> {
    private final int code;
    private final String message;
    private T data;
    private int subCode;

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean getSuccess() {
        return isSuccess();
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", subCode=" + subCode + ", message=" + message + "}";
    }
}
