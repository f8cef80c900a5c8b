// Stand-in for org.webrtc.voiceengine.WebRtcAudioEffects (libwebrtc's Android API): whether the
// platform's echo canceller exists (android.media.audiofx) and may be used.
package org.webrtc.voiceengine;

import android.media.audiofx.AcousticEchoCanceler;

public class WebRtcAudioEffects {
    /** The stand-in excludes no device model. */
    public static boolean isAcousticEchoCancelerBlacklisted() {
        return false;
    }

    public static boolean isAcousticEchoCancelerSupported() {
        try {
            return AcousticEchoCanceler.isAvailable();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static boolean canUseAcousticEchoCanceler() {
        return isAcousticEchoCancelerSupported() && !WebRtcAudioUtils.useWebRtcBasedAcousticEchoCanceler()
                && !isAcousticEchoCancelerBlacklisted();
    }
}
