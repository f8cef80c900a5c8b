// Stand-in for the app's cloud (the vendor's API servers, which also command the cameras and are
// not rebuilt): a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers the
// calls of com.ai.addxnet.ApiService from in-memory state (CloudState), so what a job reads back
// follows from what was sent before. The app reaches it only through its stored base URL
// (NetSharePreManager), which the launcher and the tests point at baseUrl().
//
// How areas add their calls (see also com.ai.addxnet.ApiService):
//  - Each area has one route class implementing CloudServer.Routes (AccountRoutes: sign-up,
//    sign-in, profile, regions, help desk). List it in AREAS below, once.
//  - In register(), router.on("<ApiService method name>", call -> ...) for each call. The path is
//    read from that method's @POST annotation, so paths are written only in ApiService.
//  - Handlers return Reply.ok(data) / Reply.error(code); data is one of the app's beans (or a
//    list/map of them), serialised with fastjson, so the JSON has the beans' shape.
//  - call.body() is the request body (JSON object), call.user() the signed-in account (it
//    answers the login-invalid codes itself when the token is missing, unknown, expired or was
//    replaced by a newer sign-in), call.node() the node ("us", "eu", "cn") the base URL names.
//  - State an area needs beyond accounts lives in its route class (or CloudState for accounts);
//    an optional seed file (JSON object) is handed to every area's seed() at start.
//  - A call outside ApiService (a plain OkHttp upload) is routed by its path with
//    router.onPath("<path>", ...); a multipart form body arrives as a JSON object (see form()).
//  - Files (recordings, pictures) are served by GET under a path prefix an area claims with
//    router.files("<prefix>/", name -> bytes or null); Range requests get the asked part; a
//    query string is handed on after the name ("name?query").
package cloud;

import com.ai.addxnet.ApiService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import retrofit2.http.POST;

public final class CloudServer {
    /** One route class per area. */
    static final List<Supplier<Routes>> AREAS = Arrays.asList(
            AccountRoutes::new,
            LiveRoutes::new,
            ReportRoutes::new,
            LibraryRoutes::new,
            PayRoutes::new,
            DeviceRoutes::new,
            HomeRoutes::new,
            SettingsRoutes::new,
            BindRoutes::new,
            ShareRoutes::new,
            LinkageRoutes::new,
            ZonesRoutes::new,
            PushRoutes::new
    );

    /** Nodes a base URL may name as its first path segment; a URL without one is the "us" node. */
    static final List<String> NODES = Arrays.asList("us", "eu", "cn");

    private final HttpServer server;
    private final CloudState state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, FileSource> files = new HashMap<>();

    private CloudServer(HttpServer server, CloudState state) {
        this.server = server;
        this.state = state;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static CloudServer start(int port) throws IOException {
        return start(port, null);
    }

    /** As start(port), handing the seed file's JSON object to every area. */
    public static CloudServer start(int port, File seedFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CloudServer cloud = new CloudServer(http, new CloudState());
        cloud.state.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        JSONObject seed = seedFile == null ? new JSONObject()
                : JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        Router router = new Router(cloud.handlers, cloud.files);
        for (Supplier<Routes> area : AREAS) {
            Routes routes = area.get();
            routes.register(router, cloud.state);
            routes.seed(seed, cloud.state);
        }
        http.createContext("/", cloud::serve);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return cloud;
    }

    /** http://127.0.0.1:port (the "us" node). */
    public String baseUrl() {
        return state.baseUrl;
    }

    public CloudState state() {
        return state;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.replaceFirst("^/+", "").split("/", 2);
        String node = "us";
        String route = path.replaceFirst("^/+", "");
        if (parts.length == 2 && NODES.contains(parts[0])) {
            node = parts[0];
            route = parts[1];
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getRawQuery();
            serveFile(exchange, query == null ? route : route + "?" + query);
            return;
        }
        Handler handler = handlers.get(route.replaceFirst("^/+", ""));
        if (handler == null || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "{\"result\":-1,\"msg\":\"no such call\"}");
            return;
        }
        JSONObject body;
        try {
            String text = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            body = type != null && type.startsWith("multipart/form-data") ? form(text, type)
                    : text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"result\":-1,\"msg\":\"bad json\"}");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        Reply reply;
        synchronized (state) {
            try {
                reply = handler.handle(new Call(state, node, body, token));
            } catch (Reply r) {
                reply = r;
            }
        }
        JSONObject json = new JSONObject();
        json.put("result", reply.result);
        json.put("msg", reply.msg);
        if (reply.data != null) {
            json.put("data", JSON.toJSON(reply.data));
        }
        send(exchange, 200, JSON.toJSONString(json, SerializerFeature.DisableCircularReferenceDetect));
    }

