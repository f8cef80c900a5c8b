package com.ai.addx.model;

import java.io.Serializable;
import java.util.List;

/** A sleep plan as edited on the phone. */
public class LocalPlanData implements Serializable {
    public String serialNumber;
    public Integer period;
    public List<Integer> planDay;
    public Integer startHour;
    public Integer startMinute;
    public Integer endHour;
    public Integer endMinute;
}
