// Stand-in for the Zendesk help desk behind the Support SDK (zendesk.support, not served by any
// registry): the requests, comments and uploads of each desk user, kept in memory for the process.
// A user is named by the JWT token the app's cloud issues for the help desk ("<user id>.<nonce>",
// see the cloud's getZendeskToken): every token of one account reaches the same requests. Agents
// answer through agentReply (a support agent's side; tests play it).
package zendesk.support;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HelpDesk {
    static final long AGENT_ID = 1L;
    private static final Map<String, List<Request>> REQUESTS = new LinkedHashMap<>();
    private static final Map<String, List<CommentResponse>> COMMENTS = new LinkedHashMap<>();
    private static final Map<String, Attachment> UPLOADS = new LinkedHashMap<>();
    private static int nextId = 1;
    private static long lastTime;

    private HelpDesk() {
    }

    /** The desk user of a cloud token: the account id before the first dot. */
    static String userOf(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        int dot = token.indexOf('.');
        return dot < 0 ? token : token.substring(0, dot);
    }

    /** Strictly increasing times, so an update is always later than what came before it. */
    static synchronized Date now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new Date(lastTime);
    }

    static synchronized List<Request> requestsOf(String user) {
        return new ArrayList<>(REQUESTS.computeIfAbsent(user, u -> new ArrayList<>()));
    }

    static synchronized Request create(String user, CreateRequest create) {
        Request r = new Request();
        r.id = String.valueOf(nextId++);
        r.subject = create.getSubject();
        r.description = create.getDescription();
        r.customFields = create.getCustomFields();
        r.status = RequestStatus.New;
        r.createdAt = now();
        r.updatedAt = r.createdAt;
        REQUESTS.computeIfAbsent(user, u -> new ArrayList<>()).add(r);
        List<Attachment> attachments = new ArrayList<>();
        if (create.getAttachments() != null) {
            for (String token : create.getAttachments()) {
                Attachment a = UPLOADS.remove(token);
                if (a != null) {
                    attachments.add(a);
                }
            }
        }
        List<CommentResponse> comments = new ArrayList<>();
        comments.add(new CommentResponse(r.description, Long.parseLong(user), attachments, r.createdAt));
        COMMENTS.put(r.id, comments);
        return r;
    }

    /** Comments of the user's request, newest first; null when the user has no such request. */
    static synchronized CommentsResponse comments(String user, String requestId) {
        for (Request r : REQUESTS.computeIfAbsent(user, u -> new ArrayList<>())) {
            if (r.id.equals(requestId)) {
                List<CommentResponse> newestFirst = new ArrayList<>(COMMENTS.get(requestId));
                java.util.Collections.reverse(newestFirst);
                List<User> users = new ArrayList<>();
                users.add(new User(Long.parseLong(user), false));
                users.add(new User(AGENT_ID, true));
                return new CommentsResponse(newestFirst, users);
            }
        }
        return null;
    }

    static synchronized String upload(String fileName, String contentType, java.io.File file) {
        String token = "upload-" + nextId++;
        UPLOADS.put(token, new Attachment(fileName, contentType, file.toURI().toString()));
        return token;
    }

    /** An agent answers the request: a comment by the agent, the request open and updated. */
    public static synchronized void agentReply(String requestId, String body) {
        for (List<Request> list : REQUESTS.values()) {
            for (Request r : list) {
                if (r.id.equals(requestId)) {
                    r.updatedAt = now();
                    r.status = RequestStatus.Open;
                    COMMENTS.get(requestId).add(new CommentResponse(body, AGENT_ID, new ArrayList<>(), r.updatedAt));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no request " + requestId);
    }

    /** Forgets every user, request and upload (a new desk). */
    public static synchronized void clear() {
        REQUESTS.clear();
        COMMENTS.clear();
        UPLOADS.clear();
    }
}
