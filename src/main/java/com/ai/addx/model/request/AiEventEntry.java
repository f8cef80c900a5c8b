package com.ai.addx.model.request;

import java.util.List;

/** AI event settings of the given devices, or of all of them. */
public class AiEventEntry extends BaseEntry {
    public boolean isAll;
    public List<String> serialNumbers;

    public AiEventEntry(boolean isAll, List<String> serialNumbers) {
        this.isAll = isAll;
        this.serialNumbers = serialNumbers;
    }
}
