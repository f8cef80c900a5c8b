// Stand-in for the app's cloud (see CloudServer): the usage and live-video reports the app sends
// (ApiService's report* calls). They are kept in memory, in arrival order.
package cloud;

import com.ai.addxnet.ApiService;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

final class ReportRoutes implements CloudServer.Routes {
    /** Each report received: the call's name and its body. */
    static final class Report {
        final String call;
        final JSONObject body;

        Report(String call, JSONObject body) {
            this.call = call;
            this.body = body;
        }
    }

    final List<Report> reports = new ArrayList<>();

    @Override
    public void register(CloudServer.Router router, CloudState state) {
        for (Method m : ApiService.class.getMethods()) {
            String name = m.getName();
            if (name.startsWith("report")) {
                router.on(name, call -> {
                    reports.add(new Report(name, call.body()));
                    return CloudServer.Reply.ok(null);
                });
            }
        }
    }
}
