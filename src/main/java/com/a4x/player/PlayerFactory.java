package com.a4x.player;

import com.ai.addx.model.DeviceBean;
import com.ai.addxbase.DeviceManager;
import com.ai.addxvideo.addxvideoplay.addxplayer.AddxPlayerManager;

/**
 * Hands out the player of a camera: the app's player of that device (AddxPlayerManager), so the
 * SDK and the app's views share one player per camera.
 */
public class PlayerFactory {
    private static final PlayerFactory INSTANCE = new PlayerFactory();

    public static PlayerFactory instance() {
        return INSTANCE;
    }

    public IA4xMediaPlayer createPlayer(String sn) {
        DeviceBean device = DeviceManager.getInstance().get(sn);
        if (device == null) {
            device = new DeviceBean();
            device.setSerialNumber(sn);
        }
        IA4xMediaPlayer player = (IA4xMediaPlayer) AddxPlayerManager.getInstance().getPlayer(device);
        ((com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer) player).setDataSource(device);
        return player;
    }
}
