/*
 * Response whose data, a PaymentData, holds a list of PaymentItem beans; both nested types
 * implement JsonBean.
 */
package com.ai.addx.model.response.cloudsave;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.response.BaseResponse;
import java.util.List;

public class PaymentResponse extends BaseResponse {
    public PaymentData data;

    public static class PaymentData implements JsonBean {
        public List<PaymentItem> list;

        public static class PaymentItem implements JsonBean {
        }
    }
}
