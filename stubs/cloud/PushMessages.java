// Stand-in for the app's cloud (see CloudServer): its push sender. For a camera's event it builds
// the data of the message the cloud sends through FCM (type, title, body, timestamp, msgId,
// traceId, videoEvent, and the "extras" JSON with the camera and the recording's picture); the
// start command and the tests hand it to the app as FCM delivers it (a RemoteMessage). Through TPNS
// the cloud sends the same message as a title, a text and a custom content JSON (tpnsCustomContent).
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushMessages {
    private static final AtomicInteger MSG_IDS = new AtomicInteger(1);

    private PushMessages() {
    }

    /** A motion message (type 2) for a recording: the camera's name as title, the event as body. */
    public static Map<String, String> motion(CloudState state, LibraryRoutes.Recording rec) {
        String deviceName = state.deviceRecord(rec.serialNumber).bean.getDeviceName();
        JSONObject extras = new JSONObject();
        extras.put("timestamp", rec.timestamp);
        extras.put("serialNumber", rec.serialNumber);
        extras.put("deviceName", deviceName);
        extras.put("thumbnailUrl", state.baseUrl + "/library/files/" + rec.id + ".jpg");
        Map<String, String> data = new HashMap<>();
        data.put("type", "2");
        data.put("title", deviceName);
        data.put("body", "Motion detected(" + deviceName + ")");
        data.put("timestamp", String.valueOf(rec.timestamp));
        data.put("msgId", String.valueOf(MSG_IDS.getAndIncrement()));
        data.put("traceId", PushRoutes.TRACE_PREFIX + rec.id);
        if (rec.videoEvent != null) {
            data.put("videoEvent", rec.videoEvent);
        }
        data.put("extras", extras.toJSONString());
        return data;
    }

    /** A message that only tells something: 301 low battery, 401/402 plan change, 101/102 sharing. */
    public static Map<String, String> notice(int type, String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("type", String.valueOf(type));
        data.put("title", title);
        data.put("body", body);
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("msgId", String.valueOf(MSG_IDS.getAndIncrement()));
        return data;
    }

    /** A sharing message (101 request, 102 result) naming the admin and the camera in its extras. */
    public static Map<String, String> share(int type, String adminName, String adminEmail, String deviceName) {
        JSONObject extras = new JSONObject();
        extras.put("adminName", adminName);
        extras.put("adminEmail", adminEmail);
        extras.put("deviceName", deviceName);
        Map<String, String> data = notice(type, deviceName, adminName + " shares " + deviceName);
        data.put("extras", extras.toJSONString());
        return data;
    }

    /**
     * The custom content of the same message sent through TPNS: type, msgId, timestamp, traceId,
     * videoEvent, the camera ("device"), the picture ("library") and the sharing admin ("shareInfo").
     */
    public static String tpnsCustomContent(Map<String, String> data) {
        JSONObject extras = data.get("extras") == null ? new JSONObject() : JSON.parseObject(data.get("extras"));
        JSONObject device = new JSONObject();
        device.put("serialNumber", extras.get("serialNumber"));
        device.put("deviceName", extras.get("deviceName"));
        JSONObject library = new JSONObject();
        library.put("imageUrl", extras.get("thumbnailUrl"));
        JSONObject shareInfo = new JSONObject();
        shareInfo.put("adminName", extras.get("adminName"));
        shareInfo.put("adminEmail", extras.get("adminEmail"));
        JSONObject content = new JSONObject();
        content.put("type", Integer.parseInt(data.get("type")));
        content.put("msgId", Integer.parseInt(data.get("msgId")));
        content.put("timestamp", Integer.parseInt(data.get("timestamp")));
        content.put("traceId", data.get("traceId"));
        content.put("videoEvent", data.get("videoEvent"));
        content.put("device", device);
        content.put("library", library);
        content.put("shareInfo", shareInfo);
        return content.toJSONString();
    }
}
