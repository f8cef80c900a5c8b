package com.ai.guard.vicohome.notification;

import android.content.Context;

import com.belvovia.common.utils.LogUtils;
import com.alibaba.fastjson.JSON;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Random;

/**
 * Receives TPNS messages (the push service where Google services are missing, see TPNSManager).
 * The custom content is the same JSON that NotifyClickActivity reads from a TPNS notification's
 * link (XGBean); the message becomes a NotifyBean for MsgHandlerJava, as FcmMessageReceiver does.
 */
public class XGMessageReceiver extends XGPushBaseReceiver {
    private final static String TAG = "XGMessageReceiver";

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        LogUtils.d(TAG, "onTextMessage:" + message.getTitle() + "," + message.getContent() + "," + message.getCustomContent());
        try {
            XGBean xgBean = JSON.parseObject(message.getCustomContent(), XGBean.class);
            NotifyBean notifyBean = new NotifyBean(MsgHandlerJava.notifyChannelId, "301");
            notifyBean.setTitle(message.getTitle());
            notifyBean.setContent(message.getContent());
            notifyBean.setMsgId(xgBean.msgId);
            notifyBean.setMsgType(xgBean.type);
            notifyBean.setTimestamp(xgBean.timestamp);
            notifyBean.setTraceId(xgBean.traceId);
            notifyBean.setVideoEvent(xgBean.videoEvent);
            if (xgBean.device != null) {
                notifyBean.getDevice().setSerialNumber(xgBean.device.serialNumber);
                notifyBean.getDevice().setDeviceName(xgBean.device.deviceName);
            }
            if (xgBean.library != null) {
                notifyBean.getLibrary().setImageUrl(xgBean.library.imageUrl);
                notifyBean.getLibrary().setLibraryId(xgBean.library.libraryId);
            }
            if (xgBean.shareInfo != null) {
                notifyBean.getShareInfo().setAdminEmail(xgBean.shareInfo.adminEmail);
                notifyBean.getShareInfo().setAdminName(xgBean.shareInfo.adminName);
                notifyBean.getShareInfo().setAdminPhone(xgBean.shareInfo.adminPhone);
            }
            notifyBean.setNotificationId(new Random().nextInt());
            MsgHandlerJava.getInstance().handlerMsg(notifyBean);
        } catch (Throwable throwable) {
            // content that is not the expected JSON, or a type that MsgHandlerJava does not know
            LogUtils.d(TAG, "onTextMessage error", throwable);
        }
    }
}
