// Stand-in for the app's cloud (see CloudServer): the report calls (ApiService's report*:
// live-connection steps, push receipts, usage events). Each report is kept in CloudState.reports,
// in arrival order, with its call's name under "call".
package cloud;

import com.ai.addxnet.ApiService;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;

import static cloud.CloudServer.Reply.ok;

final class ReportRoutes implements CloudServer.Routes {
    @Override
    public void register(CloudServer.Router r, CloudState state) {
        for (Method m : ApiService.class.getMethods()) {
            String name = m.getName();
            if (name.startsWith("report")) {
                r.on(name, call -> {
                    JSONObject report = new JSONObject(call.body());
                    report.put("call", name);
                    state.reports.add(report);
                    return ok(null);
                });
            }
        }
    }
}
