package com.ai.addx.model.request;

/** Row types of the vehicle label grid. */
public class GridType {
    public static final int TAB = 1;
    public static final int NO_DATA = 2;
}
