/*
 * Stand-in for com.yzq.zxing (yzq's ZXing scanner library, JitPack only, served by no registry):
 * the beep and vibration after a code is read. The beep is a short system tone (ToneGenerator),
 * played only while the ringer is in normal mode; the vibration lasts 200 ms.
 */
package com.yzq.zxing.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

public final class BeepManager {

    private static final int BEEP_MS = 150;
    private static final int VIBRATE_MS = 200;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playBeep = true;
    private boolean vibrate;
    private boolean beepNow;

    public BeepManager(Context context) {
        this.context = context.getApplicationContext();
        updatePrefs();
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /** Takes the settings and the ringer mode into account for the next beeps. */
    public synchronized void updatePrefs() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        beepNow = playBeep && (audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (beepNow) {
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME * 8 / 10);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
            handler.postDelayed(tone::release, BEEP_MS + 50);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(VIBRATE_MS);
            }
        }
    }
}
