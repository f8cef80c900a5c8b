/*
 * Request body carrying one library id, set by the constructor.
 */
package com.ai.addx.model.request;

public class LibraryIdEntry extends BaseEntry {
    public int libraryId;

    public LibraryIdEntry(int libraryId) {
        this.libraryId = libraryId;
    }
}
