/*
 * Request body listing records to delete, by library ids and by trace ids.
 */
package com.ai.addx.model.request;

import java.util.List;

public class DeleteRecordEntry extends BaseEntry {
    public List<Integer> libraryList;
    public List<String> traceIdList;

    public void setLibraryList(List<Integer> libraryList) {
        this.libraryList = libraryList;
    }
}
