/*
 * Pairs a support request with the response holding its comments so one row can show both; each
 * field stays null until its setter runs, and the getters return whatever was set last.
 */
package com.ai.guard.vicohome.modules.mine.about;

import zendesk.support.CommentsResponse;
import zendesk.support.Request;

/** One row of the feedback history: a support request and its comments. */
public class FeedbackHistoryModel {
    private Request request;
    private CommentsResponse commentsResponse;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public CommentsResponse getCommentsResponse() {
        return commentsResponse;
    }

    public void setCommentsResponse(CommentsResponse commentsResponse) {
        this.commentsResponse = commentsResponse;
    }
}
