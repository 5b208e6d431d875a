/*
 * Shows the signed-in user's QR code. When the launching intent's "type" extra is "userQRCode",
 * InitData puts the user's ID, name, phone and plate numbers into a UserQrCodeInfo, turns it into
 * JSON with Gson, DES-encrypts it and draws it as a bitmap. A broadcast receiver, registered
 * before the views are set up, waits for a bind-plate result. It then redraws the code with the
 * returned plates, reusing the userInfo and plateList fields that InitData filled. The receiver is
 * unregistered in onDestroy.
 */
package cn.com.pelrara.mobilepark.qrcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.bo.UserQrCodeInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.util.DES;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateQRImageActivity extends BaseActivity {

	private final static String TAG = CreateQRImageActivity.class
			.getSimpleName();
	private CustomProgressDialog pd;
	private UserQrCodeInfo userInfo;
	private ImageView img_QR;
	private BroadcastReceiver receiver = null;
	/**
	 * Holds the plate numbers used by both the first build and the broadcast handler; the handler
	 * clears and refills this same list instead of replacing it.
	 */
	private List<String> plateList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		this.setContentView(R.layout.qrcode_create);
		registerReceivers();
		InitView();
		InitData();

	}

	// 获取控件
	private void InitView() {
		pd = new CustomProgressDialog(this);
		img_QR = (ImageView) findViewById(R.id.test_iv); // 二维码
		setPageTitle("我的二维码");
		initGoBack();
	}

	/**
	 * 初始化数据
	 */
	private void InitData() {
		// getExtras() must not be null here, so the activity has to be started with at least the
		// "type" extra; any other type value leaves the image empty.
		String type = getIntent().getExtras().getString("type");
		UserBO currentUser = UserConfig.getUser();

		if ("userQRCode".equals(type)) {
			userInfo = new UserQrCodeInfo();
			userInfo.setAppUserID(UserConfig.getUserID());
			userInfo.setUserName(currentUser.getUserName());
			userInfo.setTelNO(currentUser.getTelNo());
			List<AppCar> clist = currentUser.getCars();

			// A null or empty car list sets the plates to null rather than an empty list, so Gson
			// by default leaves the plates field out of the JSON.
			if (clist != null && clist.size() > 0) {
				for (int i = 0; i < clist.size(); i++) {
					plateList.add(clist.get(i).getPlateNo());
				}
				userInfo.setPlates(plateList);
			} else {
				userInfo.setPlates(null);
			}

			Gson gson = new Gson();
			String jsonStr = gson.toJson(userInfo);
			// 加密
			try {
				jsonStr = DES.encrypt(jsonStr, DES.getKey());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			// The code is drawn 200 dp square, converted to pixels for the screen density.
			Bitmap qrBitmap = CreateQRImage.createQRCode(jsonStr,
					PelraraApplication.dip2px(200),
					PelraraApplication.dip2px(200));
			img_QR.setImageBitmap(qrBitmap);
		}
	}

	// 监听广播
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_BIND_PLATE");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
				if (intent.getAction().equals(
						"cn.com.pelrara.changzhoupark.BROADCAST_GET_BIND_PLATE")) {
					pd.hide();
					ResultInfo rInfo = (ResultInfo) intent
							.getSerializableExtra("result");
					// A missing or failed result clears the plates. A successful one replaces them
					// only when "appCars" is present and not empty, so a returned empty car list
					// keeps the plates already encoded.
					if (rInfo == null || !rInfo.isSuccess()) {
						userInfo.setPlates(null);
					} else {
						Map<String, Object> map = rInfo.getData();
						if (map.containsKey("appCars")) {
							List<AppCar> clist = (List<AppCar>) map
									.get("appCars");
							if (clist.size() > 0) {
								plateList.clear();
								for (int i = 0; i < clist.size(); i++) {
									plateList.add(clist.get(i).getPlateNo());
								}
								userInfo.setPlates(plateList);
							}
						}
					}
					Gson gson = new Gson();
					String jsonStr = gson.toJson(userInfo);
					// 加密
					try {
						jsonStr = DES.encrypt(jsonStr, DES.getKey());
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}

					// Unlike InitData, this call passes no size, so the bitmap dimensions come
					// from CreateQRImage's own default.
					Bitmap qrBitmap = CreateQRImage.createQRCode(jsonStr);
					img_QR.setImageBitmap(qrBitmap);
				}
			}

		};
		registerAppReceiver(receiver, intentFilter);
	}

	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (pd != null) {
			pd.dismiss();
		}
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	public void goBack(View view) {
		this.finish();
	}
}
