/*
 * Receives FCM messages for the app. Messages that carry a notification payload go to the
 * FirebaseMessagingService base handling. Data-only messages are built into a NotifyBean by
 * handlerFcmMsg and passed to MsgHandlerJava. If building the bean throws, the message falls back
 * to the base handling.
 */
package com.ai.guard.vicohome.notification;

import com.belvovia.common.utils.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class FcmMessageReceiver extends FirebaseMessagingService {
    private final static String TAG = "FcmMessageReceiver";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d("remoteMessage",
                "getCollapseKey:" + remoteMessage.getCollapseKey(),
                "getDataMap:" + remoteMessage.getData(),
                "getFrom:" + remoteMessage.getFrom(),
                "getMessageId:" + remoteMessage.getMessageId(),
                "getMessageType():" + remoteMessage.getMessageType(),
                "remoteMessage.getTtl():" + remoteMessage.getTtl(),
                "remoteMessage.getPriority():" + remoteMessage.getPriority(),
                remoteMessage.toString());
        //通知类消息交给父类处理
        if (remoteMessage.getNotification() != null) {
            LogUtils.d(TAG, "收到一条通知行消息" + remoteMessage.getNotification().getTitle() + "," + remoteMessage.getNotification().getBody());
            super.onMessageReceived(remoteMessage);
            return;
        }
        // Catching Throwable covers, for example, a NumberFormatException from a non-numeric
        // "type", so a bad data message still reaches the base handler.
        try {
            handlerFcmMsg(remoteMessage);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            super.onMessageReceived(remoteMessage);
        }

    }

    public void handlerFcmMsg(RemoteMessage remoteMessage) throws Throwable {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        String title = data.get("title");
        String body = data.get("body");
        String timestamp = data.get("timestamp");
        String msgId = data.get("msgId");
        String traceId = data.get("traceId");
        String videoEvent = data.get("videoEvent");
        String extras = data.get("extras");
        // "extras" holds a JSON string. When the parse yields null, the device, share and
        // thumbnail fields further down stay unset.
        FcmExtraBean extraBean = JSON.parseObject(extras, new TypeReference<FcmExtraBean>() {
        });
        NotifyBean notifyBean = new NotifyBean(MsgHandlerJava.notifyChannelId, "101");
        notifyBean.setTitle(title);
        notifyBean.setContent(body);
        // Numeric fields are parsed only when present. A value such as "abc", or a timestamp
        // outside int range, throws and ends up in the catch in onMessageReceived.
        if (type != null) {
            notifyBean.setMsgType(Integer.parseInt(type));
        }
        notifyBean.setTraceId(traceId);
        notifyBean.setVideoEvent(videoEvent);
        if (msgId != null) {
            notifyBean.setMsgId(Integer.parseInt(msgId));
        }
        if (timestamp != null) {
            notifyBean.setTimestamp(Integer.parseInt(timestamp));
        }
        //生成随机id
        notifyBean.setNotificationId(new Random().nextInt());

        if (extraBean != null) {
            // When extras are present, their timestamp replaces the one parsed from the data map
            // above.
            notifyBean.setTimestamp(extraBean.timestamp);
            notifyBean.getDevice().setSerialNumber(extraBean.serialNumber);
            notifyBean.getDevice().setDeviceName(extraBean.deviceName);
            notifyBean.getShareInfo().setAdminEmail(extraBean.adminEmail);
            notifyBean.getShareInfo().setAdminName(extraBean.adminName);
            notifyBean.getLibrary().setImageUrl(extraBean.thumbnailUrl);
        }

        //msg handler 处理
        MsgHandlerJava.getInstance().handlerMsg(notifyBean);
    }

    @Override
    public void onNewToken(String token) {
        // The refreshed token is only logged here. FCMManager gets its own copy through
        // getInstanceId.
        LogUtils.e(TAG, token);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }
}
