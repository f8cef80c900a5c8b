/*
 * Bridges a native data-channel library to WebRTC peer connections, one connection per device
 * serial number. Native code calls the static methods to open or close a peer connection, open or
 * close data channels, query their state and send command messages. Each call looks up the serial
 * number in a shared map of RtcConnection entries. Each entry keeps its player, its peer
 * connection, a cached connection state and a list of its open channels. Connection and channel
 * events flow back to native code through the native callback methods, tagged with the entry's
 * serial number.
 */
package com.a4x.player.internal;

import android.content.res.AssetManager;

import com.a4x.player.ChannelTransport;
import com.a4x.player.PeerRtcConnection;
import com.a4x.player.PlayerConnection;
import com.a4x.player.PlayerFactory;
import com.a4x.player.RtcConfig;
import com.ai.addxbase.contentprovider.MyApp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.PeerConnection.PeerConnectionState;

public class DataChannelTransferProxy {

    private static Map<String, RtcConnection> connections;
    private static String logTag;

    static {
        // The native library is loaded and initialised with the application's assets before logTag
        // and the connection map are assigned. Until then, the log call here uses a literal tag.
        PlayerLog.d("DataChannelTransferProxy", "dev@ Calling Http Server");
        System.loadLibrary("a4xDatachannel");
        initDcTransfer(MyApp.getInstance().getAssets());
        logTag = "DataChannelTransferProxy";
        // Keyed by serial number. Entries are only added by createRtcConnection and are never
        // removed here; closing a connection keeps its entry in the map.
        connections = new HashMap<>();
    }


    /**
     * Finds the channel by numeric id in the entry's list and takes it out of the list before
     * closing it. A later lookup by id or label therefore no longer finds it. Returns quietly when
     * the serial number, the entry or the channel is missing.
     */
    public static void closeDataChannel(String sn, int channelId) {
        PlayerLog.d(logTag, "JNI closeDataChannel, sn:" + sn + ", channelId:" + channelId);
        if (!connections.containsKey(sn)) {
            PlayerLog.e(logTag, "can't find data channel connection for sn:" + sn);
            return;
        }
        RtcConnection connection = connections.get(sn);
        if (connection == null) {
            PlayerLog.d(logTag, "JNI closeDataChannel, connection == null, exit");
            return;
        }
        ChannelTransport dataChannel = connection.getDataChannelById(channelId);
        if (dataChannel == null) {
            PlayerLog.e(logTag, "can't find data channel for Id:" + channelId);
            PlayerLog.d(logTag, "JNI closeDataChannel, can't find data channel, exit");
            return;
        }

        connection.removeDataChannel(dataChannel);
        PlayerLog.d(logTag, "JNI closeDataChannel, A4xDataChannel="+dataChannel+ "state="+dataChannel.getState());
        dataChannel.close();
    }

    /**
     * Same as closeDataChannel, but matches the first channel whose label equals the given one.
     */
    public static void closeDataChannelLabel(String sn, String label) {
        PlayerLog.d(logTag, "JNI closeDataChannelLabel, sn:" + sn + ", label:" + label);
        if (!connections.containsKey(sn)) {
            PlayerLog.e(logTag, "can't find data channel connection for sn:" + sn);
            PlayerLog.d(logTag, "JNI closeDataChannelLabel, can't find data channel connection, exit");
            return;
        }
        RtcConnection connection = connections.get(sn);
        if (connection == null) {
            PlayerLog.e(logTag, "no rtcConnection with sn:" + sn);
            PlayerLog.d(logTag, "JNI closeDataChannelLabel, no rtcConnection, exit");
            return;
        }
        ChannelTransport dataChannel = connection.getDataChannelByLabel(label);
        if (dataChannel == null) {
            PlayerLog.e(logTag, "can't find data channel for label:" + label);
            PlayerLog.d(logTag, "JNI closeDataChannelLabel, can't find data channel, exit");
            return;
        }

        connection.removeDataChannel(dataChannel);
        dataChannel.close();
        PlayerLog.d(logTag, "JNI closeDataChannelLabel, exit");
    }

