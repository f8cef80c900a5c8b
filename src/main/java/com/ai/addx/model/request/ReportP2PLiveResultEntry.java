/*
 * Fields shared by the P2P live success and fail reports, set by direct assignment except the two
 * error fields, which have setters.
 */
package com.ai.addx.model.request;

/** How a P2P live view ended, in the tracking fields. */
public class ReportP2PLiveResultEntry extends ReportEntry {
    /**
     * Separate from error_code and error_msg below; setting one pair leaves the other null.
     */
    public String errorState;
    public String errorMsg;
    public String live_player_type;
    public String stream_protocol;
    public String connect_device;
    public String current_is_fullscreen;
    /**
     * A String here, unlike the int live_result of ReporLiveCommonEntry.
     */
    public String live_result;
    public String retry_code;
    public String error_code;
    public String error_msg;
    public String download_speeds;
    public String connect_device_version;
    public String connect_device_model;
    /**
     * The only numeric field; it defaults to 0 when not set.
     */
    public long wait_time;
    public String is_p2p_channel_reconnect;
    public String p2p_connection_type;
    public String live_id;
    public String live_step;
    public String stop_way;

    public ReportP2PLiveResultEntry(String msgId) {
        super(msgId);
    }

    public void setErrorState(String errorState) {
        this.errorState = errorState;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
