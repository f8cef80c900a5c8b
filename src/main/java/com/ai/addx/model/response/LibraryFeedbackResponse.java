/*
 * Answer carrying the video feedback form; ItemBean adds nothing to FeedbackOptionBean.
 */
package com.ai.addx.model.response;

public class LibraryFeedbackResponse extends BaseResponse {
    public QuestionFeedBackBean data;

    public static class ItemBean extends FeedbackOptionBean {
    }
}
