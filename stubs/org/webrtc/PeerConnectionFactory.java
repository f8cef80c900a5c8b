// Stand-in for org.webrtc.PeerConnectionFactory (libwebrtc's Android API): makes the stand-in's
// peer connections, audio and video sources and tracks. initialize() must run first, as in
// libwebrtc. Without an audio device module the factory's microphone records silence.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnectionFactory {
    private static volatile boolean initialized;
    private static final AtomicInteger TRACK_IDS = new AtomicInteger();

    public static class InitializationOptions {
        final Context applicationContext;

        private InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    /**
     * Only sets a flag and ignores the options, unlike libwebrtc, which also loads its native
     * library and stores the application context.
     */
    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Options options;
        private AudioDeviceModule audioDeviceModule;
        private DefaultVideoEncoderFactory videoEncoderFactory;
        private DefaultVideoDecoderFactory videoDecoderFactory;

        private Builder() {
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) {
            this.videoEncoderFactory = factory;
            return this;
        }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) {
            this.videoDecoderFactory = factory;
            return this;
        }

        /**
         * The options and the video encoder and decoder factories set on this builder go unused
         * here, unlike libwebrtc, which hands them to the native factory.
         */
        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            JavaAudioDeviceModule adm = audioDeviceModule instanceof JavaAudioDeviceModule
                    ? (JavaAudioDeviceModule) audioDeviceModule
                    : JavaAudioDeviceModule.builder(null).createAudioDeviceModule();
            return new PeerConnectionFactory(adm);
        }
    }

    private final JavaAudioDeviceModule audioDevice;

    private PeerConnectionFactory(JavaAudioDeviceModule audioDevice) {
        this.audioDevice = audioDevice;
    }

    JavaAudioDeviceModule audioDevice() {
        return audioDevice;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        PeerConnection pc = new PeerConnection(this, rtcConfig, observer);
        audioDevice.attach(new JavaAudioDeviceModule.Recipient() {
            @Override
            public boolean wantsCapture() {
                return pc.wantsCapture();
            }

            @Override
            public boolean isGone() {
                return pc.isDisposed();
            }

            @Override
            public void onCaptured(byte[] pcm, int sampleRate, int channelCount) {
                pc.sendCapturedAudio(pcm, sampleRate, channelCount);
            }
        });
        return pc;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(this, constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id, source);
    }

    /**
     * isScreencast is ignored in this stub, unlike libwebrtc, which passes it to the native
     * source.
     */
    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id == null ? "video" + TRACK_IDS.incrementAndGet() : id);
        source.addTrack(track);
        return track;
    }

    public void dispose() {
        audioDevice.release();
    }
}
