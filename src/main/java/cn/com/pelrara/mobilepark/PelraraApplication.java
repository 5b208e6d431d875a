/*
 * Application object held in a static instance so static helpers and other classes can reach it
 * through getInstance. onCreate registers lifecycle callbacks that count live screens and track
 * the foreground one, creates the app directory, registers push when the user is logged in, and
 * then sets isInitDone. The remaining methods are helpers shared by screens: push on and off, a
 * stored unread-message counter, dp and screen-size conversion, version lookup, local IP, map
 * navigation, installed-app checks, network state and sharing.
 */
package cn.com.pelrara.mobilepark;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONObject;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.constance.Constant;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import cn.com.pelrara.mobilepark.msg.MsgProcessor;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;

/**
 * 应用入口：全局状态、推送、目录，以及各界面共用的静态工具
 */
public class PelraraApplication extends Application {

	private static final String TAG = PelraraApplication.class.getSimpleName();

	/** 应用下载地址，分享用 */
	private static final String APP_URL = "http://android.myapp.com/myapp/detail.htm?apkName=com.pxteche.mobilepark";
	/** 消息图片的宽高比 */
	private static final float HW_SCALE = 0.5f;

	/**
	 * Set first thing in onCreate; dip2px, getScreenHeight() and isCMBAppInstalled use it without
	 * a null check, so they need onCreate to have run.
	 */
	private static PelraraApplication instance;

	/** 首页，已创建时不为 null */
	public V3HomeActivity homeActivity;
	/** 启动时的初始化完成后为 true（WelcomeActivity 等待它） */
	public volatile boolean isInitDone = false;

	private boolean homeActivityCreated = false;
	/** 已创建未销毁的界面数 */
	private int activityCount = 0;
	/** 当前在前台的界面类名 */
	private String topActivityName;

	public static PelraraApplication getInstance() {
		return instance;
	}

