/*
 * Shows a visitor's park pass built from intent extras (greeting, visit time, park name, pass code
 * as text and as a square QR image) and lets the user share or save it. Tapping the send button
 * snapshots the card layout into a bitmap and slides the sharing panel in. Each panel option
 * reuses or takes that snapshot, hands it to the Umeng share API or the local save helper, then
 * slides the panel out. SMS sharing builds a text message instead and opens a messaging app
 * addressed to the visitor's number. Leaving by the back key or the title back button returns
 * RESULT_OK with an empty intent.
 */
package cn.com.pelrara.mobilepark.visitor;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.qrcode.CreateQRImage;
import cn.com.pelrara.util.BMapUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class VisitorPassportActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = VisitorPassportActivity.class
			.getSimpleName();
	/**
	 * Sex code: 2 picks the female honorific and 1 the male one; any other value leaves the
	 * greeting unset. initData overwrites this initial value, using 0 when the extra is absent.
	 */
	private int visitorSex = 1;
	private String visitorName = "";
	private String visitTime = "";
	private String parkName = "";
	private String qrCode = "";
	private int visitID = -1;

	private String visitTel = "";
	/**
	 * Read only when building SMS text with hasCarFlag 0: 1 adds the reserved-space sentence, 0
	 * the booked-space sentence, and any other value adds neither.
	 */
	private int lockParkingSpace = 0;
	/**
	 * Snapshot of the card layout, created on the first send, share or save tap that needs it and
	 * then reused; recycled and cleared in onDestroy.
	 */
	private Bitmap bmVistorCard;
	/**
	 * 0 makes the SMS include the parking sentence and the download note; any other value ends the
	 * message after the pass number.
	 */
	private int hasCarFlag = 0;
	private BroadcastReceiver receiver = null;
	private CustomProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitor_passport);
		// Binding must come before initData and initView, since both write into the bound views.
		ButterKnife.bind(this);
		initData();
		initView();
		registerReceivers();
	}

	private void initView() {
		setPageTitle(getResources().getString(R.string.title_visitor_passport));
		initGoBack();
		tv_visit_remark.setText("进入园区时,请出示此通行证给门岗");
		btnSend.setOnClickListener(this);
		llWx.setOnClickListener(this);
		llQq.setOnClickListener(this);
		llSm.setOnClickListener(this);
		llSave.setOnClickListener(this);
		pd = new CustomProgressDialog(this);
	}

	@BindView(R.id.ll_save) LinearLayout llSave;
	@BindView(R.id.ll_wx) LinearLayout llWx;
	@BindView(R.id.ll_qq) LinearLayout llQq;
	@BindView(R.id.ll_sm) LinearLayout llSm;
	@BindView(R.id.rl_send) RelativeLayout rlSend;
	@BindView(R.id.btn_send) Button btnSend;
	@BindView(R.id.tv_vistor) TextView tvVisitor;
	@BindView(R.id.tv_visit_time) TextView tvVisitTime;
	@BindView(R.id.tv_parkname) TextView tvParkname;
	@BindView(R.id.tv_visit_remark) TextView tv_visit_remark;
	@BindView(R.id.tv_passcode) TextView tvPasscode;
	@BindView(R.id.ll_visitor_card) LinearLayout ll_visitor_card;
	@BindView(R.id.iv_vistor_qrcode) ImageView iv_vistor_qrcode;

	private void initData() {
		// String extras that are missing come back null, and concatenation then prints the word
		// "null" in the labels.
		visitorSex = getIntent().getIntExtra("visitorsex", 0);
		visitID = getIntent().getIntExtra("visitID", -1);
		qrCode = getIntent().getStringExtra("visitQRCode");
		visitorName = getIntent().getStringExtra("visitorName");
		visitTime = getIntent().getStringExtra("visitTime");
		parkName = getIntent().getStringExtra("parkName");
		visitTel = getIntent().getStringExtra("telNo");
		lockParkingSpace = getIntent().getIntExtra("lockParkingSpace", 0);
		hasCarFlag = getIntent().getIntExtra("hasCarFlag", 0);
		tvParkname.setText(parkName);
		tvVisitTime.setText("预约时间：" + visitTime);
		// With visitorSex 0 (extra missing), neither branch runs and the layout's own text stays
		// in tvVisitor.
		if (visitorSex == 2)
			tvVisitor.setText("尊敬的 " + visitorName + " 女士");
		else if (visitorSex == 1)
			tvVisitor.setText("尊敬的 " + visitorName + " 先生");
		tvPasscode.setText(qrCode);
		// Both dimensions come from getFixPx(this, 180), so the QR bitmap is square.
		iv_vistor_qrcode.setImageBitmap(CreateQRImage.createQRCode(qrCode, PelraraApplication.getFixPx(this, 180), PelraraApplication.getFixPx(this, 180)));
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window.
		if (pd != null) {
			pd.dismiss();
		}
		// Pairs with registerReceivers in onCreate; each runs once per instance.
		unregisterReceivers();
		// Recycling frees the snapshot's pixel memory, and nulling it keeps later code from
		// touching a recycled bitmap.
		if (bmVistorCard != null) {
			bmVistorCard.recycle();
			bmVistorCard = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking uses TAG as the page name and must stay paired with onPageStart in
		// onResume.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with RESULT_OK, then still hands the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void goBack(View view) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// The send button always takes a fresh snapshot, so the shared image matches the card
			// as currently laid out.
			bmVistorCard = BMapUtil.getBitmapFromView(ll_visitor_card);
			rlSend.setVisibility(View.VISIBLE);
			rlSend.startAnimation(AnimationUtils.loadAnimation(VisitorPassportActivity.this, R.anim.footer_appear));
			break;
		case R.id.ll_wx:
			// Snapshot is taken here only when the send button was not tapped first.
			if (bmVistorCard == null) {
				bmVistorCard = BMapUtil.getBitmapFromView(ll_visitor_card);
			}
			shareContent(0);
			rlSend.setVisibility(View.GONE);
			rlSend.startAnimation(AnimationUtils.loadAnimation(VisitorPassportActivity.this, R.anim.footer_disappear));
			break;
		case R.id.ll_qq:
			if (bmVistorCard == null) {
				bmVistorCard = BMapUtil.getBitmapFromView(ll_visitor_card);
			}
			shareContent(1);
			rlSend.setVisibility(View.GONE);
			rlSend.startAnimation(AnimationUtils.loadAnimation(VisitorPassportActivity.this, R.anim.footer_disappear));
			break;
		case R.id.ll_sm:
			// SMS shares text only, so no snapshot is needed.
			shareContent(2);
			rlSend.setVisibility(View.GONE);
			rlSend.startAnimation(AnimationUtils.loadAnimation(VisitorPassportActivity.this, R.anim.footer_disappear));
			break;
		case R.id.ll_save:
			if (bmVistorCard == null) {
				bmVistorCard = BMapUtil.getBitmapFromView(ll_visitor_card);
			}
			// The save helper's boolean result picks the success or failure toast.
			if (BMapUtil.saveBitmap2Local(bmVistorCard))
				showToast("保存本地成功,请在MobilePark文件夹下查看");
			else
				showToast("保存本地失败!");
			rlSend.setVisibility(View.GONE);
			rlSend.startAnimation(AnimationUtils.loadAnimation(VisitorPassportActivity.this, R.anim.footer_disappear));
			break;
		default:
			break;
		}
	}

	// platform: 0 = WeChat, 1 = QQ, 2 = SMS
	private void shareContent(final int platform) {
		// The install checks return before any sharing. Platform 0 uses the application's own
		// check, and platform 1 uses the share SDK's.
		if (platform == 0 && !PelraraApplication.isWXClientInstalled(this)) {
			showToast("未安装微信");
			return;
		}
		if (platform == 1 && !UMShareAPI.get(this).isInstall(this, com.umeng.socialize.bean.SHARE_MEDIA.QQ)) {
			Toast.makeText(this, "未安装QQ", Toast.LENGTH_SHORT).show();
			return;
		}
		if (platform == 0) {
			// bmVistorCard is set by onClick before this call on platforms 0 and 1.
			UMImage image = new UMImage(this, bmVistorCard);
			// Only errors reach the user as a toast; the start, result and cancel callbacks do
			// nothing.
			new ShareAction(this).withMedia(image).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(new UMShareListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {

				}

				@Override
				public void onResult(SHARE_MEDIA platform) {

				}

				@Override
				public void onError(SHARE_MEDIA platform, Throwable t) {
					Toast.makeText(VisitorPassportActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
				}
			}).share();
		} else if (platform == 1) {
			UMImage image = new UMImage(this, bmVistorCard);
			new ShareAction(this).withMedia(image).setPlatform(SHARE_MEDIA.QQ).setCallback(new UMShareListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {
				}

				@Override
				public void onResult(SHARE_MEDIA platform) {
				}

				@Override
				public void onError(SHARE_MEDIA platform, Throwable t) {
					Toast.makeText(VisitorPassportActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
				}
			}).share();
		} else if (platform == 2) {
			// Example: sex 1, hasCarFlag 0 and lockParkingSpace 1 give greeting plus male
			// honorific, then the park and pass-number sentence, then the reserved-space sentence,
			// then the drive-in and download note.
			String smsContent = new String();
			smsContent = "尊敬的" + visitorName;
			if (visitorSex == 2)
				smsContent += "女士，";
			else if (visitorSex == 1)
				smsContent += "先生，";
			smsContent += "您在" + parkName + "的访客通行证号码是：" + qrCode + "。";
			if (hasCarFlag == 0) {
				if (lockParkingSpace == 1)
					smsContent += "已为您保留车位，";
				else if (lockParkingSpace == 0)
					smsContent += "已为您预约车位，";
				smsContent += "请放心驶入。下载\"常州停车\"APP，为您提供导航服务，祝您一路顺风。下载地址：http://android.myapp.com/myapp/detail.htm?apkName=com.pxteche.mobilepark";
			}
			// Recipient is the "telNo" extra.
			shareSms(this, smsContent, visitTel);
		}
	}

	private boolean shareSms(Context context, String smsContent, String teleNumber) {
		// The smsto: URI prefills the recipient, and the "sms_body" extra prefills the message
		// text.
		Uri smsToUri = Uri.parse("smsto:" + teleNumber);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "shareSms ActivityNotFoundException:" + ex.getMessage());
		}
		return false;
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		// Receiver only logs each action it gets. The filter is registered without any actions
		// added.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
			}
		};
		registerAppReceiver(receiver, filter);
	}

	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the share SDK so it can complete share flows and call
		// the listeners.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
