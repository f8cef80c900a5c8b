// Stand-in for the app's cloud (see CloudServer): the help area's sharing calls, on the cloud's
// device store (state.deviceStore; a device's sharedWith holds the accounts it is shared with,
// which then see it in their device list). The admin of a camera gets a share token (the QR code's text) that expires after
// tokenTtlMillis; another account that sends it makes a share request, which the admin accepts
// (status 0: the camera is shared with the requester) or rejects (-1) while it is younger than
// requestTtlMillis; the admin lists and removes the accounts a camera is shared with. The pushes
// the cloud would send (101 to the admin on a request, 102 to the requester when accepted) are kept
// in Shares.pushes, in order, for whoever delivers them.
package cloud;

import com.ai.addx.model.ShareDeviceStatueBean;
import com.ai.addx.model.SharedStatueResponse;
import com.ai.addx.model.response.AllSharedRequestResponse;
import com.ai.addx.model.response.GetShareTokenResponse;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.Const;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

public final class ShareRoutes implements CloudServer.Routes {

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        Shares shares = Shares.of(state);
        r.on("getShareToken", call -> {
            DeviceStore.Device device = administered(state, call, call.body().getString("serialNumber"));
            Token token = new Token(UUID.randomUUID().toString().replace("-", ""), device.bean.getSerialNumber(),
                    System.currentTimeMillis() + shares.tokenTtlMillis);
            shares.tokens.put(token.shareId, token);
            GetShareTokenResponse.DataBean data = new GetShareTokenResponse.DataBean();
            data.shareId = token.shareId;
            data.expireTime = token.expiresAt / 1000;
            return ok(data);
        });
        r.on("requestShare", call -> {
            CloudState.Account user = call.user();
            Token token = shares.tokens.get(call.body().getString("shareId"));
            DeviceStore.Device device = token == null ? null : state.deviceStore.get(token.serialNumber);
            if (device == null) {
                return error(Const.ResponseCode.INVALID_SHARE_ID);
            }
            if (System.currentTimeMillis() >= token.expiresAt) {
                return error(Const.ResponseCode.SHARE_ID_EXPIRED);
            }
            if (device.adminId == user.id) {
                return error(Const.ResponseCode.SHARE_TO_ITSELF);
            }
            if (device.sharedWith.contains(user.id)) {
                return ok(null);
            }
            ShareRequest request = new ShareRequest(shares.nextRequestId++, token.shareId, token.serialNumber, user.id);
            shares.requests.put(request.id, request);
            JSONObject push = push(state, device.adminId, Const.Notification.Type.TYPE_HANDLER_SHARE_REQUEST, device);
            push.put("targetName", user.name);
            push.put("targetEmail", user.email);
            shares.pushes.add(push);
            return ok(null);
        });
        r.on("getAllShareRequest", call -> {
            CloudState.Account user = call.user();
            AllSharedRequestResponse.DataBean data = new AllSharedRequestResponse.DataBean();
            data.list = new ArrayList<>();
            for (ShareRequest request : shares.requests.values()) {
                DeviceStore.Device device = state.deviceStore.get(request.serialNumber);
                CloudState.Account target = state.findById(request.targetId);
                if (device == null || target == null || device.adminId != user.id) {
                    continue;
                }
                AllSharedRequestResponse.DataBean.ListBean bean = new AllSharedRequestResponse.DataBean.ListBean();
                bean.id = request.id;
                bean.targetId = request.targetId;
                bean.shareId = request.shareId;
                bean.deviceName = device.bean.getDeviceName();
                bean.targetEmail = target.email;
                bean.targetName = target.name;
                data.list.add(bean);
            }
            return ok(data);
        });
        r.on("handlerShareRequest", call -> {
            JSONObject b = call.body();
            ShareRequest request = shares.requests.get(b.getIntValue("id"));
            DeviceStore.Device device = request == null ? null : state.deviceStore.get(request.serialNumber);
            if (device == null || device.adminId != call.user().id || request.targetId != b.getIntValue("targetId")) {
                return error(Const.ResponseCode.INVALID_REQUEST_ID);
            }
            shares.requests.remove(request.id);
            if (System.currentTimeMillis() - request.madeAt > shares.requestTtlMillis) {
                return error(Const.ResponseCode.REQUEST_EXPIRED);
            }
            if (b.getIntValue("status") == 0) {
                device.sharedWith.add(request.targetId);
                shares.pushes.add(push(state, request.targetId, Const.Notification.Type.TYPE_RESULT_SHARE_REQUEST, device));
            }
            return ok(null);
        });
        r.on("getDeviceSharedStatue", call -> {
            DeviceStore.Device device = administered(state, call, call.body().getString("serialNumber"));
            SharedStatueResponse.DataBean data = new SharedStatueResponse.DataBean();
            data.list = new ArrayList<>();
            for (int id : device.sharedWith) {
                CloudState.Account account = state.findById(id);
                if (account != null) {
                    ShareDeviceStatueBean.SharedUserBean user = new ShareDeviceStatueBean.SharedUserBean();
                    user.userId = account.id;
                    user.name = account.name;
                    user.email = account.email;
                    data.list.add(user);
                }
            }
            return ok(data);
        });
        r.on("cancelShareDevice", call -> {
            DeviceStore.Device device = administered(state, call, call.body().getString("serialNumber"));
            device.sharedWith.remove(call.body().getIntValue("targetId"));
            return ok(null);
        });
    }

    /** The camera if the caller is its admin; otherwise the no-access answer. */
    private static DeviceStore.Device administered(CloudState state, CloudServer.Call call, String serialNumber) {
        CloudState.Account user = call.user();
        DeviceStore.Device device = state.deviceStore.get(serialNumber);
        if (device == null || device.adminId != user.id) {
            throw error(Const.ResponseCode.DEVICE_NO_ACCESS);
        }
        return device;
    }

    private static JSONObject push(CloudState state, int to, int msgType, DeviceStore.Device device) {
        CloudState.Account admin = state.findById(device.adminId);
        JSONObject push = new JSONObject();
        push.put("to", to);
        push.put("msgType", msgType);
        JSONObject shareInfo = new JSONObject();
        shareInfo.put("adminName", admin == null ? null : admin.name);
        shareInfo.put("adminEmail", admin == null ? null : admin.email);
        push.put("shareInfo", shareInfo);
        JSONObject camera = new JSONObject();
        camera.put("serialNumber", device.bean.getSerialNumber());
        camera.put("deviceName", device.bean.getDeviceName());
        push.put("device", camera);
        return push;
    }

    /** A share QR code's token. */
    static final class Token {
        final String shareId;
        final String serialNumber;
        final long expiresAt;

        Token(String shareId, String serialNumber, long expiresAt) {
            this.shareId = shareId;
            this.serialNumber = serialNumber;
            this.expiresAt = expiresAt;
        }
    }

    /** A request to see a camera, made with a share token, until the admin answers it. */
    static final class ShareRequest {
        final int id;
        final String shareId;
        final String serialNumber;
        final int targetId;
        final long madeAt = System.currentTimeMillis();

        ShareRequest(int id, String shareId, String serialNumber, int targetId) {
            this.id = id;
            this.shareId = shareId;
            this.serialNumber = serialNumber;
            this.targetId = targetId;
        }
    }

    /** The sharing state of one cloud. */
    public static final class Shares {
        private static final Map<CloudState, Shares> ALL = new WeakHashMap<>();
        /** How long a share QR code may be used. */
        public long tokenTtlMillis = 30 * 60 * 1000L;
        /** How long the admin may answer a request. */
        public long requestTtlMillis = 24 * 60 * 60 * 1000L;
        /** The pushes sent, oldest first: to (account id), msgType, shareInfo, device. */
        public final List<JSONObject> pushes = new ArrayList<>();
        final Map<String, Token> tokens = new LinkedHashMap<>();
        final Map<Integer, ShareRequest> requests = new LinkedHashMap<>();
        int nextRequestId = 1;

        public static Shares of(CloudState state) {
            synchronized (ALL) {
                return ALL.computeIfAbsent(state, s -> new Shares());
            }
        }

        /** The last push sent to the account, or null. */
        public JSONObject lastPushTo(int accountId) {
            for (Iterator<JSONObject> it = new java.util.LinkedList<>(pushes).descendingIterator(); it.hasNext(); ) {
                JSONObject push = it.next();
                if (push.getIntValue("to") == accountId) {
                    return push;
                }
            }
            return null;
        }
    }
}