    /**
     * Delegates to RtcConnection.closeP2pConnection. The map entry stays, so a later
     * createRtcConnection for the same serial number reuses the same RtcConnection object.
     */
    public static void closeRtcConnection(String sn) {
        PlayerLog.d(logTag, "JNI closeRtcConnection, sn:" + sn);

        if (!connections.containsKey(sn)) {
            PlayerLog.e(logTag, "can't find rtc connection for sn:" + sn);
            return;
        }
        RtcConnection connection = connections.get(sn);
        if (connection != null)
            connection.closeP2pConnection();
        PlayerLog.d(logTag, "JNI closeRtcConnection, exit");
    }

    /**
     * Returns the new channel's id, or -1 when the serial number is unknown or the peer connection
     * is not CONNECTED, because the inner createDataChannel then returns null.
     */
    public static int createDataChannel(String sn, String label) {
        PlayerLog.d(logTag, "JNI createDataChannel, sn:" + sn + ", label:" + label);
        if (!connections.containsKey(sn)) {
            PlayerLog.e(logTag, "can't find peer conn or data channel connection for sn:" + sn);
            return -1;
        }
        ChannelTransport dataChannel = null;
        RtcConnection connection = connections.get(sn);
        if (connection != null)
            dataChannel = connection.createDataChannel(label);
        if (dataChannel == null) {
            PlayerLog.e(logTag, "JNI createDataChannel can't find data channel for label:" + label);
            return -1;
        }

        PlayerLog.d(logTag, "JNI createDataChannel, A4xDataChannel="+dataChannel+",state="+dataChannel.getState()+",channelId="+dataChannel.getChannelId());
        PlayerLog.d(logTag, "JNI createDataChannel, exit");
        return dataChannel.getChannelId();
    }

    /**
     * Reuses an existing entry for the serial number or registers a new one. Either way it then
     * builds a fresh player and peer connection on that entry. The channel list is not reset here.
     */
    public static void createRtcConnection(String sn) {
        PlayerLog.d(logTag, "JNI createRtcConnection, sn:" + sn);

        RtcConnection connection;
        if(connections.containsKey(sn)) {
            connection = connections.get(sn);
        } else {
            connection = new RtcConnection();
            connections.put(sn, connection);
        }
        connection.createRtcConnection(sn);
        PlayerLog.d(logTag, "JNI createRtcConnection, exit");
    }

