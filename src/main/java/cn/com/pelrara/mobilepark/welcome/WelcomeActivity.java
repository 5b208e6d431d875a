/*
 * Full-screen splash with a fixed background image. A background thread polls once a second until
 * the application reports its initialisation done. It then opens the login screen when no user is
 * logged in, or the home screen otherwise, and closes itself. A launch that only brings an
 * existing task to the front finishes at once. onDestroy clears isRunning so that polling stops
 * without navigating.
 */
package cn.com.pelrara.mobilepark.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;

import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {
	private static final String TAG = WelcomeActivity.class.getSimpleName();
	private static final int REQUESTCODE_GUIDE = 1;
	private static final String RES_PRE = "boot_animation";
	/**
	 * Read by the polling thread and cleared on the UI thread in onDestroy.
	 */
	private boolean isRunning = true;
	private int resPos = 1;
	private int MSGTYPE = 1;
	@BindView(R.id.rl_welcome) RelativeLayout rl_welcome;
	@BindView(R.id.iv_boot) ImageView iv_boot;

	// Shows the drawable whose resource id arrives in arg2
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages whose arg1 equals MSGTYPE change the image.
			if (msg.arg1 == MSGTYPE) {
				int resId = msg.arg2;
				iv_boot.setImageResource(resId);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "[onCreate] start");
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The flag is set when an existing task is brought to the front, for example by launching
		// the app again. Finishing then returns the user to that task instead of showing a second
		// splash.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
			return;
		}
		setContentView(R.layout.welcome);
		ButterKnife.bind(this);
		initView();

		// Wait until the application has finished initialising, then move on
		new Thread() {
			@Override
			public void run() {
				// The sleep comes before the check, so navigation happens about one second after
				// start at the earliest, even if init already finished.
				while(isRunning){
					try {
						Thread.sleep(1*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Re-checking isRunning after the sleep keeps a destroyed splash from
					// navigating.
					if(isRunning && PelraraApplication.getInstance().isInitDone){
						// forward runs on this polling thread, not the UI thread.
						forward();
						break;
					}
				}
			}
		}.start();
		iv_boot.setImageResource(R.drawable.welcome_bg);
	}

	public void initView() {
	}

	private void forward() {

		// The stored last version defaults to "0" when it was never saved.
		Log.i(TAG, "[forward]--current version:" + PelraraApplication.getVersionCode(this) + ";last version:" + SharedPrefTool.getValue("SP_SYSCONFIG", "LAST_USED_VERCODE", "0"));

		if (!UserConfig.isLogin()) {
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, V3HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the splash and consumes the event, so the polling thread sees isRunning
		// false and stops.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// 关闭应用
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);  
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); 
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For this request code, saves the current version code as the last used one, then opens
		// login regardless of resultCode.
		if (requestCode == REQUESTCODE_GUIDE) {
			SharedPrefTool.setValue("SP_SYSCONFIG",
					"LAST_USED_VERCODE", Integer.toString(PelraraApplication.getVersionCode(this)));
			Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
