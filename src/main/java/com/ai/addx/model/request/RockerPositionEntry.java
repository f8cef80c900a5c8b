package com.ai.addx.model.request;

/** Turns the camera to yaw/pitch. */
public class RockerPositionEntry extends BaseEntry {
    public String serialNumber;
    public float yaw;
    public float pitch;
}
