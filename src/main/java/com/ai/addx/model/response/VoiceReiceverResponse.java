/*
 * Response that nests a device's audio settings: data holds a DataBean, whose deviceAudio carries
 * the ring key number, the live-audio and recording toggles and the live speaker volume.
 * DoorBellRingKey is a separate bean with an id and a preview url.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public class VoiceReiceverResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public DeviceAudio deviceAudio;
    }

    public static class DeviceAudio implements JsonBean {
        public int doorBellRingKey;
        public boolean liveAudioToggleOn;
        public int liveSpeakerVolume;
        public boolean recordingAudioToggleOn;
    }

    public static class DoorBellRingKey implements JsonBean {
        public String id;
        /** the tone to play as a preview */
        public String url;
    }
}
