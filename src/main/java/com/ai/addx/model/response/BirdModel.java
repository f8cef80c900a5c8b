package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

/** A bird the AI matched, with Wikipedia text filled in on the phone. */
public class BirdModel implements JsonBean {
    public String birdName;
    public String birdStdName;
    public String matchName;
    public String enName;
    public String wikiBirdDesc;
    public String wikiBirdIcon;

    /** The bird's standard (scientific) name, as the correction call names it. */
    public String getStdName() {
        return birdStdName;
    }
}
