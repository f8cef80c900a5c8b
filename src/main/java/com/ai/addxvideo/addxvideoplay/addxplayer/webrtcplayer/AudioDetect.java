/*
 * Loads the native audiodetect library when the class loads and exposes its static detect call.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer;

public class AudioDetect {

    static {
        System.loadLibrary("audiodetect");
    }

    public static native float detect(int sampleRate, int numChannels, String wavPath);
}
