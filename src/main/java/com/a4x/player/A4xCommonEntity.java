/*
 * Holds the SDK's shared code tables as nested enums, each pairing an int code with a text, plus
 * the signalling connection states and the listener of AP-mode signalling. The lookups walk
 * values() in declaration order and return the first constant whose current index matches, falling
 * back to a fixed default rather than null. Indexes can be changed through setIndex, so a lookup
 * compares against whatever index was last set on a constant.
 */
package com.a4x.player;

/**
 * The A4x SDK's shared types: video resolutions, device and error codes, the signalling states and
 * the listener of the AP-mode signalling.
 */
public class A4xCommonEntity {
    /**
     * Index -1 stands for automatic choice and 0 to 11 for fixed sizes, with value the width x
     * height text.
     */
    public enum VideoResolution {
        VIDEO_SIZE_AUTO(-1, "auto"),
        VIDEO_SIZE_640x360(0, "640x360"),
        VIDEO_SIZE_640x480(1, "640x480"),
        VIDEO_SIZE_960x720(2, "960x720"),
        VIDEO_SIZE_1280x720(3, "1280x720"),
        VIDEO_SIZE_1280x960(4, "1280x960"),
        VIDEO_SIZE_1920x1080(5, "1920x1080"),
        VIDEO_SIZE_2048x1440(6, "2048x1440"),
        VIDEO_SIZE_2048x1536(7, "2048x1536"),
        VIDEO_SIZE_2304x1296(8, "2304x1296"),
        VIDEO_SIZE_2560x1440(9, "2560x1440"),
        VIDEO_SIZE_3840x2160(10, "3840x2160"),  //4K
        VIDEO_SIZE_7680x4320(11, "7680x4320");//8K
        private int index;
        private String value;
        private VideoResolution(int index, String value) {
            this.index = index;
            this.value = value;
        }
        public int getIndex() {
            return this.index;
        }
        public String getValue() {
            return this.value;
        }
        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * An instance method, so it is called on any constant; e.g. index -1 gives
         * VIDEO_SIZE_AUTO, while an unknown index such as 42 gives VIDEO_SIZE_1280x720.
         */
        public VideoResolution getValue(int index) {
            for (VideoResolution resolution: VideoResolution.values()) {
                if (resolution.index == index) {
                    return resolution;
                }
            }
            return VIDEO_SIZE_1280x720;
        }
    }

    public enum DeviceState {
        SDCARD_INVALID(1, "设备无sdcard或者被拔除"),
        SDCARD_NO_RECORDFILE(2, "设备无录像文件"),
        SDCARD_NEEDTO_REFORMAT(3, "sdcard格式不支持，需要格式化"),
        RECORD_IS_PLAYING(4, "当前有人正在观看录像"),
        SDCARD_IS_FORMATING(5,"SD卡正在格式化"),
        INTERNAL_ERROR(6, "设备内部错误");

        private int index;
        private String value;

        private DeviceState(int index, String value) {
            this.index = index;
            this.value = value;
        }

        public int getIndex() {
            return this.index;
        }

        public String getValue() {
            return this.value;
        }

        public void setIndex(int index) { this.index = index;}

        /**
         * An unknown index such as 0 falls back to INTERNAL_ERROR, the same constant index 6
         * gives.
         */
        public DeviceState getValue(int index) {
            for (DeviceState errorMessage: DeviceState.values()) {
                if (errorMessage.index == index) {
                    return errorMessage;
                }
            }
            return INTERNAL_ERROR;
        }
    }

    /**
     * Codes are not contiguous: -1 and 2 to 6 are general results, 3002 and 3004 connection
     * limits, -1022 to -1025 login states, -2133 dormancy and -10 a playback failure.
     */
    public enum ErrorMessage {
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
         * Public and non-final, so callers read or overwrite the code directly.
         */
        public int index;
        public String value;

        private ErrorMessage(int index, String value) {
            this.index = index;
            this.value = value;
        }

        /**
         * Static, unlike the other lookups; e.g. getError(3) gives ERR_DENY_ACCESS, while
         * getError(1) matches no constant and gives ERR_UNKNOWN, whose own index is 100.
         */
        public static ErrorMessage getError(int index) {
            for (ErrorMessage errorMessage: ErrorMessage.values()) {
                if (errorMessage.index == index) {
                    return errorMessage;
                }
            }
            return ERR_UNKNOWN;
        }
        public void setIndex(int index) { this.index = index;}
    }

    public enum A4xSignalConnState {// 外部信令链接状态
        SIGNAL_IDLE,// 信令空闲
        SIGNAL_CONNECTING,// 信令正在链接
        SIGNAL_VERIFY_CERTS,//信令正在验证证书
        SIGNAL_CONNECTED,// 信令链接成功
        SIGNAL_DISCONNECT,// 信令链接断开
        SIGNAL_RECONNECTING,// 信令重连中
        SIGNAL_RELEASING,//信令正在关闭
        SIGNAL_CLOSED //信令关闭
    }

    /** Receives the AP-mode signalling: messages from the camera, state changes, errors. */
    public interface ISignalMessageListener {
        void onSignalMsg(byte[] messageBytes);

        /**
         * Receives the A4xSignalConnState values declared above.
         */
        void onState(A4xSignalConnState state);

        void onError(int errCode, String errMsg);
    }
}
