package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

/** Search options of the library. */
public class TagBean implements JsonBean {
}
