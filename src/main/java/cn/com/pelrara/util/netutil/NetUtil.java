/*
 * Runs HTTP requests on a shared thread pool and hands their results to listeners on the main
 * thread. Each normal request goes through send. send checks connectivity when a Context is given,
 * registers a Call under the Context's class name, encodes the parameters and snapshots the login
 * headers, then runs http on a worker thread. On that worker, a Callback converts the body into a
 * Runnable, and deliver posts that Runnable to the main looper. CALLS is the shared mutable map,
 * guarded by its own lock; cancel and deliver both remove from it, and a Call's cancelled flag
 * decides whether its result still runs.
 */
package cn.com.pelrara.util.netutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;

/**
 * 网络请求
 *
 * 请求在后台线程中用 HttpURLConnection 发出（method 0 为 GET，参数在地址中；1 为 POST，参数以表单提交），
 * 结果在主线程回调。没有网络时调用 OnNetCheckListener.netCheckER()；请求失败或返回无法解析时调用
 * NetListenerError.onErrorResponse(message)。带 Context 的请求以 Context 的类名为标签，cancel(标签)
 * 后这些请求的结果不再回调。登录后每个请求带 userID、appToken 两个请求头。
 */
public class NetUtil {

    private static final String TAG = "NetUtil";

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /** 普通请求的超时（毫秒） */
    private static final int TIMEOUT = 15000;
    /** requestWithNewPolicy 的超时（毫秒），用于锁车、预约等服务器处理较慢的请求 */
    private static final int NEW_POLICY_TIMEOUT = 60000;

    /** 购买卡券的接口路径 */
    private static final String TICKET_PAY_PATH = "/home/ticketPay";

    /**
     * A cached pool starts a new thread whenever no idle one is free, so a request never waits in
     * a queue behind another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** 标签 → 未完成的请求 */
    private static final Map<String, List<Call>> CALLS = new HashMap<String, List<Call>>();

    /**
     * Receives a parsed ResultInfo. It is called whenever the body parsed, including replies in
     * which the server reports failure.
     */
    public interface NetListenerR {
        void onResponse(ResultInfo response);
    }

    /**
     * Receives the list and the server's message. The list is null when success is false or when
     * no array is found in data.
     */
    public interface NetListenerL {
        <T> void onResponse(List<T> list, String message);
    }

    /**
     * Receives an object of the class given to the request. For uploadFile this can also be a
     * failure object built from that same class.
     */
    public interface NetListenerT {
        <T> void onResponse(T response);
    }

    /**
     * Receives the raw body text, unparsed.
     */
    public interface NetListener {
        void onResponse(String response);
    }

    /**
     * Called on the main thread with an IOException message such as "HTTP 500", or with a fixed
     * text when the body can't be parsed.
     */
    public interface NetListenerError {
        void onErrorResponse(String message);
    }

    // ------------------------------------------------------------------ 请求

    public static void request(Context context, String url, Map<String, ?> params,
            NetListenerR listener, NetListenerError errorListener, OnNetCheckListener netCheckListener) {
        // This overload defaults to POST.
        request(context, METHOD_POST, url, params, listener, errorListener, netCheckListener);
    }

    public static void request(Context context, int method, String url, Map<String, ?> params,
            NetListenerR listener, NetListenerError errorListener, OnNetCheckListener netCheckListener) {
        // toast is true, so with no network a short Toast is shown in addition to the
        // netCheckListener call.
        send(context, method, url, params, TIMEOUT, true, netCheckListener, resultInfoCallback(listener, errorListener));
    }

    public static void request(Context context, int method, String url, Map<String, ?> params,
            Type type, NetListenerL listener, NetListenerError errorListener, OnNetCheckListener netCheckListener) {
        send(context, method, url, params, TIMEOUT, true, netCheckListener, listCallback(type, listener, errorListener));
    }

