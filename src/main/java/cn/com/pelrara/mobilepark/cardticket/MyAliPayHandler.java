/*
 * Receives the raw Alipay result string as a message and splits it into resultStatus, result and
 * memo. It then calls exactly one OnPaidListener method: onSuccess for status 9000, onPaying for
 * 8000 and onFail for anything else. MyAliPayRunnable sends it these messages from a worker
 * thread.
 */
package cn.com.pelrara.mobilepark.cardticket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析支付宝结果串 resultStatus={..};result={..};memo={..}：9000 成功，8000 处理中，其余失败
 */
public class MyAliPayHandler extends Handler {
	private static final int RQF_PAY = 1;

	private Context context;
	private OnPaidListener listener;

	public MyAliPayHandler(Context context, OnPaidListener listener) {
		// Bound to the main looper, so listener callbacks run on the UI thread whichever thread
		// built the handler.
		super(Looper.getMainLooper());
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only what == 1 is handled, matching MyAliPayRunnable.RQF_PAY; other messages and a null
		// listener are ignored.
		if (msg.what != RQF_PAY || listener == null) {
			return;
		}
		Map<String, String> params = parse((String) msg.obj);
		String status = params.get("resultStatus");
		if ("9000".equals(status)) {
			listener.onSuccess(params);
		} else if ("8000".equals(status)) {
			listener.onPaying(params);
		} else {
			listener.onFail(params);
		}
	}

	private static Map<String, String> parse(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		// The three keys are pre-filled with "", so missing parts read as empty rather than null.
		// A null or malformed string therefore ends in onFail.
		map.put("resultStatus", "");
		map.put("result", "");
		map.put("memo", "");
		if (raw == null) {
			return map;
		}
		for (String part : raw.split(";")) {
			int eq = part.indexOf('=');
			// Parts with no '=' or an empty key are skipped.
			if (eq <= 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 1).trim();
			// Example: "resultStatus={9000}" yields key "resultStatus" with value "9000".
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			map.put(key, value);
		}
		return map;
	}
}
