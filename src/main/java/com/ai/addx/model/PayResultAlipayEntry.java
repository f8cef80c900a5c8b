/*
 * Request body holding the result, status and memo strings of an Alipay payment, each set through
 * its own setter.
 */
package com.ai.addx.model;

import com.ai.addx.model.request.BaseEntry;

public class PayResultAlipayEntry extends BaseEntry {
    public String result;
    public String resultStatus;
    public String memo;

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
