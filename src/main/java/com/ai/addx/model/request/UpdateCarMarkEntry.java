package com.ai.addx.model.request;

import com.ai.addx.model.JsonBean;
import java.util.List;
import java.util.Map;

/** Changes to vehicle labels; only the lists that are set are applied. */
public class UpdateCarMarkEntry extends BaseEntry {
    public List<String> markLabelIds;
    public List<String> unmarkLabelIds;
    public List<String> deleteLabelIds;
    /** Images to delete, by the id of the label they belong to. */
    public Map<String, ? extends List<String>> deleteLabelImages;
    public List<Merges> merges;

    public void setMarkLabelIds(List<String> markLabelIds) {
        this.markLabelIds = markLabelIds;
    }

    public void setDeleteLabelIds(List<String> deleteLabelIds) {
        this.deleteLabelIds = deleteLabelIds;
    }

    /** Merges the label labelId into toLabelId. */
    public static class Merges implements JsonBean {
        public String labelId;
        public String toLabelId;

        public Merges(String labelId, String toLabelId) {
            this.labelId = labelId;
            this.toLabelId = toLabelId;
        }
    }
}
