package com.ai.addx.model.request;

/** A voice-assistant platform to link or unlink ("amazon", "google"). */
public class LinkagePlatformEntry extends BaseEntry {
    public String platform;
}
