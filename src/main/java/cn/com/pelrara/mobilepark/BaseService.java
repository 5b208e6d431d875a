/*
 * Base for services started with startService; onBind returns null, so no client can bind.
 */
package cn.com.pelrara.mobilepark;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务基类，服务均以 startService 启动，不提供绑定
 */
public abstract class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
