/*
 * Static helpers that route and adjust Android audio output for live video playback. setVoiceMode
 * sets the AudioManager mode, then picks a route by checking outputs in a fixed priority: wired
 * headset, then Bluetooth A2DP, then Bluetooth SCO, and the speaker otherwise. Each changeTo
 * method turns its own route on and clears the competing flags. Other helpers read a device's mute
 * flag, reapply mute on playing players and step stream volumes.
 */
package com.ai.addxvideo.addxvideoplay;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.belvovia.common.utils.LogUtils;
import com.ai.addxbase.DeviceManager;
import com.ai.addxbase.LocalDevice;
import com.ai.addxvideo.addxvideoplay.addxplayer.AddxPlayerManager;
import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer;

import java.util.Collection;
import java.util.Iterator;

/**
 * 声音设置接口
 */
public class AddxAudioSet {


    /**
     * 获取播放声音的状态
     *
     * @return true 为静音
     */
    public static Boolean getMuteState(String sn) {
        // An unknown serial number gives a null device, which counts as muted, so playback stays
        // silent until the device is registered.
        LocalDevice localDevice = DeviceManager.getInstance().get(sn);
        return localDevice == null || localDevice.isNeedMute();
    }

    /**
     * 修改播放器声音模式
     *
     */
    public static void setAllVoiceMode() {
        // Only players that are playing are touched, and each gets its own current mute value
        // back, so the call reapplies the existing state rather than changing it.
        Collection<IVideoPlayer> allPlayer = AddxPlayerManager.getInstance().getAllPlayer();
        if (allPlayer != null && allPlayer.size() > 0) {
            Iterator<IVideoPlayer> iterator = allPlayer.iterator();
            while (iterator.hasNext()) {
                IVideoPlayer player = iterator.next();
                if (player.isPlaying()) {
                    player.muteVoice(player.getMute(), false);
                }
            }
        }
    }

    /**
     * 设置语音模式，并按当前输出设备切换声音通道
     *
     */
    public static void setVoiceMode(Context context, int mode) {
        LogUtils.d("AddxAudioSet", "setMode" + mode);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The mode is applied first; the branches below only change routing flags.
        am.setMode(mode);
        // 当已经插入有线耳机时，切换到耳机
        if (am.isWiredHeadsetOn()) {
            AddxAudioSet.changeToHeadset(context);

        } else if (am.isBluetoothA2dpOn()) {
            // A2DP is checked before SCO, so when both report on, the media profile wins.
            AddxAudioSet.changeToBluetoothA2dp(context);
        } else if (am.isBluetoothScoOn()) {
            // 当已经打开蓝牙模式
            AddxAudioSet.changeToBluetoothSco(context);
        } else {
            // With no headset or Bluetooth route reported, output falls back to the loudspeaker.
            AddxAudioSet.changeToSpeaker(context);
        }
    }


    /**
     * 修改播放器声音模式
     *
     */
    public static void changeToListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Devices below API 21 (LOLLIPOP) get MODE_IN_CALL; newer ones get MODE_IN_COMMUNICATION.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            am.setMode(AudioManager.MODE_IN_CALL);
        } else {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        // Bluetooth SCO is stopped and flagged off, and the speakerphone is switched off.
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);
        // The wired and A2DP flags are also cleared, so no route is forced and, in this voice
        // mode, the platform plays through the earpiece.
        am.setWiredHeadsetOn(false);
        am.setSpeakerphoneOn(false);
        am.setBluetoothA2dpOn(false);
    }


    /**
     * 修改播放器声音模式
     *
     */
    public static void changeToSpeaker(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // SCO is stopped before its flag is cleared, leaving the speakerphone as the only route
        // set.
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);
        am.setWiredHeadsetOn(false);
        am.setSpeakerphoneOn(true);
        am.setBluetoothA2dpOn(false);
    }


    /**
     * 修改播放器声音模式
     *
     */
    public static void changeToHeadset(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);
        am.setSpeakerphoneOn(false);
        // The speakerphone is cleared before the wired flag is set, and SCO is stopped so it does
        // not keep the audio link.
        am.setWiredHeadsetOn(true);
        am.setBluetoothA2dpOn(false);
    }


    /**
     * 修改播放声音模式
     *
     */
    public static void changeToBluetoothSco(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(false);
        am.setWiredHeadsetOn(false);
        // On Android, startBluetoothSco starts the link asynchronously, so the SCO flag is set
        // right after the request, possibly before the link is connected.
        am.startBluetoothSco();
        am.setBluetoothScoOn(true);
        am.setBluetoothA2dpOn(false);
    }

    /**
     * 切换到蓝牙A2DP输出
     *
     */
    public static void changeToBluetoothA2dp(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(false);
        am.setWiredHeadsetOn(false);
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);
        // A2DP is enabled last, after SCO is stopped, so only the A2DP flag remains set.
        am.setBluetoothA2dpOn(true);
    }


    /**
     * 增大通话音量
     *
     */
    public static void raiseCallVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // One ADJUST_RAISE step on the voice-call stream, with FLAG_SHOW_UI showing the system
            // volume panel; a null AudioManager is skipped.
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }

    }


    public static void setMisicDisable() {
    }


    public static void restoreMisic() {
    }


    public static void lowerMusicVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // One step down on STREAM_MUSIC, showing the system volume panel.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }


    public static void lowerCallVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Same single step as raiseCallVolume, but downward.
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }


    /**
     * 增大音乐音量
     *
     */
    public static void raiseMusicVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }
}
