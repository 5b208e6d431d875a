/*
 * Runs one HTTP GET per start request on the IntentService worker thread and broadcasts the
 * outcome as a ResultInfo under the action the caller named. onHandleIntent checks the extras,
 * appends parkID, and fetches the body through get. It then either wraps the raw bytes or parses
 * them with DataAccessFacade. Any IOException becomes a failed ResultInfo, so a broadcast still
 * goes out.
 */
package cn.com.pelrara.mobilepark.netaccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cn.com.pelrara.mobilepark.bo.ResultInfo;

/**
 * 后台网络访问服务
 *
 * SERVICE_TYPE 为 TYPE_SIMPLE_REQUEST 时，对 url 发一个 GET 请求（有 parkID 时作为参数），
 * 把结果（ResultInfo）放在 "result" 中，以 broadcastCode 为 action 广播出去。
 * getFile 为 "true" 时下载文件，文件内容放在结果的 data 的 "img" 中。
 * 不带 url 启动时什么也不做。
 */
public class NetAccessService extends IntentService {

    private static final String TAG = "NetAccessService";

    public static final String TYPE_SIMPLE_REQUEST = "cn.com.pelrara.changzhoupark.server.TYPE_SIMPLE_REQUEST";

    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 30000;

    public NetAccessService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !TYPE_SIMPLE_REQUEST.equals(intent.getStringExtra("SERVICE_TYPE"))) {
            return;
        }
        String url = intent.getStringExtra("url");
        String broadcastCode = intent.getStringExtra("broadcastCode");
        String parkID = intent.getStringExtra("parkID");
        boolean getFile = "true".equals(intent.getStringExtra("getFile"));
        // Without a URL or an action to answer on, nothing is sent, so a caller waiting on its
        // broadcast receives none.
        if (url == null || broadcastCode == null) {
            return;
        }
        ResultInfo result;
        try {
            if (parkID != null) {
                // Appends with & when the URL already has a query and with ? otherwise; for
                // example, list?a=1 with parkID 7 becomes list?a=1&parkID=7.
                url += (url.contains("?") ? "&" : "?") + "parkID=" + URLEncoder.encode(parkID, "UTF-8");
            }
            byte[] body = get(url);
            if (getFile) {
                result = new ResultInfo(true);
                result.addData("img", body);
            } else {
                // The bytes are decoded as UTF-8 whatever charset the response declares.
                result = DataAccessFacade.getInstance().jsonString2ResultInfo(new String(body, "UTF-8"));
                if (result == null) {
                    result = new ResultInfo(false);
                    result.setMessage("返回数据无法解析");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, url + " : " + e);
            result = new ResultInfo(false);
            // Some IOExceptions carry no message, so the exception's own text is used instead.
            result.setMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        Intent broadcast = new Intent(broadcastCode);
        broadcast.putExtra("result", result);
        sendBroadcast(broadcast);
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 204, counts as a
            // failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                // The whole body is held in memory before returning, so a file download is bounded
                // by the heap.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
