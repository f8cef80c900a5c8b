// Stand-in for org.webrtc.DataChannel (libwebrtc's Android API): a labelled message channel of a
// peer connection, carried by the stand-in's loopback transport. It opens when the connection
// comes up (or at once when created on a connected one); messages sent before that are refused.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED
    }

    private final PeerConnection owner;
    private final String label;
    private volatile int id;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(PeerConnection owner, String label, int id) {
        this.owner = owner;
        this.label = label;
        this.id = id;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        this.observer = null;
    }

    public String label() {
        return label;
    }

    public int id() {
        return id;
    }

    public State state() {
        return state;
    }

    public long bufferedAmount() {
        // Always 0, unlike libwebrtc, which reports the bytes queued on the channel but not yet
        // sent.
        return 0;
    }

    public void close() {
        if (state == State.CLOSED) return;
        owner.closeChannel(this);
        setState(State.CLOSED);
    }

    public void dispose() {
        close();
        observer = null;
    }

    public boolean send(Buffer buffer) {
        if (state != State.OPEN) return false;
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return owner.sendOnChannel(this, bytes, buffer.binary);
    }

    void open(int id) {
        this.id = id;
        setState(State.OPEN);
    }

    void setState(State newState) {
        if (state == newState) return;
        state = newState;
        Observer o = observer;
        if (o != null) o.onStateChange();
    }

    void receive(byte[] bytes, boolean binary) {
        Observer o = observer;
        if (o != null && state == State.OPEN) o.onMessage(new Buffer(ByteBuffer.wrap(bytes), binary));
    }
}
