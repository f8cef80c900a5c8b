/*
 * The form has a title, a remark and two lists of LibraryFeedbackResponse.ItemBean options. first
 * is read through isFirst.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import java.util.List;

/** The video feedback form. */
public class QuestionFeedBackBean implements JsonBean {
    public boolean first;
    public String aiRecognitionTitle;
    public String remark;
    /**
     * playOptions and options are separate lists of the same item type.
     */
    public List<LibraryFeedbackResponse.ItemBean> playOptions;
    public List<LibraryFeedbackResponse.ItemBean> options;

    public boolean isFirst() {
        return first;
    }
}
