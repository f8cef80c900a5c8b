package com.ai.addx.model;

/** Who a device is shared with. */
public class ShareDeviceStatueBean {
    public static class SharedUserBean implements JsonBean {
        public int userId;
        public String name;
        public String email;
    }
}
