package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

/** A choosable answer of the video feedback form; code 0 is a header row. */
public class FeedbackOptionBean implements JsonBean {
    public int code;
    public String title;
    public boolean checked;
}
