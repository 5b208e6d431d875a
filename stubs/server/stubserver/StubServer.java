/*
 * Stand-in: a small working replacement of the app's own server (which can't be had), built on the
 * JDK's com.sun.net.httpserver with Gson. Test source only. It keeps its state in memory (Store) and
 * answers each path the app calls under /MobileServer/ with ResultInfo-shaped JSON
 * {"success":bool,"message":"...","data":...}, computed from the request and the stored state.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The replacement server.
 *
 * <ul>
 * <li>{@link #start(int)} (0 = a free port) returns the port; the app's server URL is then
 * {@link #baseUrl()} ("http://127.0.0.1:port/MobileServer/"), stored in the app's "SP_SYSCONFIG"
 * / "SERVER_URL" pref. {@link #main} starts it on 8089 (the app's default server_url).</li>
 * <li>Routes: {@link #route(String, Handler)} maps a path as written in Constant.URL_* (e.g.
 * "/public/login") to a {@link Handler}. Each area has one class with a static
 * {@code register(StubServer)} that adds its routes; they are all listed in {@link #registerAreas()}.</li>
 * <li>A handler gets a {@link Request} (form/query params, uploaded files, the calling user, the
 * {@link Store}) and returns a {@link Reply}. Handlers run one at a time, holding the Store's lock.</li>
 * </ul>
 */
public class StubServer {

    public static final String ROOT = "/MobileServer";
    public static final int DEFAULT_PORT = 8089;

    /** The date format the app's Gson reads (DataAccessFacade). */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();

    /** Answers one path. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private HttpServer http;
    private ExecutorService executor;

    public StubServer() {
        this(new Store());
    }

    public StubServer(Store store) {
        this.store = store;
        registerAreas();
    }

    /** Every area's routes, one line each. */
    private void registerAreas() {
        LoginRoutes.register(this);
        MsgRoutes.register(this);
        ParkRoutes.register(this);
        SpaceRoutes.register(this);
        CardRoutes.register(this);
        OrderRoutes.register(this);
        HomeRoutes.register(this);
    }

    /** Adds (or replaces) the handler of a path such as "/public/login". */
    public void route(String path, Handler handler) {
        routes.put(normalize(path), handler);
    }

    /** Starts listening on 127.0.0.1:port (0 = a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(ROOT + "/", exchange -> serve(exchange));
        executor = Executors.newSingleThreadExecutor();
        http.setExecutor(executor);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The app's server URL for this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + ROOT + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = new StubServer();
        server.start(port);
        System.out.println("StubServer listening on " + server.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    /** "/MobileServer//public/login" → "/public/login" */
    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (p.startsWith(ROOT + "/")) {
            p = p.substring(ROOT.length());
        }
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        return p;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String contentType = "application/json; charset=UTF-8";
        try {
            String path = normalize(exchange.getRequestURI().getRawPath());
            Handler handler = routes.get(path);
            if (handler == null) {
                System.err.println("StubServer: no route for " + path);
                status = 404;
                body = ("no route for " + path).getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain; charset=UTF-8";
            } else {
                Request request = readRequest(exchange, path);
                Reply reply;
                synchronized (store) {
                    reply = handler.handle(request);
                }
                if (reply.file != null) {
                    body = reply.file;
                    contentType = "application/octet-stream";
                } else {
                    body = reply.toJson().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain; charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Request readRequest(HttpExchange exchange, String path) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (String name : new String[] {"userID", "appToken"}) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null) {
                headers.put(name, value);
            }
        }
        return new Request(path, exchange.getRequestMethod(), params, files, headers, store);
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            String name = attribute(headers, "name");
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            if (attribute(headers, "filename") != null) {
                files.put(name, content);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ request and reply

    /** One request: its params (query and form, or multipart fields), uploaded files and caller. */
    public static class Request {
        public final String path;
        public final String method;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        /** "userID" and "appToken" headers that NetUtil sends once the app is logged in. */
        public final Map<String, String> headers;
        public final Store store;

        public Request(String path, String method, Map<String, String> params, Map<String, byte[]> files,
                Map<String, String> headers, Store store) {
            this.path = path;
            this.method = method;
            this.params = Collections.unmodifiableMap(params);
            this.files = Collections.unmodifiableMap(files);
            this.headers = headers;
            this.store = store;
        }

        /** The param, or null. */
        public String param(String name) {
            return params.get(name);
        }

        /** The param, or def when absent or empty. */
        public String param(String name, String def) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? def : value;
        }

        /** The param as an int, or def when absent or not a number. */
        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /**
         * The page of all that "offset" and "rows" ask for; rows absent or not above 0 means defRows,
         * and defRows not above 0 means all from offset.
         */
        public <T> List<T> page(List<T> all, int defRows) {
            int offset = Math.max(0, intParam("offset", 0));
            int rows = intParam("rows", defRows);
            if (rows <= 0) {
                rows = defRows;
            }
            if (offset >= all.size()) {
                return new ArrayList<T>();
            }
            int end = rows <= 0 ? all.size() : Math.min(all.size(), offset + rows);
            return new ArrayList<T>(all.subList(offset, end));
        }

        /**
         * The calling user: the one named by the "userID" (or "USER_ID", "appUserID") param, else the one
         * whose "appToken" header matches the "userID" header; null when neither names a known user.
         */
        public Store.User user() {
            for (String name : new String[] {"userID", "USER_ID", "appUserID"}) {
                int id = intParam(name, -1);
                if (id > 0 && store.users.containsKey(id)) {
                    return store.users.get(id);
                }
            }
            String token = headers.get("appToken");
            Store.User user = store.userByToken(token);
            if (user != null && String.valueOf(user.userID).equals(headers.get("userID"))) {
                return user;
            }
            return null;
        }
    }

    /** The answer: ResultInfo's shape {success, message, data}; data is a map, or a list, or a file. */
    public static class Reply {
        public final boolean success;
        public final String message;
        public final Map<String, Object> data = new LinkedHashMap<String, Object>();
        private List<?> list;
        private byte[] file;

        private Reply(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public static Reply ok() {
            return new Reply(true, "");
        }

        public static Reply ok(String message) {
            return new Reply(true, message);
        }

        public static Reply fail(String message) {
            return new Reply(false, message);
        }

        /** A success whose data is the list itself (for the app's NetListenerL requests). */
        public static Reply list(List<?> items) {
            Reply reply = new Reply(true, "");
            reply.list = new ArrayList<Object>(items);
            return reply;
        }

        /** Raw bytes instead of JSON (a downloaded file). */
        public static Reply file(byte[] bytes) {
            Reply reply = new Reply(true, "");
            reply.file = bytes;
            return reply;
        }

        /** Adds a data entry; the value is written with Gson (beans, maps, lists, numbers, strings). */
        public Reply put(String key, Object value) {
            data.put(key, value);
            return this;
        }

        public String toJson() {
            JsonObject root = new JsonObject();
            root.addProperty("success", success);
            root.addProperty("message", message);
            root.add("data", GSON.toJsonTree(list != null ? list : data));
            return GSON.toJson(root);
        }
    }
}
