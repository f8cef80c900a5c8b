package com.a4x.paymentcore;

/**
 * What a store step (connect, query, pay, acknowledge) ended in: code, the store, the store's own
 * response code as subCode, a message, and its payload (product details, purchases).
 */
public class Result2 {
    private PayCode code;
    private final PayType payType;
    private int subCode;
    private String message;
    private Object any;

    public Result2(PayCode code, PayType payType, int subCode, String message, Object any) {
        this.code = code;
        this.payType = payType;
        this.subCode = subCode;
        this.message = message;
        this.any = any;
    }

    public PayCode getCode() {
        return code;
    }

    public void setCode(PayCode code) {
        this.code = code;
    }

    public PayType getPayType() {
        return payType;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getAny() {
        return any;
    }

    public void setAny(Object any) {
        this.any = any;
    }

    public boolean isSuccess() {
        return code == PayCode.Success;
    }

    @Override
    public String toString() {
        return "Result{" + code + ", " + payType + ", subCode=" + subCode + ", " + message + "}";
    }
}
