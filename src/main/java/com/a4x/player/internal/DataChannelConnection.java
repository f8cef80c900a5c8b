/*
 * Wraps one WebRTC data channel as a ChannelTransport and fans its events out to weakly held
 * observers. createDataChannel opens the channel on a PeerConnection and registers the inner
 * DataChannel.Observer. That observer turns native state changes into updateState calls. It passes
 * binary frames straight to observers and sends text frames through processDataChannelMessage,
 * which parses them as JSON. The state field gates sendData and only reads OPEN after updateState
 * has run. close tears the native channel down, notifies observers of CLOSED, and then drops them.
 */
package com.a4x.player.internal;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

import com.a4x.player.ChannelTransport;

public class DataChannelConnection implements ChannelTransport {
    public enum DataChannelState {
        CHANNEL_IDLE,
        CHANNEL_CONNECTING,
        CHANNEL_OPEN,
        CHANNEL_CLOSING,
        CHANNEL_CLOSED,
    }
    private String logTag = "DataChannelConnection";
    private DataChannel localDataChannel = null;
    private int channelId;
    private String channelLabel;
    /**
     * Weak references let observers be collected without unregistering; cleared references stay in
     * the list and are skipped at each notification.
     */
    private List<WeakReference<ChannelTransport.ChannelObserver>> observers = new LinkedList<>();
    /**
     * Starts at CONNECTING, so sendData refuses to send until updateState moves it to OPEN.
     */
    public DataChannel.State state = DataChannel.State.CONNECTING;

    @Override
    public void close() {
        PlayerLog.w(logTag, "====DataChannelConnection.close(), " + "state=" +
                state + "channelId=" + channelId + ",label=" + channelLabel + ",this=" + this);
        // A second close, or a close before any channel was created, returns here without
        // notifying observers again.
        if (state == DataChannel.State.CLOSING || state == DataChannel.State.CLOSED)
            return;
        if (localDataChannel == null)
            return;
        // Unregistering before close stops native state callbacks from reaching this object while
        // it is being torn down.
        localDataChannel.unregisterObserver();
        localDataChannel.close();
        localDataChannel.dispose();
        localDataChannel = null;
        // Observers receive CLOSED here, before the list is cleared on the next line, so each live
        // observer hears it once.
        updateState(DataChannel.State.CLOSED);
        observers.clear();
        PlayerLog.w(logTag, "=====DataChannelConnection, stop done");
    }

