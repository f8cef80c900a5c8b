/*
 * Shared field set for live view reports: device, user, network, connection type, stream protocol,
 * error and how the view ended; fields have no setters and are assigned directly.
 */
package com.ai.addx.model.request;

/** Report of one live view attempt. */
public class ReporLiveCommonEntry extends BaseEntry {
    public String serialNumber;
    public String liveId;
    /**
     * Free-text log of the connection attempt.
     */
    public String connectLog;
    public String connect_device;
    public String connect_device_model;
    public String connect_device_version;
    public String connect_device_state;
    public String country;
    public String device_name;
    public String error_msg;
    public String network;
    public String p2p_connection_type;
    public String stream_protocol;
    public String user_id;
    public String version_code;
    public String version_name;
    /** 1 success, 0 failure */
    public int live_result;
    public String cmd;
    public String endWay;
}
