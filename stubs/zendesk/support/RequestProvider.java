// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): the user's
// support requests, kept in memory for the process (there is no Zendesk server here).
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

public class RequestProvider {
    private final List<Request> requests = new ArrayList<>();

    public void getAllRequests(ZendeskCallback<List<Request>> callback) {
        List<Request> copy;
        synchronized (requests) {
            copy = new ArrayList<>(requests);
        }
        if (callback != null) {
            callback.onSuccess(copy);
        }
    }
}