    /**
     * Returns a JSON text such as {"dc_state":1,"channel_id":5}. dc_state is the ordinal of the
     * WebRTC DataChannel.State (CONNECTING 0, OPEN 1, CLOSING 2, CLOSED 3). A null state is
     * reported as CLOSED, that is 3. Returns an empty string when the serial number, entry or
     * label is not found.
     */
    public static String getDataChannelState(String sn, String label) {
        PlayerLog.d(logTag, "JNI getDataChannelState, sn:" + sn + ", label:" + label);
        if (!connections.containsKey(sn)) {
            PlayerLog.e(logTag, "can't find data channel connection for sn:" + sn);
            PlayerLog.d(logTag, "JNI getDataChannelState, can't find data channel connection,exit");
            return "";
        }
        RtcConnection connection = connections.get(sn);
        if (connection == null) {
            PlayerLog.d(logTag, "JNI getDataChannelState, connection == null,exit");
            return "";
        }
        ChannelTransport dataChannel = connection.getDataChannelByLabel(label);
        if (dataChannel == null) {
            PlayerLog.e(logTag, "can't find data channel for label:" + label);
            PlayerLog.d(logTag, "JNI getDataChannelState, dataChannel == null,exit");
            return "";
        }
        JSONObject obj = new JSONObject();
        try {
            DataChannel.State state = dataChannel.getState();
            int dc_state = state == null ? DataChannel.State.CLOSED.ordinal() : state.ordinal();
            obj.put("dc_state", dc_state);
            obj.put("channel_id", dataChannel.getChannelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlayerLog.d(logTag, "JNI getDataChannelState, exit");
        return obj.toString();
    }

    /**
     * Returns the ordinal of the cached PeerConnectionState, not a fresh query, or -1 for an
     * unknown serial number. A null cached state is reported as NEW, the first constant, which
     * gives 0.
     */
    public static int getPeerConnState(String sn) {
        PlayerLog.d(logTag, "JNI getPeerConnState, sn:" + sn);

        if (!connections.containsKey(sn)) {
            PlayerLog.e(logTag, "can't find peer conn for sn:" + sn);
            PlayerLog.d(logTag, "JNI getPeerConnState, can't find peer conn,exit");
            return -1;
        }

        // Unlike the other lookups, the entry is not null-checked here.
        RtcConnection connection = connections.get(sn);
        PeerConnectionState state = connection.getConnectionState();
        int state_int = state == null ? PeerConnectionState.NEW.ordinal() : state.ordinal();
        PlayerLog.d(logTag, "JNI getPeerConnState, exit");
        return state_int;
    }

    public static void myTesting() {
        PlayerLog.d("JNI DataChannelTransferProxy", "dev@ myTesting enter!!!");
    }

    /**
     * Messages always go out on the entry's command channel, which is set only once the peer
     * connection has reported CONNECTED. Returns 0 after handing the bytes to sendData, and -1
     * when there is no entry or no command channel.
     */
    public static int sendDcMessage(String sn, String message) {
        PlayerLog.d(logTag, "JNI sendDcMessage, sn:" + sn + ", message:" + message);
        if (!connections.containsKey(sn)) {
            PlayerLog.e(logTag, "can't find data channel connection for sn:" + sn);
            PlayerLog.d(logTag, "JNI sendDcMessage, can't find data channel connection,exit");
            return -1;
        }
        RtcConnection connection = connections.get(sn);
        if (connection == null) {
            PlayerLog.d(logTag, "JNI sendDcMessage, connection == null,exit");
            return -1;
        }
        ChannelTransport transportChannel = connection.cmdChannel;
        if (transportChannel == null) {
            PlayerLog.d(logTag, "JNI sendDcMessage, connection.mCmdTransportChannel == null,exit");
            return -1;
        }
        // getBytes() encodes with the platform default charset.
        transportChannel.sendData(message.getBytes(), false);
        PlayerLog.d(logTag, "JNI sendDcMessage, exit");
        return 0;
    }

    /**
     * Entry points into the native library. initDcTransfer runs once from the static block; the
     * on* methods report events from the Java side to native code.
     */
    public static native void initDcTransfer(AssetManager assetManager);

    public static native void onBinaryData(String sn, int channel, byte[] msg);

    public static native void onDcOpen(String sn, int channel, String label);

    public static native void onDcStateChange(String sn, int channel, int state);

    public static native void onMessageNative(String sn, String message);

    public static native void onPcStateChange(String sn, int state);

    /**
     * Per-device state. The channel list includes the command channel once the peer connection is
     * connected, plus every channel opened through createDataChannel.
     */
    public static class RtcConnection {
        public List<ChannelTransport> dataChannels;
        public ChannelTransport cmdChannel;
        public String serialNumber;
        public PeerRtcConnection peerConnection;
        public PlayerConnection player;
        /**
         * Last state seen, either when the connection was created or from the observer. It may
         * differ from peerConnection.getState().
         */
        public PeerConnectionState connectionState;

        /**
         * Receives peer connection state changes and caches each one. On CONNECTED it takes the
         * default data channel as the command channel, routes its events to dataChannelObserver
         * and appends it to the list. Each state, including CONNECTED, is then forwarded to native
         * code as an ordinal.
         */
        private PeerRtcConnection.RtcConnectionObserver connectionObserver = new PeerRtcConnection.RtcConnectionObserver() {

            @Override
            public void onState(PeerConnectionState state) {
                PlayerLog.d(logTag, "RtcConnectionStateObserver onConnectionChange=" + state);
                connectionState = state;
                // state.ordinal() requires a non-null state.
                int state_int = state.ordinal();
                if(state_int==PeerConnectionState.CONNECTED.ordinal()) {
                    cmdChannel = peerConnection.getDataChannel();
                    cmdChannel.setObserver(dataChannelObserver);
                    dataChannels.add(cmdChannel);
                }
                onPcStateChange(serialNumber, state_int);
            }
        };

        public void closeP2pConnection() {
            // Closing goes through the player. The channel list and command channel are cleared;
            // the cached state is left as it is.
            if (player != null) {
                player.destroyRtcConnection();
            }
            dataChannels.clear();
            cmdChannel = null;
        }

        /**
         * 处理 DCTransport 返回消息,路由给不同类型数据消息处理方法
         */
        private ChannelTransport.ChannelObserver dataChannelObserver = new ChannelTransport.ChannelObserver() {

            @Override
            public void onBinaryData(byte[] bytes, int size, int channel) {
                // The size argument is not forwarded; native code receives the whole byte array.
                DataChannelTransferProxy.onBinaryData(serialNumber, channel, bytes);
            }

            /**
             * DataChannelObserver 接口实现，处理 DataChannel 各种状态变化
             */
            @Override
            public void onDataChannelStateChange(int channel, String label, DataChannel.State state) {
                PlayerLog.d(logTag, "DataChannelObserver, onDataChannelStateChange, state=" + state + "channel="+ channel + ",label=" + label);
                // OPEN goes to onDcOpen together with the label. The other three states go to
                // onDcStateChange with their ordinal, for example CLOSED gives 3.
                switch (state) {
                    case OPEN:
                        PlayerLog.d(logTag, "DataChannelObserver, onDataChannelStateChange, CHANNEL_OPEN---webrtc");
                        onDcOpen(serialNumber, channel, label);
                        break;
                    case CONNECTING:
                    case CLOSING:
                    case CLOSED:
                        onDcStateChange(serialNumber, channel, state.ordinal());
                        break;
                }
            }

            @Override
            public void onMessage(byte[] message) {
                PlayerLog.d(logTag, "RtcConnectionStateObserver onMessage, message:" + new String(message));
                try {
                    // Decoded with the platform default charset. Messages that are not valid JSON
                    // end in the JSONException handler and are dropped.
                    JSONObject obj = new JSONObject(new String(message));
                    if (!obj.has("action")) {
                        PlayerLog.e(logTag, "processDataChannelMessage:--message--has not action");
                        return;
                    }

                    String action = obj.has("action") ? obj.optString("action") : "";
                    String requestID = obj.has("requestID") ? obj.optString("requestID") : "";
                    int returnValue = obj.has("returnValue") ? obj.optInt("returnValue") : 0;
                    int channelId = obj.has("channelId") ? obj.optInt("channelId") : 0;
                    String connectionId = obj.has("connectionId") ? obj.optString("connectionId") : "";
                    String data = obj.has("data") ? obj.get("data").toString() : "";

                    PlayerLog.d(logTag, "RtcConnectionStateObserver onMessage, action=" + action);

                    // Only the listed actions are forwarded; any other action returns without
                    // reaching native code. For dcFileError, the "parameters" field, when present,
                    // replaces "data".
                    switch (action) {
                        // for file download
                        case "dcFetchFile":
                        case "dcCancelFile":
                            break;
                        case "dcFileError":
                            if (obj.has("parameters")) {
                                data = obj.get("parameters").toString();
                            }
                            break;
                        case "dcGetSdVideoList":
                        case "dcGetSdVideoInfo":
                        case "dcGetSdEventList":
                        case "dcGetSdSearchOption":
                            break;
                        default:
                            return;
                    }

                    // Rebuilds a flat message for native code and renames requestID to requestId.
                    // For example, {"action":"dcGetSdVideoList","requestID":"r1","data":{"a":1}}
                    // becomes
                    // {"action":"dcGetSdVideoList","requestId":"r1","connectionId":"","returnValue":0,"channelId":0,"data":"{\"a\":1}"}.
                    // The nested data is passed on as a JSON string, and missing numeric fields
                    // default to 0.
                    JSONObject msgObj = new JSONObject();
                    msgObj.put("action", action);
                    msgObj.put("requestId", requestID);
                    msgObj.put("connectionId", connectionId);
                    msgObj.put("returnValue", returnValue);
                    msgObj.put("channelId", channelId);
                    msgObj.put("data", data);
                    PlayerLog.d(logTag, "Deliver message to Native, sn="+serialNumber+",msg="+msgObj.toString());
                    onMessageNative(serialNumber, msgObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOpen() {

            }

            public void onClose() {

            }
        };

        /**
         * Checks the live peer connection state, not the cached one, so a channel can only be
         * opened while the peer connection reports CONNECTED. The new channel is added to the list
         * so the id and label lookups can find it.
         */
        public ChannelTransport createDataChannel(String label) {
            PlayerLog.d(logTag, "RtcConnection.createDataChannel, label:" + label);
            if(peerConnection==null || peerConnection.getState()!=PeerConnectionState.CONNECTED) {
                PlayerLog.d(logTag, "RtcConnection.createDataChannel return null, exit");
                return null;
            }
            ChannelTransport dataChannel = peerConnection.createDataChannel(label, dataChannelObserver);
            PlayerLog.d(logTag, "RtcConnection.createDataChannel, A4xDataChannel="+dataChannel+"state="+dataChannel.getState());
            dataChannels.add(dataChannel);
            PlayerLog.d(logTag, "RtcConnection.createDataChannel, exit");
            return dataChannel;
        }

        public void createRtcConnection(String sn) {
            PlayerLog.d(logTag, "RtcConnection.createRtcConnection, sn:" + sn);
            // Set before the player is created so that observer callbacks fired during creation
            // report the right serial number.
            serialNumber = sn;
            player = PlayerFactory.instance().createPlayer(sn);
            PlayerLog.d(logTag, "RtcConnection.createRtcConnection, after createPlayer");
            RtcConfig config = new RtcConfig();
            config.dataChannelEnabled = true;
            // The observer is registered at creation, so later state changes reach onState and the
            // cached state.
            PeerRtcConnection connection = player.createRtcConnection(config, connectionObserver);
            connectionState = connection.getState();
            peerConnection = connection;
            // Repeats the command-channel setup from onState for a peer connection that is already
            // CONNECTED when it is returned.
            if(peerConnection.getState() == PeerConnectionState.CONNECTED) {
                cmdChannel = peerConnection.getDataChannel();
                cmdChannel.setObserver(dataChannelObserver);
                dataChannels.add(cmdChannel);
            }
            PlayerLog.d(logTag, "RtcConnection.createRtcConnection, exit");
        }

        public PeerConnectionState getConnectionState() {
            PlayerLog.d(logTag, "getConnectionState, mConnectionState:"+connectionState);
            return connectionState;
        }

        /**
         * Linear search that returns the first channel with the given id, or null.
         */
        public ChannelTransport getDataChannelById(int id) {
            PlayerLog.d(logTag, "getDataChannelById, id:" + id);
            for (ChannelTransport dataChannel : dataChannels) {
                if (dataChannel.getChannelId() == id) {
                    return dataChannel;
                }
            }
            return null;
        }

        /**
         * Linear search that returns the first channel whose label equals the given one, or null.
         */
        public ChannelTransport getDataChannelByLabel(String label) {
            PlayerLog.d(logTag, "getDataChannelByLabel, label:" + label);
            for (ChannelTransport dataChannel : dataChannels) {
                if (dataChannel.getChannelLabel().equals(label)) {
                    return dataChannel;
                }
            }
            return null;
        }

        /**
         * Removes by equality and only from the list. The channel itself is left open.
         */
        public void removeDataChannel(ChannelTransport channel) {
            dataChannels.remove(channel);
        }

        /**
         * Starts with an empty channel list, so the lookups work before any connection is created.
         */
        public RtcConnection() {
            dataChannels = new LinkedList<ChannelTransport>();
        }
    }

}
