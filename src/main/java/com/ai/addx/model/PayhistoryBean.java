package com.ai.addx.model;

/** A bought plan. */
public class PayhistoryBean implements JsonBean {
}
