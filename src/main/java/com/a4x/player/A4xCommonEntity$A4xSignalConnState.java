package com.a4x.player;

public enum A4xCommonEntity$A4xSignalConnState {// 外部信令链接状态
    SIGNAL_IDLE,// 信令空闲
    SIGNAL_CONNECTING,// 信令正在链接
    SIGNAL_VERIFY_CERTS,//信令正在验证证书
    SIGNAL_CONNECTED,// 信令链接成功
    SIGNAL_DISCONNECT,// 信令链接断开
    SIGNAL_RECONNECTING,// 信令重连中
    SIGNAL_RELEASING,//信令正在关闭
    SIGNAL_CLOSED //信令关闭
}