    public void createDataChannel(PeerConnection peerConnection, String label) {
        PlayerLog.d(logTag, "======createDataChannel ");
        channelLabel = label;
        // On a null result the channel id and state are left untouched and no observer is
        // registered.
        localDataChannel = peerConnection.createDataChannel(label, new DataChannel.Init());
        if (localDataChannel == null) {
            PlayerLog.e(logTag, "======createDataChannel failed, return null");
            return;
        }
        channelId = localDataChannel.id();
        localDataChannel.registerObserver(dataChannelObserver);
        PlayerLog.d(logTag, "======createDataChannel over," + "mChannelId=" + channelId);
        // When the id read at creation is above 1, the channel is marked OPEN at once instead of
        // waiting for onStateChange.
        if (channelId > 1) {
            updateState(DataChannel.State.OPEN);
        }
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public String getChannelLabel() {
        return channelLabel;
    }

    @Override
    public DataChannel.State getState() {
        return state;
    }

    public void processDataChannelMessage(byte[] msg) {
        // Decodes with the platform default charset; text that is not valid JSON throws
        // JSONException, is only printed, and no observer gets the message.
        String jsonMessage = new String(msg);
        try {
            JSONObject obj = new JSONObject(jsonMessage);
            // Messages without an "action" key are dropped here and never reach observers.
            if (!obj.has("action")) {
                PlayerLog.e(logTag, "processDataChannelMessage:--message--has not action");
                return;
            }
            String action = "";
            if (obj.has("action")) {
                action = obj.optString("action");
            }
            switch (action) {
                // A "dataChannelConnected" action marks the channel OPEN even if the native state
                // callback has not yet reported OPEN.
                case "dataChannelConnected":
                    PlayerLog.e(logTag,"processDataChannelMessage:--CMD_DATACHANNEL_CONNECTED, call updateState()");
                    updateState(DataChannel.State.OPEN);
                    break;
                default:
                    break;
            }
            if (observers.size() == 0)
                return;
            PlayerLog.e(logTag, "processDataChannelMessage,msg=" + jsonMessage);
            PlayerLog.e(logTag, "processDataChannelMessage,channelId=" + channelId + ",calling observer " + "onMessage,observer count=" + observers.size());
            // Every message that passed the action check is forwarded, including
            // "dataChannelConnected", as the original raw bytes.
            Iterator iterator = observers.iterator();
            while (iterator.hasNext()) {
                WeakReference ob = (WeakReference) iterator.next();
                if (ob != null && ob.get() != null) {
                    ((ChannelTransport.ChannelObserver) ob.get()).onMessage(msg);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    public void release() {
        // Only drops the reference, without unregistering, closing or disposing, so afterwards
        // sendData returns -1 and close returns early.
        localDataChannel = null;
    }

    @Override
    public int sendData(byte[] data, boolean binary) {
        // Returns -1 for a missing channel, a channel that is not OPEN, or a failed native send,
        // and 0 when the send is accepted.
        if (localDataChannel == null || state != DataChannel.State.OPEN) {
            PlayerLog.d(logTag, "sendData, datachannel have not open");
            return -1;
        }
        PlayerLog.d(logTag, "sendData, data:" + data + ", binary:" + binary);
        boolean result = localDataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(data), binary));
        if (!result) {
            PlayerLog.e(logTag, "sendData error");
            return -1;
        }
        return 0;
    }

    @Override
    public void setObserver(ChannelTransport.ChannelObserver observer) {
        boolean hasAdded = false;

        // Compares by identity against live references, so registering the same observer twice
        // adds it only once while the first reference is still alive.
        if (observers.size() > 0) {
            Iterator iterator = observers.iterator();

            while (iterator.hasNext()) {
                if (((WeakReference) iterator.next()).get() == observer) {
                    hasAdded = true;
                    break;
                }
            }
        }

        if (!hasAdded) {
            WeakReference ref = new WeakReference(observer);
            observers.add(ref);
        }
    }

    public void updateState(DataChannel.State state) {
        // The field is stored before the empty-list check, so getState reflects the change even
        // when nobody is listening.
        this.state = state;
        if (observers.size() == 0)
            return;
        PlayerLog.d(logTag, "updateState enter, state=" + state + "channelId=" + channelId);
        Iterator iterator = observers.iterator();

        while (iterator.hasNext()) {
            WeakReference ref = (WeakReference) iterator.next();
            if (ref != null && ref.get() != null) {
                PlayerLog.d(logTag, "updateState calling " + "onDataChannelStateChange, state=" + state + ",mChannelId=" + channelId);
                ((ChannelTransport.ChannelObserver) ref.get()).onDataChannelStateChange(channelId, channelLabel, state);
            }
        }

    }

    // 设置DataChannelObserver监听
    private DataChannel.Observer dataChannelObserver = new DataChannel.Observer() {

        @Override
        public void onBufferedAmountChange(long l) {
            PlayerLog.e(logTag, "createDataChannel--onBufferedAmountChange");
        }

        @Override
        public void onStateChange() {
            if (localDataChannel == null) {
                PlayerLog.e(logTag, "onStateChange, mLocalDataChannel is null");
                return;
            }
            PlayerLog.d(logTag, "createDataChannel onStateChange state=" + localDataChannel.state() + "channelId=" + channelId);

            // Only OPEN and CLOSED have special handling; every other native state falls through
            // to the updateState call below.
            switch (localDataChannel.state()) {
                case CLOSED:
                    PlayerLog.e(logTag, "=====datachannel onStateChange CLOSED");
                    break;
                case OPEN:
                    // The id is re-read on open in case the creation-time value was not final.
                    channelId = localDataChannel.id();
                    PlayerLog.d(logTag, "createDataChannel OPEN! ID=" + localDataChannel.id() + ",label=" + localDataChannel.label() + "mChannelId=" + channelId + "mLabel=" + channelLabel);
                    if (observers.size() == 0)
                        break;
                    Iterator iterator = observers.iterator();
                    while (iterator.hasNext()) {
                        WeakReference ref = (WeakReference) iterator.next();
                        if (ref != null && ref.get() != null) {
                            ((ChannelTransport.ChannelObserver) ref.get()).onOpen();
                        }
                    }
                    PlayerLog.e(logTag, "datachannel onStateChange OPEN");
                    break;
            }
            // Runs after the onOpen callbacks for every native state, so on open each observer
            // gets onOpen first and then onDataChannelStateChange with OPEN.
            updateState(localDataChannel.state());
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            if (buffer.binary) {
                // Copies the remaining bytes before checking for observers, then hands out the
                // copy with its length and this channel's id.
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes, 0, buffer.data.remaining());
                if (observers.size() == 0)
                    return;
                Iterator iterator = observers.iterator();
                while (iterator.hasNext()) {
                    WeakReference ob = (WeakReference) iterator.next();
                    if (ob != null && ob.get() != null) {
                        ((ChannelTransport.ChannelObserver) ob.get()).onBinaryData(bytes, bytes.length, channelId);
                    }
                }
            } else {
                byte[] bytes;
                // Uses the backing array directly when there is one; otherwise it copies the
                // remaining bytes.
                if (buffer.data.hasArray()) {
                    bytes = buffer.data.array();
                } else {
                    bytes = new byte[buffer.data.remaining()];
                    buffer.data.get(bytes, 0, buffer.data.remaining());
                }
                processDataChannelMessage(bytes);
            }
        }
    };
}
