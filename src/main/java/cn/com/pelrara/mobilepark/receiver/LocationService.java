/*
 * Runs Baidu location tracking as a started service and republishes each fix. The listener
 * broadcasts latitude, longitude, accuracy and place names, and copies them into UserConfig.
 * onStartCommand reads the "scanSpan", "isFROMMAIN" and "isRequestLocation" extras to change the
 * scan interval, stop the client or ask for an immediate fix. It first creates the client if
 * onCreate skipped it because there was no network. The static isAlive flag is true from onCreate
 * until onDestroy.
 */
package cn.com.pelrara.mobilepark.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelrara.mobilepark.BaseService;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.util.NetConnect;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService extends BaseService {
	private final static String TAG = LocationService.class.getSimpleName();
	private LocationClient mLocClient;
	private BDLocationListener listener;
	private LocationClientOption option;
	public static boolean isAlive = false;
	/**
	 * Set on each start request; a value of 1 makes the listener stop the service after its next
	 * fix.
	 */
	private int isFromMain = 0;


	public void onCreate() {
		Log.e(TAG, "定位服务onCreate");
		super.onCreate();
		isAlive = true;
		if (NetConnect.isNetworkConnected(getApplicationContext())) {
			initLocationClient();
			mLocClient.start();
		} else {
			Toast.makeText(getApplicationContext(), "网络连接未打开，请打开后重试！",
					Toast.LENGTH_LONG).show();
		}
	}

	public void onDestroy() {
		if (mLocClient != null) {
			if (listener != null) {
				mLocClient.unRegisterLocationListener(listener);
			}
			mLocClient.stop();
			if (mLocClient.isStarted()) {
				mLocClient.stop();
			}
			Log.e(TAG, "关闭定位Client");
			mLocClient = null;
			listener = null;
		}
		Log.e(TAG, "定位服务关闭");
		isAlive = false;
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand");
		// A null intent comes from the system restarting a sticky service, so nothing is changed.
		if (null == intent) {
			return Service.START_STICKY;
		}

		int scanSpan = intent.getIntExtra("scanSpan", -1);
		isFromMain = intent.getIntExtra("isFROMMAIN", 0);
		boolean isRequestLocation = intent.getBooleanExtra(
				"isRequestLocation", true);

		if (mLocClient == null) {
			initLocationClient();
		}

		// When the extra is absent (-1), the current interval is kept. For example, scanSpan 5000
		// writes 5000 into the option and then requests a fix, while 0 stops the client and skips
		// the request below.
		if (scanSpan > 0) {
			option.setScanSpan(scanSpan);
		} else if (scanSpan == 0) {
			if (mLocClient.isStarted()) {
				mLocClient.stop();
			}
		}
		if (isRequestLocation && scanSpan != 0) {
			if (!mLocClient.isStarted()) {
				mLocClient.start();
			}
			mLocClient.requestLocation();

		}

		return Service.START_STICKY;
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Creates the listener and the client at most once each, but builds a fresh option object on
	 * every call. That resets the interval to 3000, with high-accuracy mode, bd09ll coordinates
	 * and address lookup turned on.
	 */
	private void initLocationClient() {
		if (listener == null) {
			listener = new BDLocationListener() {
				public void onReceiveLocation(BDLocation location) {
					Intent clientIntent = new Intent(
							"cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION");
					clientIntent.putExtra("latitude", location.getLatitude());
					clientIntent.putExtra("longitude", location.getLongitude());
					clientIntent.putExtra("accuracy", location.getRadius());
					clientIntent.putExtra("district", location.getDistrict());
					clientIntent.putExtra("city", location.getCity());
					clientIntent.putExtra("province", location.getProvince());
					sendBroadcast(clientIntent);
					// 修改城市共享对象
					UserConfig.setCurrentCity(location.getCity());
					UserConfig.setCurrentDistrict(location.getDistrict());
					UserConfig.setLongtitude(location.getLongitude());
					UserConfig.setLatitude(location.getLatitude());
					UserConfig.setCurrentProvince(location.getProvince());
					UserConfig.setCurrentAddress(location.getAddrStr());
					String province = location.getProvince();
					// Only the log line gets this placeholder; UserConfig has already received the
					// raw province, which may be null.
					if(province == null){
						province = "未获取到省份";
					}
					
					Log.e(TAG, province);
					// Stopping here turns a start with isFROMMAIN set to 1 into a one-shot lookup.
					if (isFromMain == 1) {
						stopSelf();
					}
				}
			};
		}

		if (mLocClient == null) {
			// 声明LocationClient类
			mLocClient = new LocationClient(getApplicationContext());
			// 注册监听函数
			mLocClient.registerLocationListener(listener);
		}

		option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		option.setIsNeedLocationDescribe(true);
		option.setNeedDeviceDirect(false);
		option.setLocationNotify(false);
		option.setIgnoreKillProcess(false);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.SetIgnoreCacheException(false);
		option.setIsNeedAltitude(false);
		mLocClient.setLocOption(option);
	}
}
