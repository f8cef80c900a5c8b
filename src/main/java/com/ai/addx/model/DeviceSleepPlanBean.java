package com.ai.addx.model;

/** One day of a sleep plan; plans are grouped by period. */
public class DeviceSleepPlanBean implements JsonBean {
    public Integer period;
    public Integer planDay;
    public Integer startHour;
    public Integer startMinute;
    public Integer endHour;
    public Integer endMinute;
}
