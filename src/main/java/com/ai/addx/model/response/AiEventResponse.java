package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import java.util.List;

/** Per device, the AI event objects and whether each is switched on. */
public class AiEventResponse extends BaseResponse {
    public List<DataBean> data;

    public static class DataBean implements JsonBean {
        public String serialNumber;
        public List<AnalysisModelBean> list;
    }

    public static class AnalysisModelBean implements JsonBean {
        public String eventObject;
        public boolean checked;
    }
}
