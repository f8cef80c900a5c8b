// Stand-in for the app's cloud (see CloudServer): the report calls (live-connection steps, push
// receipts, usage events). Each report is kept, in order, under its call's name.
package cloud;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

import static cloud.CloudServer.Reply.ok;

final class ReportRoutes implements CloudServer.Routes {
    static final List<String> CALLS = Arrays.asList(
            "reportPush", "reportLocalEvent", "reportLiveGetWebRtcTicket", "reportLiveWebSocketSuccess",
            "reportLiveWebSocketFail", "reportStartP2PLive", "reportLiveP2PLiveSuccess", "reportLiveP2pLiveFail",
            "reportLiveP2PLiveEnd", "reportLiveP2PInfo", "reportLiveStart", "reportLiveSuccess", "reportLiveFail",
            "reportLiveInterrupt", "reportLiveSendOffer", "reportLivep2pConnected", "reportLiveWebsocketStart",
            "reportLiveWebsocketConnected", "reportLiveDatachannelStart", "reportLiveDatachannelSuccess",
            "reportSdcardLiveStart", "reportSdcardLiveSuccess", "reportSdcardLiveFail", "reportSdcardLiveInterrupt");

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        for (String name : CALLS) {
            r.on(name, call -> {
                JSONObject report = new JSONObject(call.body());
                report.put("call", name);
                state.reports.add(report);
                return ok(null);
            });
        }
    }
}
