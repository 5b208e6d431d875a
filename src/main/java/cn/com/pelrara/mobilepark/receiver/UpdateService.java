/*
 * Checks for a newer app version once a day on a background thread started in onCreate. Each check
 * sends the current version code and app type to the check-version URL. When the server returns at
 * least one AppVersion, the first one is broadcast. onDestroy clears the alive flag and interrupts
 * the thread to end the loop.
 */
package cn.com.pelrara.mobilepark.receiver;

import android.content.Intent;

import cn.com.pelrara.mobilepark.BaseService;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.bo.AppVersion;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateService extends BaseService {

	private Thread checkVersionThread = null;
	private boolean alive = true;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day between checks.
	 */
	private static final long sleepTimes = 24 * 60 * 60 * 1000;
	private static final String TAG = UpdateService.class.getSimpleName();


	public void setAlive(boolean alive) {
		this.alive = alive;
	}
	public void onCreate() {
		if (checkVersionThread == null) {
			checkVersionThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (alive) {
						checkVersion();
						try {
							Thread.sleep(sleepTimes);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		checkVersionThread.start();
	}

	public void onDestroy() {
		super.onDestroy();
		if (checkVersionThread != null) {
			alive = false;
			// The interrupt wakes the thread from its sleep; the exception is caught, and the loop
			// ends at its next check of alive.
			checkVersionThread.interrupt();
			checkVersionThread = null;
		}

	}

	private void checkVersion() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("versionCode", PelraraApplication.getVersionCode(this) + "");
		paramMap.put("appType", "100");
		
		Type type = new TypeToken<List<AppVersion>>() {
		}.getType();
		
		NetUtil.request(0,
				NetUrl.getCheckVersionUrl(), paramMap, type,
				new NetUtil.NetListenerL() {

					@Override
					public <T> void onResponse(List<T> responseLsit, String code) {
						// A null or empty response and any network error send no broadcast.
						if (null == responseLsit) {
							return;
						}
						if (null != responseLsit && responseLsit.size() > 0) {
							Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VERSION");
							intent.putExtra("appVersion", (Serializable) responseLsit.get(0));
							sendBroadcast(intent);
						}

					}

				}, new NetUtil.NetListenerError() {

					@Override
					public void onErrorResponse(String erro) {
					}
				});
		
		
	}
}
