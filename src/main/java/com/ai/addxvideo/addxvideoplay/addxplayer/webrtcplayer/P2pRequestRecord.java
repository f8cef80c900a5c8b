/*
 * Plain holder pairing a request id and an entry with a weakly held PlayerCallBack.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer;

import com.ai.addxvideo.addxvideoplay.addxplayer.PlayerCallBack;

import java.lang.ref.WeakReference;

public class P2pRequestRecord{
    public Object  entry;
    public String requestId;
    public WeakReference<PlayerCallBack> callBack;
}