    public static void request(Context context, int method, String url, Map<String, ?> params,
            Class<?> cls, NetListenerT listener, NetListenerError errorListener, OnNetCheckListener netCheckListener) {
        send(context, method, url, params, TIMEOUT, true, netCheckListener, classCallback(cls, listener, errorListener));
    }

    /**
     * Without a Context there is no connectivity check and no tag, so cancel can't reach this
     * request. Its result is still dropped if the Application instance has changed by delivery
     * time.
     */
    public static void request(int method, String url, Map<String, ?> params,
            final NetListener listener, final NetListenerError errorListener) {
        send(null, method, url, params, TIMEOUT, false, null, new Callback() {
            @Override
            Runnable onBody(final String body) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(body);
                    }
                };
            }

            @Override
            Runnable onError(String message) {
                return errorRunnable(errorListener, message);
            }
        });
    }

    public static void request(int method, String url, Map<String, ?> params,
            Type type, NetListenerL listener, NetListenerError errorListener) {
        send(null, method, url, params, TIMEOUT, false, null, listCallback(type, listener, errorListener));
    }

    /** 同 request，但超时更长 */
    public static void requestWithNewPolicy(Context context, int method, String url, Map<String, ?> params,
            NetListenerR listener, NetListenerError errorListener, OnNetCheckListener netCheckListener) {
        send(context, method, url, params, NEW_POLICY_TIMEOUT, true, netCheckListener,
                resultInfoCallback(listener, errorListener));
    }

    /** 同 request，但没有网络时不弹出提示 */
    public static void requestNotToast(Context context, int method, String url, Map<String, ?> params,
            NetListenerR listener, NetListenerError errorListener, OnNetCheckListener netCheckListener) {
        // Passing false only suppresses the Toast; netCheckListener is still called when offline.
        send(context, method, url, params, TIMEOUT, false, netCheckListener, resultInfoCallback(listener, errorListener));
    }

    /** 丢弃以 tag 为标签、尚未回调的请求的结果 */
    public static void cancel(String tag) {
        // The list is removed under the lock and flagged outside it. Flagged calls still run to
        // completion on their worker threads; only their main-thread callbacks are skipped.
        // Requests sent under the same tag after cancel are registered anew and are not affected.
        List<Call> calls;
        synchronized (CALLS) {
            calls = CALLS.remove(tag);
        }
        if (calls != null) {
            for (Call call : calls) {
                call.cancelled = true;
            }
        }
    }

    /**
     * 上传文件：params 为表单字段，pics 为 字段名 → 本地文件路径，以 multipart/form-data 提交；
     * 返回按 cls 解析。失败时回调一个按 cls 解析的 {"success":false,"message":...}。
     */
    public static void uploadFile(final Context context, final String url, final Map<String, String> params,
            final Map<String, String> pics, final Class<?> cls, final NetListenerT listener,
            OnNetCheckListener netCheckListener) {
        // context must not be null here, because checkNet uses it directly; its class name then
        // becomes the tag.
        if (!checkNet(context, true, netCheckListener)) {
            return;
        }
        final Call call = register(tagOf(context));
        // Headers are captured on the calling thread, so a login change after this point does not
        // alter this upload.
        final Map<String, String> headers = headers();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    String body = multipart(url, params, pics, headers);
                    // Any failure lands in the catch below, whether a non-200 code, an unreadable
                    // file or a body that Gson can't map.
                    result = DataAccessFacade.gson.fromJson(body, cls);
                } catch (Exception e) {
                    LogUtil.e(TAG, "upload " + url + " : " + e);
                    JsonObject fail = new JsonObject();
                    fail.addProperty("success", false);
                    fail.addProperty("message", "上传失败，请稍后重试");
                    // The fallback goes through the same cls mapping, so the listener always gets
                    // the requested class. success and message are filled only if cls has fields
                    // with those names.
                    result = DataAccessFacade.gson.fromJson(fail, cls);
                }
                final Object response = result;
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                });
            }
        });
    }

    /** 购买卡券 */
    public static void ticketPay(Map<String, String> params, final BaseNetListener listener) {
        // Builds its own address from the server URL and the fixed path rather than using NetUrl.
        // It has no connectivity check and no tag, so cancel can't reach it.
        send(null, METHOD_POST, SysConfig.getServerURL() + TICKET_PAY_PATH, params, TIMEOUT, false, null,
                new Callback() {
                    @Override
                    Runnable onBody(String body) {
                        // Parsing runs on the worker thread; only the choice of branch below runs
                        // on the main thread.
                        final ResultInfo result = DataAccessFacade.getInstance().jsonString2ResultInfo(body);
                        return new Runnable() {
                            @Override
                            public void run() {
                                // The checks run in order: unparsable, server failure, no data,
                                // empty data, then success. For example, a successful reply whose
                                // data is empty calls onEmptyData.
                                if (result == null) {
                                    listener.onRequestError("返回数据无法解析");
                                } else if (!result.isSuccess()) {
                                    listener.onFail(result);
                                } else if (result.getData() == null) {
                                    listener.onNoData();
                                } else if (result.getData().isEmpty()) {
                                    listener.onEmptyData();
                                } else {
                                    listener.onSuccess(result);
                                }
                            }
                        };
                    }

                    @Override
                    Runnable onError(final String message) {
                        return new Runnable() {
                            @Override
                            public void run() {
                                // Network and HTTP errors go to onRequestError here, since this
                                // request has no NetListenerError.
                                listener.onRequestError(message);
                            }
                        };
                    }
                });
    }

    // ------------------------------------------------------------------ 结果转换

    /** 在后台线程把返回转换好，返回在主线程执行的回调 */
    private abstract static class Callback {
        /**
         * Runs on the worker thread. The Runnable it returns is later run by deliver on the main
         * thread, so listener calls belong inside that Runnable.
         */
        abstract Runnable onBody(String body);

        /**
         * Called on the worker thread for an IOException, with the exception's message, or its
         * toString when the message is null.
         */
        abstract Runnable onError(String message);
    }

    /**
     * Describes one request in flight: its tag for removal from CALLS, the Application present at
     * send time, and the cancel flag that the main thread reads.
     */
    private static class Call {
        final String tag;
        /** 发出请求时的 Application */
        final PelraraApplication app = PelraraApplication.getInstance();
        /**
         * volatile because cancel may set the flag on one thread while the main-thread delivery
         * reads it.
         */
        volatile boolean cancelled;

        Call(String tag) {
            this.tag = tag;
        }
    }

    private static Runnable errorRunnable(final NetListenerError errorListener, final String message) {
        return new Runnable() {
            @Override
            public void run() {
                // A null errorListener makes failures silent.
                if (errorListener != null) {
                    errorListener.onErrorResponse(message);
                }
            }
        };
    }

    private static Callback resultInfoCallback(final NetListenerR listener, final NetListenerError errorListener) {
        return new Callback() {
            @Override
            Runnable onBody(String body) {
                // A null from jsonString2ResultInfo counts as unparsable. A reply in which the
                // server reports failure still reaches listener.
                final ResultInfo result = DataAccessFacade.getInstance().jsonString2ResultInfo(body);
                if (result == null) {
                    // Delegates to onError so that parse failures reach errorListener in the same
                    // way as network failures.
                    return onError("返回数据无法解析");
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(result);
                    }
                };
            }

            @Override
            Runnable onError(String message) {
                return errorRunnable(errorListener, message);
            }
        };
    }

    /**
     * 列表请求：失败时回调 (null, message)；成功时列表取 data（data 本身是数组时），
     * 或 data 中的第一个数组，按 type 转换。
     */
    private static Callback listCallback(final Type type, final NetListenerL listener,
            final NetListenerError errorListener) {
        return new Callback() {
            @Override
            Runnable onBody(String body) {
                List<?> list = null;
                final String message;
                try {
                    // A body that is not a JSON object, or that lacks the success field, throws a
                    // RuntimeException here and becomes a parse error.
                    JsonObject root = JsonParser.parseString(body).getAsJsonObject();
                    JsonElement msg = root.get("message");
                    // A missing or JSON-null message becomes null, and a number such as 5 becomes
                    // "5".
                    message = msg == null || msg.isJsonNull() ? null : msg.getAsString();
                    if (root.get("success").getAsBoolean()) {
                        JsonArray array = findArray(root.get("data"));
                        if (array != null) {
                            // Elements that don't fit type make Gson throw, which is reported as a
                            // parse error.
                            list = DataAccessFacade.gson.fromJson(array, type);
                        }
                    }
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "list " + e);
                    return onError("返回数据无法解析");
                }
                final List<?> response = list;
                return new Runnable() {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    @Override
                    public void run() {
                        // The raw cast lets the unchecked list reach the generic listener; its
                        // element type is whatever type described.
                        listener.onResponse((List) response, message);
                    }
                };
            }

            @Override
            Runnable onError(String message) {
                return errorRunnable(errorListener, message);
            }
        };
    }

    /**
     * Returns data itself if it is an array. Otherwise it returns the first array-valued field of
     * an object, in the order the fields appear in the body; for example, {"total":3,"rows":[...]}
     * yields rows. Anything else gives null.
     */
    private static JsonArray findArray(JsonElement data) {
        if (data == null) {
            return null;
        }
        if (data.isJsonArray()) {
            return data.getAsJsonArray();
        }
        if (data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    return entry.getValue().getAsJsonArray();
                }
            }
        }
        return null;
    }

    private static Callback classCallback(final Class<?> cls, final NetListenerT listener,
            final NetListenerError errorListener) {
        return new Callback() {
            @Override
            Runnable onBody(String body) {
                Object result;
                try {
                    // ResultInfo goes through the facade's own parser; every other class uses the
                    // shared Gson directly.
                    result = cls == ResultInfo.class
                            ? DataAccessFacade.getInstance().jsonString2ResultInfo(body)
                            : DataAccessFacade.gson.fromJson(body, cls);
                } catch (RuntimeException e) {
                    // Mapping errors are folded into the null case below.
                    result = null;
                }
                if (result == null) {
                    return onError("返回数据无法解析");
                }
                final Object response = result;
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                };
            }

            @Override
            Runnable onError(String message) {
                return errorRunnable(errorListener, message);
            }
        };
    }

    // ------------------------------------------------------------------ 发送

    private static void send(Context context, final int method, final String url, Map<String, ?> params,
            final int timeout, boolean toast, OnNetCheckListener netCheckListener, final Callback callback) {
        // Without a Context the connectivity check is skipped and the request goes out regardless.
        if (context != null && !checkNet(context, toast, netCheckListener)) {
            return;
        }
        // The Call is registered before the work starts, so a cancel issued while the request is
        // in flight still takes effect.
        final Call call = register(tagOf(context));
        // Encoded once on the caller's thread. http then appends it to the URL for GET or sends it
        // as the body for POST.
        final String query = encode(params);
        final Map<String, String> headers = headers();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    String body = http(method, url, query, headers, timeout);
                    // onBody also runs on the worker thread, which keeps JSON conversion off the
                    // main thread. Only IOException is handled here; the callbacks turn their own
                    // parse errors into onError Runnables.
                    result = callback.onBody(body);
                } catch (IOException e) {
                    LogUtil.e(TAG, url + " : " + e);
                    result = callback.onError(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                // Called after both success and IOException, so the Call is removed from CALLS in
                // either case.
                deliver(call, result);
            }
        });
    }

    private static boolean checkNet(Context context, boolean toast, OnNetCheckListener netCheckListener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, info is null, which counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        if (toast) {
            // Toast needs a thread with a Looper, so toast-enabled requests made while offline
            // must start on such a thread, such as the main one.
            Toast.makeText(context, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        if (netCheckListener != null) {
            netCheckListener.netCheckER();
        }
        return false;
    }

    private static String tagOf(Context context) {
        // The simple class name is the tag. All instances of the same Context class share one tag,
        // so one cancel covers all of them.
        return context == null ? null : context.getClass().getSimpleName();
    }

    private static Call register(String tag) {
        // A null tag still gets a Call, for its app and cancelled fields, but it is never stored
        // and so can't be cancelled.
        Call call = new Call(tag);
        if (tag != null) {
            synchronized (CALLS) {
                List<Call> calls = CALLS.get(tag);
                if (calls == null) {
                    calls = new ArrayList<Call>();
                    CALLS.put(tag, calls);
                }
                calls.add(call);
            }
        }
        return call;
    }

    /**
     * 请求结束：从标签中移除，在主线程回调。已取消的不回调；发出请求的 Application 已结束或已被新的取代时
     * （如测试宿主在两个用例之间重建了 Application）也不回调。
     */
    private static void deliver(final Call call, final Runnable result) {
        // Call does not override equals, so removal is by identity and leaves other requests under
        // the same tag in place. An emptied list is dropped so that CALLS does not keep tags with
        // no calls.
        if (call.tag != null) {
            synchronized (CALLS) {
                List<Call> calls = CALLS.get(call.tag);
                if (calls != null) {
                    calls.remove(call);
                    if (calls.isEmpty()) {
                        CALLS.remove(call.tag);
                    }
                }
            }
        }
        // Each delivery posts to the main looper. The checks run there at run time, so a cancel
        // made after the worker finished but before the post runs still suppresses the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!call.cancelled && call.app == PelraraApplication.getInstance()) {
                    result.run();
                }
            }
        });
    }

    private static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<String, String>();
        String token = UserConfig.getToken();
        // Both headers are sent only when the user is logged in and has a non-empty token;
        // otherwise the request carries neither.
        if (UserConfig.isLogin() && token != null && !token.isEmpty()) {
            // userID is sent as decimal text, so 42 becomes "42".
            headers.put("userID", Integer.toString(UserConfig.getUserID()));
            headers.put("appToken", token);
        }
        return headers;
    }

    private static String encode(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // Null values are skipped together with their keys. For example, {a=1, b=null,
                    // c="x y"} encodes as a=1&c=x+y, in the map's iteration order.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static String http(int method, String url, String query, Map<String, String> headers, int timeout)
            throws IOException {
        boolean get = method == METHOD_GET;
        String target = get && !query.isEmpty() ? url + (url.contains("?") ? "&" : "?") + query : url;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!get) {
                // Any method other than METHOD_GET is sent as POST.
                byte[] body = query.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends a Content-Length and writes the body without the
                // connection buffering it again.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            return readBody(conn);
        } finally {
            // disconnect runs after readBody has read the full response or thrown.
            conn.disconnect();
        }
    }

    private static String multipart(String url, Map<String, String> params, Map<String, String> files,
            Map<String, String> headers) throws IOException {
        // A random boundary with its dashes removed and "----" in front; each part line adds two
        // more leading dashes.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            // Connecting uses the normal 15-second timeout, while reading the reply after the
            // upload gets 60 seconds.
            conn.setReadTimeout(NEW_POLICY_TIMEOUT);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // A chunk length of 0 lets the connection pick the chunk size, so file sizes need not
            // be known before sending.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    // Each text part is written as a boundary line, a disposition header, a blank
                    // line, the value and then CRLF.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (Map.Entry<String, String> entry : files.entrySet()) {
                    File file = new File(entry.getValue());
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // A missing file throws FileNotFoundException, an IOException that uploadFile
                    // turns into its failure object.
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing boundary ends with "--", which marks the end of the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Any code other than 200, even 201 or 204, becomes an IOException with text such as "HTTP
        // 404", which reaches onError.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
        }
        // The body is decoded as UTF-8 whatever charset the response declares.
        return new String(readBytes(conn), "UTF-8");
    }

    private static byte[] readBytes(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream, so the loop copies until the input is exhausted.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
