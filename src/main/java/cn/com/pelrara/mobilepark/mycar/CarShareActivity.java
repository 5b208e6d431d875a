/*
 * Lets the user share a car, whose plate comes from the launching intent, with another user
 * identified by phone number. Submitting validates the typed number, then posts plate, number and
 * current user id to the share-car URL while a non-cancelable progress dialog shows; every
 * callback path hides it. On success, or when the server reports the number as unregistered, a
 * broadcast announces the new shared car, and the unregistered case then offers an app invitation.
 * A receiver registered in onCreate and removed in onDestroy turns SMS send results into toasts.
 */
package cn.com.pelrara.mobilepark.mycar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CarShareActivity extends BaseActivity implements OnClickListener{

	/**
	 * Action of the SMS send-result broadcast the receiver listens for; a sent intent must use
	 * this exact string to be reported.
	 */
	private static String SMS_SEND_ACTIOIN="SMS_SEND_ACTIOIN";
	private static final String TAG = CarShareActivity.class.getSimpleName();
	@BindView(R.id.btn_share_car_submit)Button btnShareCarSubmit;
	@BindView(R.id.iv_clear_phone) ImageView ivClearPhone;
	@BindView(R.id.et_phone_num)EditText etPhoneNum;
	/**
	 * Written only by verify once the number passes, so the request and the invite read a
	 * validated value.
	 */
	private String phoneNum="";
	private String plateNum="";
	private BroadcastReceiver receiver;
	private CustomProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.car_share);
		ButterKnife.bind(this);
		// initView must run first because it creates the progress dialog that shareCarRequest
		// shows.
		initView();
		initData();
		registerReceivers();
	}

	private void initView()
	{
		this.setPageTitle(getResources().getString(R.string.title_shareCar));
		initGoBack();
		btnShareCarSubmit.setOnClickListener(this);
		ivClearPhone.setOnClickListener(this);
		etPhoneNum.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field has text; clicking it empties the
				// field, which hides the icon again through this watcher.
				if(etPhoneNum.getText().toString().length()>0){
					ivClearPhone.setVisibility(View.VISIBLE);
				}else{
					ivClearPhone.setVisibility(View.GONE);
				}
				
			}
		});
		pd = new CustomProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while a request is in flight; the
		// response, error and net-check callbacks each hide it.
		pd.setCancelable(false);
	}
	
	private void initData()
	{
		// May be null when the extra is absent; shareCarRequest rejects that case before any
		// request is sent.
		plateNum=getIntent().getStringExtra("plate");
	}
	
	private void shareCarRequest(){
		// verify runs first and also stores phoneNum, which the params below read.
		if(!verify())
		{
			return;
		}
		if(StringUtil.isNull(plateNum)){
			showToast("车牌号为空,不能共享");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("plate", plateNum);
		params.put("telNo", phoneNum);
		// The user id is sent as a string built by concatenation.
		params.put("userID", UserConfig.getUserID()+"");
		pd.show(getResources().getString(R.string.pd_handle));
		NetUtil.request(this, NetUrl.getShareCarURL(), params, new NetUtil.NetListenerR()
		{
			@Override
			public void onResponse(ResultInfo response) {
				pd.hide();
				// Success broadcasts the added shared car so receivers can refresh, then closes
				// this page.
				if(response !=null &&response.isSuccess()){
					showToast(String.format("车辆%s共享成功",plateNum));
					Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_ADD_SHARE_CAR");
					sendBroadcast(intent);
					finish();
				}
				else
				{
					if(response !=null &&!response.isSuccess()){
						// notRegister is compared as text, so only a value whose string form is
						// exactly "1" takes the invite path; any other value falls to the failure
						// toast.
						if(response.getData()!=null && response.getData().containsKey("notRegister"))
						{
							if(response.getData().get("notRegister").toString().equals("1"))
							{
								//车辆共享成功但手机号未注册，可分享APP下载链接
								Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_ADD_SHARE_CAR");
								sendBroadcast(intent);
								new AlertDialog.Builder(CarShareActivity.this, R.style.AlertDialog)
								.setTitle("提示")
								.setMessage(String.format("车辆共享成功，但该手机号未注册，是否分享%s的下载链接？","常州停车"))
								.setPositiveButton(R.string.button_positive,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										sendInviteInfo(phoneNum);
									}
								})
								.setNegativeButton(R.string.button_negative, null)
								.create()
								.show();
							}
							else
							{
								//车辆共享失败
								showToast(response.getMessage() != null && !response.getMessage().isEmpty()?response.getMessage():String.format("车辆%s共享失败", plateNum));
							}
						}
						else
						{
							//车辆共享失败
							showToast(response.getMessage() != null && !response.getMessage().isEmpty()?response.getMessage():String.format("车辆%s共享失败", plateNum));
						}
					}
					else
					{
						//车辆共享失败
						showToast(response != null && response.getMessage()!=null &&!response.getMessage().isEmpty()?response.getMessage():String.format("车辆%s共享失败", plateNum));
					}
				}
			}
		}, new NetUtil.NetListenerError() {
			// Transport errors show a fixed failure message and do not display errorMessage.
			@Override
			public void onErrorResponse(String errorMessage)
			{
				pd.hide();
				showToast(String.format("车辆%s共享失败", plateNum));
				
			}
		},new OnNetCheckListener() {
			
			@Override
			public void netCheckER()
			{
				// Only hides the dialog; no toast is shown on this path.
				pd.hide();
			}
		});
	}

	private void sendInviteInfo(String destinationAddress)
	{
		// The number is checked again with the same rules as verify; it is only validated and is
		// not passed to shareApp, which receives just the invitation text.
		if(StringUtil.isNullorSpace(destinationAddress))
		{
			//手机号码为空
			showToast("手机号码为空");
		}else if(!RegularExpression.isTeleNo(destinationAddress))
		{
			showToast("手机号码格式不正确");
		}else
		{
			hideSoftKeyboard();
			PelraraApplication.shareApp(this, String.format("邀请你和我一起使用%sAPP，请用手机号登录","常州停车"), null);
		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(etPhoneNum.getWindowToken(), 0);
	}
	
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_SEND_ACTIOIN);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.i(TAG, "onReceive" + intent.getAction());
				if (SMS_SEND_ACTIOIN.equals(intent.getAction()))
				{
					// getResultCode carries the sending result; only RESULT_OK counts as success,
					// and every error code, listed or not, shows the same failure toast.
					switch (this.getResultCode())
					{
					case Activity.RESULT_OK:
						showToast("邀请用户共享车辆成功!");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						// A generic error occurred
						showToast("邀请用户共享车辆失败!");
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						// Cannot send SMS messages when the radio is powered
						// off
						showToast("邀请用户共享车辆失败!");
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						showToast("邀请用户共享车辆失败!");
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						showToast("邀请用户共享车辆失败!");
						break;
					default:
						showToast("邀请用户共享车辆失败!");
					}
				}
			}

		};
		registerAppReceiver(receiver, filter);
	}
	
	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_share_car_submit:
			shareCarRequest();
			break;
		case R.id.iv_clear_phone:
			etPhoneNum.setText("");
			break;
		}
		
	}
	
	/**
	 * 检测手机号码
	 */
	private boolean verify()
	{
		// Each failing check shows its own toast and returns false; only a passing number is
		// stored in phoneNum.
		String tel = etPhoneNum.getText().toString();
		if (StringUtil.isNullorSpace(tel))
		{
			showToast("手机号不能为空,请重新输入！");
			return false;
		} else if (!RegularExpression.isTeleNo(tel))
		{	showToast("手机号格式不正确，请重新输入！");
			return false;
		} else
		{
			phoneNum = tel;
			return true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	 
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// pd is dismissed here, not just hidden, so the dialog window goes away with the activity.
		if(pd!=null){
			pd.dismiss();
		}
		// The receiver is removed on destroy so it does not outlive the activity.
		unregisterReceivers();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share library so share flows started from the invite
		// can report back.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
