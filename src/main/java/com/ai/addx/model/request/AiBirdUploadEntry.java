/*
 * Holds a bird-recognition correction, filled once by its constructor, plus BaseEntry's common
 * request fields.
 */
package com.ai.addx.model.request;

/** The user's correction of a bird recognition. */
public class AiBirdUploadEntry extends BaseEntry {
    public String traceId;
    public String inputName;
    public String selectStdName;
    public String possibleStdName;

    /**
     * Arguments are stored as given, unchecked; a null simply leaves that field null.
     */
    public AiBirdUploadEntry(String traceId, String inputName, String selectStdName, String possibleStdName) {
        this.traceId = traceId;
        this.inputName = inputName;
        this.selectStdName = selectStdName;
        this.possibleStdName = possibleStdName;
    }
}
