// Stand-in for the app's cloud (see CloudServer): the push area's calls. The recording a push
// message names by its trace (PushMessages writes "trace-<recording id>"), which the top alert and
// a tapped notification look up when the message carries no motion event.
package cloud;

import com.belvovia.common.Const;

import static cloud.CloudServer.Reply.error;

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
    }
}
