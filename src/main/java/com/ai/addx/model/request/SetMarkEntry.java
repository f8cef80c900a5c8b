/*
 * Request body to mark or unmark records, addressed by one library id or by id and trace-id
 * strings.
 */
package com.ai.addx.model.request;

public class SetMarkEntry extends BaseEntry {
    public int marked;
    public int libraryId;
    /**
     * Plain Strings, unlike the int libraryId; getters exist only for marked and traceIds.
     */
    public String libraryIds;
    public String traceIds;

    public int getMarked() {
        return marked;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }

    public void setLibraryId(int libraryId) {
        this.libraryId = libraryId;
    }

    public void setLibraryIds(String libraryIds) {
        this.libraryIds = libraryIds;
    }

    public String getTraceIds() {
        return traceIds;
    }

    public void setTraceIds(String traceIds) {
        this.traceIds = traceIds;
    }
}
