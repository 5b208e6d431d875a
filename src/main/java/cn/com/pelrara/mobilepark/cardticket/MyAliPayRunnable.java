/*
 * Runs the blocking Alipay PayTask off the main thread and posts its result string to the given
 * Handler as a message with what = 1.
 */
package cn.com.pelrara.mobilepark.cardticket;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 在子线程中调用支付宝 PayTask，结果以 what=1 的消息交给 handler
 */
public class MyAliPayRunnable implements Runnable {
	public static final int RQF_PAY = 1;

	private Activity activity;
	private String aliPayString;
	private String orderCode;
	private Handler handler;

	public MyAliPayRunnable(Activity activity, String aliPayString, String orderCode, Handler handler) {
		this.activity = activity;
		this.aliPayString = aliPayString;
		this.orderCode = orderCode;
		this.handler = handler;
	}

	public void alipay() {
		// Each call starts a new thread, because pay blocks until the payment flow ends.
		new Thread(this).start();
	}

	@Override
	public void run() {
		PayTask task = new PayTask(activity);
		String result = task.pay(aliPayString);
		// The result string goes in msg.obj; the receiving MyAliPayHandler treats a null result as
		// an empty one.
		Message msg = handler.obtainMessage(RQF_PAY, result);
		handler.sendMessage(msg);
	}

	public String getOrderCode() {
		return orderCode;
	}
}