    private void serveFile(HttpExchange exchange, String route) throws IOException {
        byte[] bytes = null;
        for (Map.Entry<String, FileSource> e : files.entrySet()) {
            if (route.startsWith(e.getKey())) {
                synchronized (state) {
                    bytes = e.getValue().read(route.substring(e.getKey().length()));
                }
            }
        }
        if (bytes == null) {
            send(exchange, 404, "{\"result\":-1,\"msg\":\"no such file\"}");
            return;
        }
        int from = 0;
        int to = bytes.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        java.util.regex.Matcher m = range == null ? null : java.util.regex.Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        boolean partial = m != null && m.matches() && !m.group(1).isEmpty();
        if (partial) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        String name = route.toLowerCase(java.util.Locale.ROOT);
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".jpg") ? "image/jpeg" : java.util.Objects.requireNonNullElse(
                java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(bytes)), "application/octet-stream"));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(bytes)) + "\"");
        exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes, from, to - from + 1);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * A multipart form (text parts only, as the app's log uploads send) as a JSON object: each
     * field by its name; a file part as {"filename", "content"}.
     */
    private static JSONObject form(String text, String type) {
        JSONObject body = new JSONObject();
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (file.find()) {
                JSONObject f = new JSONObject();
                f.put("filename", file.group(1));
                f.put("content", content);
                body.put(name.group(1), f);
            } else {
                body.put(name.group(1), content);
            }
        }
        return body;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** An area's calls. */
    public interface Routes {
        void register(Router router, CloudState state);

        /** Loads the area's part of the seed file (a JSON object; empty without a file). */
        default void seed(JSONObject seed, CloudState state) {
        }
    }

    /** A call's answer. */
    public interface Handler {
        Reply handle(Call call);
    }

    /** The bytes of the file with this name (the path after the prefix), or null. */
    public interface FileSource {
        byte[] read(String name);
    }

    /** Maps ApiService method names to handlers, through the methods' @POST paths. */
    public static final class Router {
        private final Map<String, Handler> handlers;
        private final Map<String, FileSource> files;

        Router(Map<String, Handler> handlers, Map<String, FileSource> files) {
            this.handlers = handlers;
            this.files = files;
        }

        /** Serves files by GET under prefix (no leading "/", e.g. "library/files/"). */
        public void files(String prefix, FileSource source) {
            files.put(prefix, source);
        }

        /** A call the app makes outside ApiService, by its path (no leading "/"). */
        public void onPath(String path, Handler handler) {
            handlers.put(path, handler);
        }

        public void on(String apiMethod, Handler handler) {
            for (Method m : ApiService.class.getMethods()) {
                POST post = m.getAnnotation(POST.class);
                if (m.getName().equals(apiMethod) && post != null) {
                    handlers.put(post.value(), handler);
                    return;
                }
            }
            throw new IllegalArgumentException("ApiService has no @POST method " + apiMethod);
        }
    }

    /** One request: node, body, and the caller's session. */
    public static final class Call {
        private final CloudState state;
        private final String node;
        private final JSONObject body;
        private final String token;

        Call(CloudState state, String node, JSONObject body, String token) {
            this.state = state;
            this.node = node;
            this.body = body;
            this.token = token;
        }

        public String node() {
            return node;
        }

        public JSONObject body() {
            return body;
        }

        public String token() {
            return token;
        }

        /** The signed-in account; answers the login-invalid codes itself otherwise. */
        public CloudState.Account user() {
            return state.sessionUser(token);
        }
    }

    /** Answer of a handler; thrown to answer early with an error code. */
    public static final class Reply extends RuntimeException {
        final int result;
        final String msg;
        final Object data;

        private Reply(int result, String msg, Object data) {
            super(msg, null, false, false);
            this.result = result;
            this.msg = msg;
            this.data = data;
        }

        public static Reply ok(Object data) {
            return new Reply(0, "Success", data);
        }

        public static Reply error(int code) {
            return new Reply(code, "error " + code, null);
        }
    }
}
