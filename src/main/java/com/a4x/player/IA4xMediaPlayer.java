package com.a4x.player;

/**
 * The SDK's media player of one camera: live start, audio, talk-back with the voice changer
 * (0 normal, 1 man, 2 monster, 3 girl), handset or speaker, and the AP-mode signalling to a
 * camera's hotspot.
 */
public interface IA4xMediaPlayer extends PlayerConnection {
    void startLive(RtcConfig config);

    void audioEnable(boolean enable);

    void speakEnable(boolean enable);

    void switchHandsetAndSpeaker(boolean handset);

    void changeVoice(int type);

    void initAPMode(String ip, String userId);

    void sendSignalMessage(byte[] bytes, int len, boolean isPriority);

    void setSignalMessageListener(A4xCommonEntity.ISignalMessageListener listener);
}
