package com.ai.addxvideo.addxvideoplay.addxplayer;

/**
 * Result of a player request (a data-channel command answered by the camera, or a cloud call made
 * for the player). completed gets the reply's value; error gets what is known of the failure.
 */
public interface PlayerCallBack {
    void completed(Object data);

    void error(Integer errorCode, String errorMsg, Throwable throwable);

    default void error() {
        error(null, null, null);
    }

    default void error(String errorMsg) {
        error(null, errorMsg, null);
    }
}
