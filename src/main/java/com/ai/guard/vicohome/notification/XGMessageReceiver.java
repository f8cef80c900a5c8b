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
            xgBean.copyTo(notifyBean);
            notifyBean.setNotificationId(new Random().nextInt());
            MsgHandlerJava.getInstance().handlerMsg(notifyBean);
        } catch (Throwable throwable) {
            // content that is not the expected JSON, or a type that MsgHandlerJava does not know
            LogUtils.d(TAG, "onTextMessage error", throwable);
        }
    }
}
