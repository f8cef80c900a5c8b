// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): the signed-in
// desk user's support requests and their comments, answered from the in-memory HelpDesk (there is
// no Zendesk server here). Without a user identity every call fails with status 401.
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;

public class RequestProvider {

    public void getAllRequests(ZendeskCallback<List<Request>> callback) {
        String user = user();
        if (user == null) {
            callback.onError(Failure.UNAUTHORIZED);
            return;
        }
        callback.onSuccess(HelpDesk.requestsOf(user));
    }

    public void getComments(String requestId, ZendeskCallback<CommentsResponse> callback) {
        String user = user();
        CommentsResponse comments = user == null ? null : HelpDesk.comments(user, requestId);
        if (comments == null) {
            callback.onError(user == null ? Failure.UNAUTHORIZED : Failure.NOT_FOUND);
            return;
        }
        callback.onSuccess(comments);
    }

    public void createRequest(CreateRequest request, ZendeskCallback<Request> callback) {
        String user = user();
        if (user == null) {
            callback.onError(Failure.UNAUTHORIZED);
            return;
        }
        callback.onSuccess(HelpDesk.create(user, request));
    }

    /** The desk user of the identity the app set, null for none or an anonymous one. */
    static String user() {
        return Zendesk.INSTANCE.getIdentity() instanceof JwtIdentity
                ? HelpDesk.userOf(((JwtIdentity) Zendesk.INSTANCE.getIdentity()).getJwtUserIdentifier()) : null;
    }

    static final class Failure implements ErrorResponse {
        static final Failure UNAUTHORIZED = new Failure(401, "unauthorized");
        static final Failure NOT_FOUND = new Failure(404, "not found");
        private final int status;
        private final String reason;

        private Failure(int status, String reason) {
            this.status = status;
            this.reason = reason;
        }

        @Override
        public String getReason() {
            return reason;
        }

        @Override
        public int getStatus() {
            return status;
        }
    }
}
