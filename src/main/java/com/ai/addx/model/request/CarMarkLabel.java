package com.ai.addx.model.request;

import com.ai.addx.model.JsonBean;
import java.util.List;

/** A vehicle the AI recognises; type and textName make grid headers of the same list. */
public class CarMarkLabel implements JsonBean {
    public String labelId;
    public String labelName;
    public String coverImageUrl;
    public List<String> images;
    public boolean marked;
    /** a GridType; 0 for a vehicle */
    public int type;
    public String textName;
    public int categoryIndex;
}
