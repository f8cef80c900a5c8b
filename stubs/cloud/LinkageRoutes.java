// Stand-in for the app's cloud (see CloudServer): the help area's voice-assistant linkage calls.
// An account links its cameras to Alexa ("amazon") or Google Assistant ("google") in one of two
// ways: the app starts linking (linkPlatform answers the links to Amazon's sign-in page, the Alexa
// app's linking page or the Google Home app, each carrying a state) and the assistant's app comes
// back to the app's result link with a code and that state (linkageResult); or the assistant's
// app asks the app to link (the app's consent link) and the user allows it (linkageAuthorize
// answers the assistant's redirect with a new code). The assistants' apps and servers are not
// rebuilt: a code they send is taken as theirs. getSupportAlexaDevices lists, per linked
// assistant, the account's cameras that work with it (firmware at least MIN_FIRMWARE; codec as the
// camera streams) and those whose firmware must be updated first.
package cloud;

import com.ai.addx.model.DeviceBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.Const;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

public final class LinkageRoutes implements CloudServer.Routes {
    /** The app's link the assistants' apps come back to (declared in the app's manifest). */
    public static final String RESULT_LINK = "https://link.vicohome.example/linkage/result";
    /** The assistants' clients, as they name themselves on the app's consent link. */
    public static final String ALEXA_CLIENT_ID = "alexa-skill-client";
    public static final String GOOGLE_CLIENT_ID = "google-actions-client";
    /** Cameras with older firmware must be updated before they work with an assistant. */
    public static final String MIN_FIRMWARE = "1.1.0";

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        Links links = Links.of(state);
        r.on("getSupportAlexaDevices", call -> {
            int userId = call.user().id;
            JSONObject linkedCameras = new JSONObject();
            JSONObject oldFirmware = new JSONObject();
            Set<String> linked = links.of(userId);
            for (String platform : new String[]{"amazon", "google"}) {
                if (linked.contains(platform)) {
                    String list = "amazon".equals(platform) ? "alexa" : "googlehome";
                    linkedCameras.put(list, cameras(state, userId, true));
                    oldFirmware.put(list, cameras(state, userId, false));
                }
            }
            JSONObject data = new JSONObject();
            data.put("platformLinkedDevicesMap", linkedCameras);
            data.put("firmwareNotSupportDeviceInfoMap", oldFirmware);
            return ok(data);
        });
        r.on("linkPlatform", call -> {
            CloudState.Account user = call.user();
            String platform = call.body().getString("platform");
            if (!"amazon".equals(platform) && !"google".equals(platform)) {
                return error(Const.ResponseCode.INVALID_REQUEST_ID);
            }
            String linkState = UUID.randomUUID().toString().replace("-", "");
            links.pending.put(linkState, new Pending(user.id, platform));
            JSONObject loginParams = new JSONObject();
            if ("amazon".equals(platform)) {
                String query = "client_id=" + ALEXA_CLIENT_ID + "&scope=alexa::skills:account_linking&response_type=code"
                        + "&redirect_uri=" + RESULT_LINK + "&state=" + linkState;
                loginParams.put("lwaLoginUrl", "https://www.amazon.com/ap/oa?" + query);
                loginParams.put("alexaAppSkillLinkUrl", "https://alexa.amazon.com/spa/skill-account-linking-consent"
                        + "?fragment=skill-account-linking-consent&skill_stage=live&" + query);
            } else {
                loginParams.put("googleDeepLinkUrl", "https://home.google.example/link?client_id=" + GOOGLE_CLIENT_ID
                        + "&redirect_uri=" + RESULT_LINK + "&state=" + linkState);
            }
            JSONObject data = new JSONObject();
            data.put("loginParams", loginParams);
            return ok(data);
        });
        r.on("unlinkPlatform", call -> {
            links.of(call.user().id).remove(call.body().getString("platform"));
            return ok(status("UNLINKED"));
        });
        r.on("linkageResult", call -> {
            CloudState.Account user = call.user();
            JSONObject b = call.body();
            Pending pending = links.pending.remove(b.getString("state"));
            String code = b.getString("code");
            // the link is the one its state was made for, whichever platform the app names
            if (pending == null || pending.userId != user.id || code == null || code.isEmpty()) {
                return error(Const.ResponseCode.INVALID_REQUEST_ID);
            }
            links.of(user.id).add(pending.platform);
            return ok(status("LINKED"));
        });
        r.on("linkageAuthorize", call -> {
            CloudState.Account user = call.user();
            JSONObject b = call.body();
            String platform = ALEXA_CLIENT_ID.equals(b.getString("clientId")) ? "amazon"
                    : GOOGLE_CLIENT_ID.equals(b.getString("clientId")) ? "google" : null;
            String redirect = b.getString("redirectUri");
            if (platform == null || !"code".equals(b.getString("responseType")) || redirect == null || !redirect.startsWith("https://")) {
                return error(Const.ResponseCode.INVALID_REQUEST_ID);
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            links.of(user.id).add(platform);
            JSONObject data = new JSONObject();
            data.put("url", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + b.getString("state"));
            return ok(data);
        });
    }

    private static JSONObject status(String status) {
        JSONObject data = new JSONObject();
        data.put("status", status);
        return data;
    }

    /** The account's own cameras that work with an assistant (supported) or need a firmware update first. */
    private static JSONArray cameras(CloudState state, int userId, boolean supported) {
        JSONArray list = new JSONArray();
        for (DeviceStore.Device d : state.deviceStore.of(userId)) {
            boolean works = newer(d.bean.getFirmwareId(), MIN_FIRMWARE) >= 0;
            if (d.adminId != userId || works != supported) {
                continue;
            }
            DeviceBean camera = new DeviceBean();
            camera.setSerialNumber(d.serialNumber);
            camera.setDeviceName(d.bean.getDeviceName());
            camera.firmwareSupported = works;
            String codec = d.bean.getDefaultCodec() != null ? d.bean.getDefaultCodec()
                    : d.bean.getCodec() != null ? d.bean.getCodec() : "h264";
            camera.setCodec(codec);
            camera.setShowCodecChange(!"h264".equalsIgnoreCase(codec));
            JSONObject json = (JSONObject) JSON.toJSON(camera);
            // the app's device bean cannot read back its own "ai" list
            json.remove("ai");
            list.add(json);
        }
        return list;
    }

    /** Compares dotted version numbers ("1.10.0" > "1.9.2"); a missing version is the oldest. */
    static int newer(String version, String than) {
        if (version == null) {
            return -1;
        }
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static final class Pending {
        final int userId;
        final String platform;

        Pending(int userId, String platform) {
            this.userId = userId;
            this.platform = platform;
        }
    }

    /** The linkage state of one cloud: which assistants each account is linked to. */
    public static final class Links {
        private static final Map<CloudState, Links> ALL = new WeakHashMap<>();
        private final Map<Integer, Set<String>> linked = new HashMap<>();
        final Map<String, Pending> pending = new HashMap<>();

        public static Links of(CloudState state) {
            synchronized (ALL) {
                return ALL.computeIfAbsent(state, s -> new Links());
            }
        }

        /** The assistants ("amazon", "google") the account is linked to; changes go to the cloud. */
        public synchronized Set<String> of(int accountId) {
            return linked.computeIfAbsent(accountId, id -> new LinkedHashSet<>());
        }
    }
}