	@Override
	public void onTerminate() {
		instance = null;
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Raised on create and lowered on destroy, so isRunning reports whether any screen
				// is alive, not whether one is visible.
				activityCount++;
				// A screen being created is already the top one of its task: the bill screens load
				// their bill from onCreate after asking isTopActivity.
				topActivityName = activity.getClass().getName();
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				topActivityName = activity.getClass().getName();
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// Cleared only if the paused screen is the one recorded, so a pause that arrives
				// after the next screen's resume does not wipe the newer name.
				if (activity.getClass().getName().equals(topActivityName)) {
					topActivityName = null;
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityCount--;
			}
		});
		initDirs();
		// Push registration runs at startup only for a logged-in user.
		if (UserConfig.isLogin()) {
			initPushSDK();
		}
		// The field is volatile, so another thread waiting on startup sees this write.
		isInitDone = true;
	}

	public void setIsHomeActivityCreated(boolean created, V3HomeActivity activity) {
		homeActivityCreated = created;
		homeActivity = activity;
	}

	public boolean isHomeActivityCreated() {
		return homeActivityCreated;
	}

	/**
	 * 注册友盟推送，得到的 deviceToken 保存在 UserConfig
	 */
	public void initPushSDK() {
		// The token arrives asynchronously; UserConfig gets it only when onSuccess runs, and a
		// failure is only logged.
		PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				Log.i(TAG, "deviceToken:" + deviceToken);
				UserConfig.setDeviceToken(deviceToken);
			}

			@Override
			public void onFailure(String s, String s1) {
				Log.e(TAG, "push register failed:" + s + " " + s1);
			}
		});
	}

	public void startPushService() {
		PushAgent.getInstance(this).enable(new IUmengCallback() {
			@Override
			public void onSuccess() {
				Log.i(TAG, "push enabled");
			}

			@Override
			public void onFailure(String s, String s1) {
				Log.e(TAG, "push enable failed:" + s + " " + s1);
			}
		});
	}

	public void stopPushService() {
		PushAgent.getInstance(this).disable(new IUmengCallback() {
			@Override
			public void onSuccess() {
				Log.i(TAG, "push disabled");
			}

			@Override
			public void onFailure(String s, String s1) {
				Log.e(TAG, "push disable failed:" + s + " " + s1);
			}
		});
	}

	/**
	 * 创建应用目录
	 *
	 * @return 目录可用
	 */
	public boolean initDirs() {
		File root = new File(Constant.FILE_PATH);
		if (!root.exists()) {
			root.mkdirs();
		}
		// Reports whether the directory exists after mkdirs, so false means it could not be
		// created.
		return root.exists();
	}

	/**
	 * 初始化百度导航：导航引擎由百度提供，这里没有引擎可初始化
	 */
	public void initNavi() {
		Log.i(TAG, "initNavi: 百度导航不可用");
	}

	/**
	 * 退出地图、消息、车场界面时释放缓存
	 */
	public void destoryData() {
		System.gc();
	}

	/**
	 * 处理拉取到的未读消息，每条交给 MsgProcessor（与推送的普通消息同样处理）
	 */
	public void doWithUnReadMsg(List<?> msgList) {
		if (msgList == null) {
			return;
		}
		// Each item, whatever its type, is turned back into JSON through Gson so its fields can be
		// read by name; a missing type or data field becomes an empty string.
		Gson gson = new Gson();
		for (Object item : msgList) {
			try {
				JSONObject json = new JSONObject(gson.toJson(item));
				String msgType = json.has("MsgType") ? json.getString("MsgType") : "";
				String msgData = json.has("MsgData") ? json.getString("MsgData") : "";
				int msgID = json.has("MsgID") ? TypeConvert.parseInt(json.getString("MsgID"), 0) : 0;
				// Items whose MsgID is missing or not positive are skipped; an exception on one
				// item is logged, and the loop goes on to the next.
				if (msgID > 0) {
					new MsgProcessor().process(msgType, msgData, msgID, false);
				}
			} catch (Exception e) {
				Log.e(TAG, "doWithUnReadMsg", e);
			}
		}
	}

	/**
	 * 未读消息数
	 */
	public int getMsgCount() {
		// The count is stored as a string in shared preferences with "0" as the default, so a
		// missing key reads as 0.
		return TypeConvert.parseInt(SharedPrefTool.getValue("SP_SYSCONFIG", "NEW_MSG_COUNT", "0"), 0);
	}

	public void setNewMsgCountPlus() {
		// Example: a stored "3" is rewritten as "4".
		SharedPrefTool.setValue("SP_SYSCONFIG", "NEW_MSG_COUNT", String.valueOf(getMsgCount() + 1));
	}

	/**
	 * 记录最近一次收到消息的时间
	 */
	public void setDateValue() {
		SharedPrefTool.setValue("SP_SYSCONFIG", "NEW_MSG_DATE", String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * 意见反馈：打开邮件应用
	 */
	public void sendAdvice() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
		// Started from the Application rather than a screen, so the new-task flag is needed for
		// startActivity to be allowed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未找到可用的邮件应用", Toast.LENGTH_SHORT).show();
		}
	}

	public static int dip2px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, so 5 px.
		return (int) (dp * instance.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 设计尺寸(dp)换算为像素
	 */
	public static int getFixPx(Context context, int dp) {
		// Same rounding as dip2px, but uses the given context's density instead of the static
		// instance.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenHeight() {
		return getScreenHeight(instance);
	}

	public static float getHWScale() {
		return HW_SCALE;
	}

	public static String getRootPath() {
		return Constant.FILE_PATH;
	}

	/**
	 * 服务器上的相对图片路径转为完整地址
	 */
	public static String getImageFullPath(String url) {
		return cn.com.pelrara.mobilepark.config.SysConfig.getCoreUrl() + url;
	}

	public static int getVersionCode(Context context) {
		try {
			// If the package lookup fails, this returns 0 and getVersionName returns an empty
			// string.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 本机IPv4地址（微信支付的终端IP）
	 */
	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order; when
			// none exists or enumeration throws, the loopback literal below is returned.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getLocalIpAddress", e);
		}
		return "127.0.0.1";
	}

	/**
	 * 导航到指定位置（百度坐标，x经度 y纬度）：有百度地图时用其驾车导航，否则交给其他地图应用
	 */
	public static void gotoPlace(double x, double y, Activity activity) {
		Intent intent;
		// x is longitude and y is latitude, and both URIs put latitude first. When the Baidu Map
		// app is installed it gets a driving-direction URI in bd09ll coordinates; otherwise a
		// generic geo URI is offered to any map app.
		if (isAppInstalled(activity, "com.baidu.BaiduMap")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=latlng:" + y
					+ "," + x + "|name:目的地&coord_type=bd09ll&mode=driving"));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + y + "," + x + "?q=" + y + "," + x));
		}
		// When no installed app handles the intent, ActivityNotFoundException becomes a toast
		// instead of a crash.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未安装地图应用", Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 是否安装招商银行客户端
	 */
	public static boolean isCMBAppInstalled() {
		return isAppInstalled(instance, "cmb.pb");
	}

	public static boolean isWXClientInstalled(Context context) {
		return isAppInstalled(context, "com.tencent.mm");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Counts as available only when an active network exists and is connected; a missing
		// connectivity manager gives false.
		return info != null && info.isConnected();
	}

	/**
	 * 应用是否还有界面在运行
	 */
	public static boolean isRunning(Context context) {
		// True while at least one screen has been created and not yet destroyed.
		return instance != null && instance.activityCount > 0;
	}

	/**
	 * 指定界面是否在前台
	 */
	public static boolean isTopActivity(Context context, String className) {
		// Compares the full class name with the screen last resumed or created; the recorded name
		// is null after that screen pauses with no other resumed.
		return instance != null && className != null && className.equals(instance.topActivityName);
	}

	/**
	 * 分享应用（微信），text 为分享的描述
	 */
	public static void shareApp(Activity activity, String text, UMShareListener listener) {
		// Shares a web link to WeChat with the app name as its title, the launcher icon as its
		// thumbnail and text as both description and message; the outcome goes to listener.
		UMImage image = new UMImage(activity, R.drawable.ic_launcher_f);
		UMWeb web = new UMWeb(APP_URL);
		web.setTitle(activity.getString(R.string.app_name));
		web.setThumb(image);
		web.setDescription(text);
		new ShareAction(activity).withMedia(web).withText(text).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(listener).share();
	}
}
