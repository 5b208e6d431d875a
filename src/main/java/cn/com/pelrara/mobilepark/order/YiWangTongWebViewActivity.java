/*
 * Hands an order's payment data to the YiWangTong pay flow, then waits for a broadcast that closes
 * the screen. onCreate reads the OrderBO extra, builds the pay string, uploads it to the
 * configured URL and registers a receiver for the finish action. onDestroy unregisters that
 * receiver.
 */
package cn.com.pelrara.mobilepark.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.util.YiWangTongUtil;

public class YiWangTongWebViewActivity extends BaseActivity {

	/**
	 * Null until registerReceivers runs in onCreate, and onDestroy relies on it being set by then.
	 */
	private BroadcastReceiver receiver = null;
	private OrderBO order = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yiwangtong_webview);
		this.parseIntent();
		this.initData();
		this.registerReceivers();
	}

	private void parseIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("order")) {
				this.order = (OrderBO)bundle.getSerializable("order");
			}
		}
	}

	private void initData() {
		// With no "order" extra nothing is uploaded, but the receiver is still registered.
		if (this.order != null) {
			String payType = this.order.getYiwangtongPayString();
			String payString = this.order.getPaySign();
			String params = YiWangTongUtil.createPayString(payType, payString, 2);
			YiWangTongUtil.uploadParam(params, SysConfig.getYiWangTongURL());
		}
	}

	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_FINISH_YIWANGTONG");
		// A broadcast with the finish action closes this activity; any other action is ignored.
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("cn.com.pelrara.changzhoupark.BROADCAST_FINISH_YIWANGTONG".equals(action)) {

					YiWangTongWebViewActivity.this.finish();
				}
			}
		};
		this.registerAppReceiver(this.receiver, intentFilter);
	}

	private void unregisterReceivers() {
		this.unregisterReceiver(this.receiver);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy pairs with the registration in onCreate, so the
		// receiver doesn't outlive the activity.
		this.unregisterReceivers();
		super.onDestroy();
	}
}
