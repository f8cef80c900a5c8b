package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

/** A bird name search hit; the local* fields describe a row typed by the user. */
public class BirdSearchedModel implements JsonBean {
    public String stdName;
    public String matchName;
    public String localTypeName;
    public boolean localTypeNormal;
}
