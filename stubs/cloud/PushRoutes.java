// Stand-in for the app's cloud (see CloudServer): the push area's calls. The recording a push
// message names by its trace (PushMessages writes "trace-<recording id>"), which the top alert and
// a tapped notification look up when the message carries no motion event; and the app's log
// upload (AddxMonitor/FileLogUpload: one chunk of a log file per multipart form), kept with the
// reports in CloudState.reports under "call" = "uploadLog".
package cloud;

import com.belvovia.common.Const;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

final class PushRoutes implements CloudServer.Routes {
    static final String TRACE_PREFIX = "trace-";

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        r.on("getLibraryByTraceId", call -> {
            CloudState.Account user = call.user();
            String traceId = call.body().getString("traceId");
            if (traceId == null || !traceId.matches(TRACE_PREFIX + "\\d+")) {
                return error(Const.ResponseCode.DEVICE_NO_ACCESS);
            }
            return LibraryRoutes.of(state).record(user, Integer.parseInt(traceId.substring(TRACE_PREFIX.length())));
        });
        r.onPath("appreport/live/uploadLog", call -> {
            com.alibaba.fastjson.JSONObject upload = new com.alibaba.fastjson.JSONObject(call.body());
            upload.put("call", "uploadLog");
            state.reports.add(upload);
            return ok(null);
        });
    }
}
