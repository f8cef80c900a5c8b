/*
 * Answer with the AI capabilities the cloud reports; its data object holds only magicPix, a
 * MagicPixBean.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.MagicPixBean;

public class AiCapabilityResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public MagicPixBean magicPix;
    }
}
