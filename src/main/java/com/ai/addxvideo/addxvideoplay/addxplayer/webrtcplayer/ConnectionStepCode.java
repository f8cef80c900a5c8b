/*
 * String constants naming the stages of a streaming connection: getting a WebRTC ticket (fresh or
 * cached), the WebSocket lifecycle, peer, ICE and SDP signaling, sending offers, peer-to-peer and
 * data channel success, and the first play command and I-frame received.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer;

public class ConnectionStepCode {
    /**
     * The values mix camelCase and snake_case, so compare against these constants rather than
     * retyping the strings.
     */
    public static final String DEVICE_WEBRTCTICKET = "deviceWebRTCTicket";
    public static final String DEVICE_WEBRTCTICKET_CACHE = "deviceWebRTCTicketCache";
    public static final String WEBSOCKET_CONNECTING = "websocket_connecting";
    public static final String WEBSOCKET_OPEN = "websocket_open";
    public static final String WEBSOCKET_DISCONNECT = "websocket_disconnect";
    public static final String PEER_IN = "peerconnection_peer_in";
    public static final String PEER_OUT = "peerconnection_peer_out";
    public static final String ICE_CANDIDATE = "peerconnection_ice_candidate";
    public static final String SDP_OFFER = "peerconnection_sdp_offer";
    public static final String SDP_ANSWER = "peerconnection_sdp_answer";
    public static final String SEND_OFFER = "send_offer";
    public static final String REQUEST_CHANGE_TRANSCEIVER_OFFER_SEND_OFFER = "requestChangeTransceiverOffer_send_offer";
    public static final String P2P_CONNECT_SUCCESS = "p2p_connect_success";
    public static final String P2P_DATACHANNEL_SUCCESS = "p2p_datachannel_success";
    public static final String START_PLAYCOMMAND_REV_SUCCESS = "start_playcommand_rev_success";
    public static final String START_PLAY_REV_FIRST_IFRAME_SUCCESS = "start_play_rev_firstiframe_success";
}
