// Stand-in for org.webrtc.audio.JavaAudioDeviceModule (libwebrtc's Android API): the factory's
// microphone. While a connection sends an enabled local audio track it records 10 ms chunks of
// 48 kHz mono 16-bit PCM from android.media.AudioRecord (the given audio source), hands each chunk
// to the samples-ready callback and then to the connections. Built without a context it records
// silence. Playout of remote audio goes through WebRtcAudioTrack.
// attach/updateCapture are the stand-in's own glue for PeerConnectionFactory.
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.CopyOnWriteArrayList;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public static final int SAMPLE_RATE = 48000;
    public static final int CHUNK_BYTES = SAMPLE_RATE / 100 * 2;

    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    /** The stand-in's glue: a connection that may want the microphone. */
    public interface Recipient {
        boolean wantsCapture();

        boolean isGone();

        void onCaptured(byte[] pcm, int sampleRate, int channelCount);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        private AudioTrackErrorCallback audioTrackErrorCallback;
        private AudioRecordErrorCallback audioRecordErrorCallback;
        private SamplesReadyCallback samplesReadyCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setAudioSource(int audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        /**
         * The callback is stored but never passed to the module, so playout errors are never
         * reported through it, unlike libwebrtc.
         */
        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            this.audioTrackErrorCallback = callback;
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            this.audioRecordErrorCallback = callback;
            return this;
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            this.samplesReadyCallback = callback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    private final Context context;
    private final int audioSource;
    private final AudioRecordErrorCallback audioRecordErrorCallback;
    private final SamplesReadyCallback samplesReadyCallback;
    private final CopyOnWriteArrayList<Recipient> recipients = new CopyOnWriteArrayList<>();
    private volatile boolean microphoneMute;
    private Thread captureThread;

    private JavaAudioDeviceModule(Builder builder) {
        this.context = builder.context;
        this.audioSource = builder.audioSource;
        this.audioRecordErrorCallback = builder.audioRecordErrorCallback;
        this.samplesReadyCallback = builder.samplesReadyCallback;
    }

    public void attach(Recipient recipient) {
        recipients.addIfAbsent(recipient);
    }

    /** Starts recording when some connection wants it, stops when none does. */
    public synchronized void updateCapture() {
        boolean wanted = false;
        for (Recipient r : recipients) {
            if (r.isGone()) {
                recipients.remove(r);
            } else if (r.wantsCapture()) {
                wanted = true;
            }
        }
        if (wanted && captureThread == null) {
            captureThread = new Thread(this::captureLoop, "AudioRecordJavaThread");
            captureThread.setDaemon(true);
            captureThread.start();
        } else if (!wanted && captureThread != null) {
            captureThread.interrupt();
            captureThread = null;
        }
    }

    private void captureLoop() {
        AudioRecord record = null;
        if (context != null) {
            try {
                int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // No platform echo canceller or noise suppressor is attached to this AudioRecord,
                // whereas libwebrtc's recorder enables the hardware ones by default where the
                // device has them.
                record = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK_BYTES * 2));
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    if (audioRecordErrorCallback != null) audioRecordErrorCallback.onWebRtcAudioRecordInitError("AudioRecord not initialized");
                    record.release();
                    record = null;
                } else {
                    // Unlike libwebrtc, the recording state is not checked after starting, so
                    // AUDIO_RECORD_START_STATE_MISMATCH is never reported.
                    record.startRecording();
                }
            } catch (RuntimeException e) {
                if (audioRecordErrorCallback != null) {
                    audioRecordErrorCallback.onWebRtcAudioRecordStartError(AudioRecordStartErrorCode.AUDIO_RECORD_START_EXCEPTION, e.getMessage());
                }
                record = null;
            }
        }
        long start = System.nanoTime();
        long chunk = 0;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                byte[] pcm = new byte[CHUNK_BYTES];
                if (record != null) {
                    int read = 0;
                    while (read < pcm.length) {
                        int n = record.read(pcm, read, pcm.length - read);
                        // A failed or empty read ends the chunk early and leaves the rest of it as
                        // zeros; libwebrtc reports such a read through onWebRtcAudioRecordError,
                        // and this stub does not.
                        if (n <= 0) break;
                        read += n;
                    }
                }
                if (microphoneMute) java.util.Arrays.fill(pcm, (byte) 0);
                if (samplesReadyCallback != null) {
                    samplesReadyCallback.onWebRtcAudioRecordSamplesReady(
                            new AudioSamples(AudioFormat.ENCODING_PCM_16BIT, 1, SAMPLE_RATE, pcm));
                }
                for (Recipient r : recipients) {
                    if (r.wantsCapture()) r.onCaptured(pcm, SAMPLE_RATE, 1);
                }
                chunk++;
                long due = start + chunk * 10_000_000L;
                long wait = due - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        } catch (InterruptedException ignored) {
            // stopped
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (RuntimeException ignored) {
                    // already stopped
                }
                record.release();
            }
        }
    }

    @Override
    public void release() {
        recipients.clear();
        updateCapture();
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        WebRtcAudioTrack.setSpeakerMute(mute);
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }
}
