// Stand-in for org.webrtc.AudioTrack (libwebrtc's Android API). A local track sends what its
// factory's audio device records (silence when the factory has none); a remote track is played out
// through the audio device (org.webrtc.audio.WebRtcAudioTrack) at its volume, silent while disabled,
// and handed to its sinks. PCM is 16-bit mono.
package org.webrtc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<AudioTrackSink> sinks = new CopyOnWriteArrayList<>();
    private volatile double volume = 1.0;
    final AudioSource source;

    AudioTrack(String id, AudioSource source) {
        super(id, AUDIO_TRACK_KIND);
        this.source = source;
    }

    @Override
    public boolean setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (source != null) source.factory.audioDevice().updateCapture();
        return true;
    }

    public void setVolume(double volume) {
        if (volume < 0 || volume > 10) throw new IllegalArgumentException("volume must be in [0, 10]");
        this.volume = volume;
    }

    public void addSink(AudioTrackSink sink) {
        sinks.addIfAbsent(sink);
    }

    public void removeSink(AudioTrackSink sink) {
        sinks.remove(sink);
    }

    /** PCM from the remote peer: to the sinks as sent, to the speaker at this track's volume. */
    void deliverRemote(byte[] pcm, int sampleRate, int channels) {
        if (isDisposed()) return;
        int frames = pcm.length / 2 / channels;
        for (AudioTrackSink sink : sinks) {
            sink.onData(ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN), 16, sampleRate, channels, frames,
                    System.currentTimeMillis());
        }
        byte[] out = new byte[pcm.length];
        if (enabled()) {
            ByteBuffer in = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer o = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                long s = Math.round(in.getShort(i) * volume);
                o.putShort(i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s)));
            }
        }
        org.webrtc.audio.WebRtcAudioTrack.playout(out, sampleRate, channels);
    }
}
