/*
 * Handles the payment-finished broadcast. If the home activity has not been created, it reopens
 * the app at the home screen for a logged-in user, or at the login screen otherwise. If home
 * already exists, nothing happens.
 */
package cn.com.pelrara.mobilepark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import cn.com.pelrara.mobilepark.login.LoginActivity;

/**
 * 微信支付回调广播接收
 */
public class WXBackReceiver extends BroadcastReceiver {

	private static final String TAG = WXBackReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context ctx, Intent intent) {

		// The action is matched without regard to case.
		if (intent.getAction().equalsIgnoreCase(
				"cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH")) {
			if (!PelraraApplication.getInstance().isHomeActivityCreated()) {
				if (UserConfig.isLogin()) {
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
					// application context rather than from an activity.
					PelraraApplication.getInstance().startActivity(
							new Intent(PelraraApplication.getInstance(),
									V3HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} else {
					PelraraApplication.getInstance().startActivity(
							new Intent(PelraraApplication.getInstance(),
									LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}

			}

		}
	}

}
