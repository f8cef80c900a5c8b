/*
 * Feedback on one library record: codes chosen, a free remark and the user id.
 */
package com.ai.addx.model.request;

import java.util.List;

public class LibraryFeedbackEntry extends BaseEntry {
    public int libraryId;
    public String traceId;
    public List<Integer> codes;
    public String remark;
    public int userId;
}
