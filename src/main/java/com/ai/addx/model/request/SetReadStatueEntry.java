/*
 * Carries a libraryId and a missing value as ints, both 0 until set, alongside whatever BaseEntry
 * holds; the setters store values without checks.
 */
package com.ai.addx.model.request;

public class SetReadStatueEntry extends BaseEntry{
    //"libraryId": 0,
    //        "missing": 1
    private int libraryId;
    private int missing;

    public int getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(int libraryId) {
        this.libraryId = libraryId;
    }

    public int getMissing() {
        return missing;
    }

    public void setMissing(int missing) {
        this.missing = missing;
    }
}
