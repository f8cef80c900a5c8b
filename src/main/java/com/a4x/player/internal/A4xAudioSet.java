/*
 * Picks an audio output route from the listening device that is currently attached. A nested
 * receiver is registered when the class loads and reports wired-headset plugs and Bluetooth
 * headset-profile changes. Each report calls setVoiceMode, which asks getHeadSetStatus which
 * device is present and then calls one changeTo method. Each changeTo method sets the
 * speakerphone, wired, SCO and A2DP flags on the AudioManager together. The class also has
 * one-step volume changes for the call and music streams.
 */
package com.a4x.player.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import com.a4x.player.PlayerApp;

public class A4xAudioSet {
	public static class HeadsetStateReceiver extends BroadcastReceiver {
		public interface HeadsetStateListener {
			void onHeadsetState(boolean isPlug);
		}

		private HeadsetStateListener listener;

		public HeadsetStateReceiver(HeadsetStateListener l) {
			listener = l;
		}

		/**
		 * Returns 1 for a wired headset, -1 when there is no Bluetooth adapter, and 2 when
		 * Bluetooth is enabled and any of the A2DP, HEADSET or HEALTH profiles is connected.
		 * Otherwise it returns -2, which includes Bluetooth being switched off. The wired check
		 * runs first, so a wired headset wins over a connected Bluetooth device.
		 */
		public int getHeadSetStatus(Context context) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			int outdeive = -1;
			// 获取当前音频输出设备 1为有线耳机 2为蓝牙 -1为无蓝牙适配器 -2为无已连接的蓝牙设备
			if (audioManager.isWiredHeadsetOn()) {
				// 有线耳机
				return 1;
			}

			// 判断是否有蓝牙适配器
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				return -1;
			}
			// 判断蓝牙是否打开
			if (bluetoothAdapter.isEnabled()) {
				int a2pd = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
				int ha = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
				int health = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);

				// outdeive takes the value STATE_CONNECTED here, never -1, so any connected
				// profile leads to the return of 2 below.
				if (a2pd == BluetoothProfile.STATE_CONNECTED) {
					outdeive = a2pd;
				} else if (ha == BluetoothProfile.STATE_CONNECTED) {
					outdeive = ha;
				} else if (health == BluetoothProfile.STATE_CONNECTED) {
					outdeive = health;
				} else {
					outdeive = -1;
				}

				if (outdeive != -1) {
					// 蓝牙
					return 2;
				}
			}

			return -2;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// The adapter is asked for the overall HEADSET profile state rather than reading
				// the intent's extras. Only connected and disconnected states produce a callback,
				// so intermediate states such as connecting are ignored.
				int state = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
				if (BluetoothProfile.STATE_CONNECTED == state) {
					listener.onHeadsetState(true);
				}

				if (state == BluetoothProfile.STATE_DISCONNECTED) {
					listener.onHeadsetState(false);
				}

			} else if (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.hasExtra("state")) {
				// state: 0 为拔出, 1 为插入
				if (intent.getIntExtra("state", 0) == 0) {
					// A state extra other than 0 or 1 produces no callback.
					listener.onHeadsetState(false);
				} else if (intent.getIntExtra("state", 0) == 1) {
					listener.onHeadsetState(true);
				}

			}
		}

		public void registRecevier(Context context) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			context.registerReceiver(this, intentFilter);
		}
	}

	/**
	 * The listener uses the plug direction only for logging and recomputes the whole route through
	 * setVoiceMode. This field must be declared before the static block below, because static
	 * initialisers run in textual order.
	 */
	private static HeadsetStateReceiver headsetReceiver = new HeadsetStateReceiver(new HeadsetStateReceiver.HeadsetStateListener() {

		@Override
		public void onHeadsetState(boolean isAdd) {
			PlayerLog.d("A4xAudioSet", "onHeadsetState, isPlug:" + isAdd);
			setVoiceMode(PlayerApp.instance().getContext());
		}
	});

	static {
		headsetReceiver.registRecevier(PlayerApp.instance().getContext());
	}

	/**
	 * The speaker, wired and SCO settings are cleared before A2DP is enabled, so only one route
	 * flag is left on; the audio mode is not touched.
	 */
	public static void changeToBluetoothA2dp(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setWiredHeadsetOn(false);
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);
		audioManager.setBluetoothA2dpOn(true);
	}

	/**
	 * startBluetoothSco opens the SCO link before setBluetoothScoOn routes audio to it, and A2DP
	 * is cleared so the two Bluetooth routes are not both flagged.
	 */
	public static void changeToBluetoothSco(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		audioManager.setSpeakerphoneOn(false);

		audioManager.setWiredHeadsetOn(false);
		audioManager.startBluetoothSco();
		audioManager.setBluetoothScoOn(true);
		audioManager.setBluetoothA2dpOn(false);
	}

	public static void changeToHeadset(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		audioManager.stopBluetoothSco();

		audioManager.setBluetoothScoOn(false);

		audioManager.setSpeakerphoneOn(false);

		audioManager.setWiredHeadsetOn(true);
		audioManager.setBluetoothA2dpOn(false);
	}

	public static void changeToListener(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Like changeToSpeaker, but the speaker is switched off so sound goes to the earpiece.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);

		audioManager.setWiredHeadsetOn(false);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setBluetoothA2dpOn(false);
	}

	/**
	 * Unlike the Bluetooth and wired switches, this sets MODE_IN_COMMUNICATION. setVoiceMode uses
	 * it both when there is no adapter and when no device is connected.
	 */
	public static void changeToSpeaker(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);

		audioManager.setWiredHeadsetOn(false);
		audioManager.setSpeakerphoneOn(true);
		audioManager.setBluetoothA2dpOn(false);
	}

	public static Boolean getMuteState(String music) {
		return false;
	}

	/**
	 * Each volume method moves its stream by one step and does nothing when the audio service is
	 * unavailable.
	 */
	public static void lowerCallVolume(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 1);
		}
	}

	public static void lowerMusicVolume(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
		}
	}

	public static void raiseCallVolume(Context context) {

		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 1);
		}
	}

	public static void raiseMusicVolume(Context context) {

		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
		}
	}

	public static void restoreMisic() {
	}

	public static void setMisicDisable() {
	}

	/**
	 * Returns the mode to MODE_NORMAL, undoing the MODE_IN_COMMUNICATION set by changeToSpeaker
	 * and changeToListener.
	 */
	public static void setNormalMode(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null)
			am.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * Status 1 selects the wired headset, and -1 or -2 select the speaker. Status 2 keeps
	 * whichever Bluetooth route is already flagged, checking A2DP before SCO. If neither flag is
	 * on, the route is left unchanged.
	 */
	public static void setVoiceMode(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int headsetStatus = headsetReceiver.getHeadSetStatus(context);

		if (headsetStatus == 1) {
			// 有线耳机
			PlayerLog.d("A4xAudioSet", "isWiredHeadsetOn return true, changeToHeadset");
			changeToHeadset(context);
		} else if (headsetStatus == 2) {
			if (audioManager.isBluetoothA2dpOn()) {
				// 蓝牙A2DP
				PlayerLog.d("A4xAudioSet", "isBluetoothA2dpOn return true, changeToBluetoothA2dp");
				changeToBluetoothA2dp(context);
			} else if (audioManager.isBluetoothScoOn()) {
				// 蓝牙SCO
				PlayerLog.d("A4xAudioSet", "isBluetoothScoOn return true, changeToBluetoothSco");
				changeToBluetoothSco(context);
			}
		} else {
			PlayerLog.d("A4xAudioSet", "change to speaker");
			changeToSpeaker(context);
		}

	}

}
