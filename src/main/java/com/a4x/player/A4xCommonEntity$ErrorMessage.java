package com.a4x.player;

public enum A4xCommonEntity$ErrorMessage {
    ERR_OK(0, "ok"),
    ERR_TIMEOUT(-1, "timeout"),
    ERR_FAILED(2, "fail"),
    ERR_DENY_ACCESS(3, "deny access"),
    ERR_MAX_LIMIT_CONNECTION(3002, "limit connection"),
    ERR_INVALID_ARGUMENT(5, "invalid parameter"),
    ERR_IN_PROGRESS(6, "in progress"),
    ERR_UNKNOWN(100, "unknown error"),
    ERR_WEBSOCKET_HAVE_EXIST(3004, "websocket have exist"),
    ERR_NOT_LOGIN(-1022, "not login"),
    ERR_LOG_IN_EXPIRED(-1023, "webrtcticket expired"),
    ERR_ACCOUNT_GET_KICKED(-1024, "have login in other app"),
    ERR_TOKEN_MISSING(-1025, "token missing"),
    ERR_IN_DORMANCYPLAN(-2133, "device dormant in plan"),

    //play 错误
    ERR_PLAY_NOTRECV_FIRSTFRAME(-10, "connected but not recv first frame");

    /**
     * These fields are public and mutable. Changing index on a constant changes what getError
     * returns for every caller.
     */
    public int index;
    public String value;

    private A4xCommonEntity$ErrorMessage(int index, String value) {
        this.index = index;
        this.value = value;
    }

    /**
     * Indices are distinct, so at most one constant matches. Unmatched codes, such as 1, map to
     * ERR_UNKNOWN (100).
     */
    public static A4xCommonEntity$ErrorMessage getError(int index) {
        for (A4xCommonEntity$ErrorMessage errorMessage: A4xCommonEntity$ErrorMessage.values()) {
            if (errorMessage.index == index) {
                return errorMessage;
            }
        }
        return ERR_UNKNOWN;
    }
    public void setIndex(int index) { this.index = index;}
}
