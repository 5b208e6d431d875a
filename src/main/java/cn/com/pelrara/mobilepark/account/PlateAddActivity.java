/*
 * Lets a signed-in user bind a licence plate to the account, and first binds a phone number by SMS
 * code when the stored user has no valid one. The submit button goes to bindTel or bindPlate
 * depending on isNeedTel. A successful phone bind updates the cached user and then calls bindPlate
 * itself. After a plate bind succeeds, the car is cached, a local message is recorded and a
 * broadcast is sent. The flow then either looks up an unpaid order (when opened from home) or
 * checks whether the plate needs park identity certification. The plate text survives recreation
 * through the saved-instance bundle, and one reusable CountDownTimer throttles code requests.
 */
package cn.com.pelrara.mobilepark.account;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppMyCarParkInfo;
import cn.com.pelrara.mobilepark.bo.CarMsg;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.msg.MsgProcessor;
import cn.com.pelrara.mobilepark.mycar.CarNoticeActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.OrderDetailActivity;
import cn.com.pelrara.mobilepark.order.OrderPayActivity;
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import cn.com.pelrara.util.DateUtils;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.Signature;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.InputPlateView;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlateAddActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = PlateAddActivity.class.getSimpleName();
	/**
	 * pd is for cancelable work (code fetch, follow-up queries); notCancelPd is made
	 * non-cancelable in initView and covers the bind submissions, so the user cannot dismiss it
	 * while a bind is in flight.
	 */
	private CustomProgressDialog pd, notCancelPd;
	/**
	 * Refreshed from ip_view by verify() before each submission; restored from saved state in
	 * onCreate so that initView can seed the plate view with it.
	 */
	private String plate = "";
	private String carBrand = "";// 车品牌
	private String carModel = "";// 车型号
	/**
	 * Read from the KEY_IS_FROM_HOME extra with default 0; after a successful bind, 1 leads to
	 * requestOrder and any other value to serchParksAndCertificate.
	 */
	private int isFromHome = 0;
	private BroadcastReceiver receiver = null;
	// 控件区
	@BindView(R.id.iv_close) ImageButton ivClose;
	@BindView(R.id.bSubmit) Button bSubmit;
	@BindView(R.id.ip_view) InputPlateView ip_view;
	@BindView(R.id.linear_keyboard) LinearLayout llKeyboard;
	@BindView(R.id.linear_tel) LinearLayout llBindTel;
	@BindView(R.id.tv_phone) TextView tvTel;
	@BindView(R.id.et_phone) EditText etTel;
	@BindView(R.id.et_verification) EditText etCode;
	@BindView(R.id.tv_verification) TextView tvGetCode;
	@BindView(R.id.et_car_brand) EditText etCarBrand;
	@BindView(R.id.et_car_type) EditText etCarModel;
	@BindView(R.id.tv_bind_note) TextView tvBindNote;
	@BindView(R.id.ll_yuyin) LinearLayout ll_yuyin;
	@BindView(R.id.tv_yuyin) TextView tv_yuyin;
	/**
	 * Created lazily by afterFetch and reused for later requests; cancelled and cleared in
	 * onDestroy.
	 */
	private CountDownTimer cdt;
	/**
	 * In seconds; afterFetch builds the timer as msgWaitTime * 1000 = 60000 ms, ticking every 1000
	 * ms.
	 */
	private static final int msgWaitTime = 60;//默认短信发送间隔时间
	/**
	 * True when the cached user's phone is null or fails isTeleNo. It sends submit to bindTel and
	 * adds the phone and code checks in verify(). Cleared after a successful bindTel.
	 */
	private boolean isNeedTel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Restored before initView runs, because initView decides from this field what the plate
		// view starts with.
		if (savedInstanceState != null && savedInstanceState.containsKey("plate")) {
			plate = savedInstanceState.getString("plate");
		}
		setContentView(R.layout.plate_add_a);
		// Must come before initView, which dereferences the bound views.
		ButterKnife.bind(this);
		initView();
		initData();
		registerReceivers();
	}

	private void initView() {
		setPageTitle(getResources().getString(R.string.title_PlateAdd));
		initGoBack();
		bSubmit.setOnClickListener(this);
		ivClose.setOnClickListener(this);

		pd = new CustomProgressDialog(this);

		// Hides the phone-binding section when the cached user already has a phone that passes
		// isTeleNo; otherwise shows it and requires it on submit.
		if (UserConfig.getUser().getTelNo()!=null&&RegularExpression.isTeleNo(UserConfig.getUser().getTelNo())){
			llBindTel.setVisibility(View.GONE);
			isNeedTel = false;
		}else{
			isNeedTel = true;
			llBindTel.setVisibility(View.VISIBLE);
		}
		tvBindNote.setOnClickListener(this);
		// The code button is enabled only once the phone field holds at least 11 characters; the
		// watcher below keeps the same rule. The number's format is checked later, in verifyTel.
		if (etTel.getText().toString().length()>10){
			tvGetCode.setEnabled(true);
		}else{
			tvGetCode.setEnabled(false);
		}
		pd = new CustomProgressDialog(PlateAddActivity.this);
		tvGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMsgCode's argument is sent unchanged as codeSendType: 0 from this button, 1
				// from the tv_yuyin option.
				getMsgCode(0);
			}
		});
		etTel.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing the eleventh character enables the button, and deleting back to ten
				// disables it again.
				if (etTel.getText().toString().length() > 10) {
					tvGetCode.setEnabled(true);
				} else {
					tvGetCode.setEnabled(false);
				}
			}
		});

		notCancelPd = new CustomProgressDialog(this);
		notCancelPd.setCancelable(false);

		tv_yuyin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMsgCode(1);
			}
		});

		// Default first plate character, used only when UserConfig holds no non-empty stored
		// prefix.
		String firstPlate = "鄂";
		if (!"".equalsIgnoreCase(UserConfig.getPlateFirst())) {
			firstPlate = UserConfig.getPlateFirst();
		}

		// A plate restored from saved state takes precedence over the prefix-only default.
		if (plate!=null&&!plate.isEmpty()){
			ip_view.setPlate(plate);
		}else{
			ip_view.setPlate(firstPlate);
		}
		// The view is handed the keyboard container so it can show its own keyboard; iv_close and
		// the back key hide it again through setKeyboardShow(false).
		ip_view.initWork(PlateAddActivity.this,llKeyboard);
	}

	/**
	 * 获取验证码
	 * @param codeSendType 验证码发送方式
	 */
	public void getMsgCode(int codeSendType) {
		// Nothing is sent unless verifyTel passes; with no network only a toast is shown and no
		// countdown starts.
		if (verifyTel()) {
			String smsType = "4";
			String tel = etTel.getText().toString();
			final Map<String, String> params = new HashMap<String, String>();
			Map<String,Object> signParam = new HashMap<String,Object>();
			//随机字符串和mobileNO
			String randomString = StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHMS_EN.toString());
			params.put("telNO", tel);
			params.put("randomString", randomString);
			params.put("functionType", smsType);
			params.put("codeSendType", "" + codeSendType);
			params.put("loginAppType", String.valueOf(100));
			signParam.put("telNO", tel);
			signParam.put("randomString", randomString);
			signParam.put("functionType", smsType);
			signParam.put("codeSendType", "" + codeSendType);
			// signParam mirrors the five request fields, with loginAppType held as an int, and is
			// signed. The sign is added to params only, so it is not part of its own input.
			signParam.put("loginAppType", 100);
			params.put("sign", Signature.getSign(signParam,"YOUR_SIGN_KEY"));
			if (!PelraraApplication.isNetworkAvailable(this)) {
				showToast(getResources().getString(R.string.no_net));
			} else {
				pd.show("正获取验证码...");

				NetUtil.request(this, 1, NetUrl.getSmsCodeURL(), params,
						new NetUtil.NetListenerR() {
							@Override
							public void onResponse(ResultInfo res) {
								pd.hide();
								String msg = "获取验证码失败";
								// Outcomes: a null response only shows the generic toast. A
								// failure carrying errorType 2 reveals and enables the tv_yuyin
								// option and returns without a countdown. Any other failure, and
								// every success, goes through afterFetch and starts the countdown.
								if (res == null){
									showToast(msg);
								}else if(!res.isSuccess()) {
									msg = (res.getMessage() == null || res.getMessage().isEmpty()) ? msg : res.getMessage();
									showToast(msg);
									if (res != null && res.getData() != null && res.getData().containsKey("errorType") ){
											Integer et = (Integer) res.getData().get("errorType");
											if (et == 2){
												ll_yuyin.setVisibility(View.VISIBLE);
												tv_yuyin.setEnabled(true);
												tv_yuyin.setTextColor(getResources().getColor(R.color.theme_color_dim));
												return;
											}
											afterFetch();
									}else{
										afterFetch();
									}
								}else{
									afterFetch();
								}
							}
						}, new NetUtil.NetListenerError() {

							@Override
							public void onErrorResponse(String arg0) {
								// A network error starts no countdown, so the code button stays
								// usable for an immediate retry.
								pd.hide();
								showToast("连接超时，请稍后重试");
							}
						}, new OnNetCheckListener() {

							@Override
							public void netCheckER() {
								pd.hide();
							}
						});
			}
		}
	}

	private void initData() {
		Intent intent = getIntent();
		isFromHome = intent.getIntExtra("KEY_IS_FROM_HOME", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bSubmit:
			// While a phone still has to be bound, submit goes through bindTel, which continues to
			// bindPlate on success.
			if (isNeedTel){
				bindTel(v);
			}else{
				bindPlate(v);
			}
			break;
		case R.id.iv_close:
			// Also clears the view's keyboard flag, so onKeyDown stops consuming the back key.
			llKeyboard.setVisibility(View.GONE);
			ip_view.setKeyboardShow(false);
			break;
			case R.id.tv_bind_note:
				Intent intent = new Intent(this, CarNoticeActivity.class);
				intent.putExtra("showType",1);
				startActivity(intent);
				break;
		}
	}

	/**
	 * verify() checks phone, code and plate before any request. The extra isNullorSpace check also
	 * rejects a whitespace-only code, which verify's plain empty-string test lets through.
	 */
	public void bindTel(final View v){
		if (verify()) {
			String code = etCode.getText().toString();
			if (StringUtil.isNullorSpace(code)){
				showToast("验证码为空");
				return;
			}
			Map<String, String> params = new HashMap<>();
			params.put("smscode",code);
			params.put("userID",""+UserConfig.getUserID());
			params.put("telNo",etTel.getText().toString());
			notCancelPd.show(getResources().getString(R.string.pd_sumbit));
			NetUtil.request(this, NetUrl.bindTelNoURL(), params, new NetUtil.NetListenerR() {
				@Override
				public void onResponse(ResultInfo res) {
					notCancelPd.hide();
					// On success the cached user gets the new phone, and a returned newPsw is
					// stored both on the user and through UserConfig.setPassword. isNeedTel is
					// cleared so a later submit skips straight to bindPlate, and bindPlate(null)
					// then continues the flow at once.
					if (res!=null&&res.isSuccess()){
						UserBO user = UserConfig.getUser();
						user.setTelNo(etTel.getText().toString());
						if (res.getData().containsKey("newPsw")){
							String newPsw = (String)res.getData().get("newPsw");
							user.setPassword(newPsw);
							UserConfig.setPassword(newPsw);
						}
						UserConfig.setUser(user);
						isNeedTel = false;
						// Sent with sendBroadcast under this action string, not through
						// LocalBroadcastManager.
						Intent mIntent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_TEL_BIND_SUCCESS");
						sendBroadcast(mIntent);
						bindPlate(null);
					}else{
						// Uses the server's message when it is non-empty, otherwise a generic
						// failure text.
						showToast((res!=null&&res.getMessage()!=null&&!res.getMessage().isEmpty())?res.getMessage():"绑定手机失败");
					}
				}
			}, new NetUtil.NetListenerError() {
				@Override
				public void onErrorResponse(String arg0) {
					notCancelPd.hide();
					showToast("连接超时，请稍后重试");
				}
			},new OnNetCheckListener() {
				@Override
				public void netCheckER() {
					notCancelPd.hide();
				}
			});
		}
	}
	// 绑定车辆提交
	private void bindPlate(final View v) {
		// verify() also copies the current plate from ip_view into the plate field used below.
		// Brand and model are trimmed and may be empty.
		if (verify()) {
			carBrand = etCarBrand.getText().toString().trim();
			carModel = etCarModel.getText().toString().trim();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", "" + UserConfig.getUserID());
			params.put("plate", plate);
			params.put("carBrand", carBrand);
			params.put("carModel", carModel);
			params.put("plateOperationType", "1");
			notCancelPd.show(getResources().getString(R.string.pd_sumbit));

			NetUtil.request(this, NetUrl.bindPlateURL(), params,
					new NetUtil.NetListenerR() {

						@Override
						public void onResponse(ResultInfo res) {
							notCancelPd.hide();
							if (res != null && res.isSuccess()) {
								showToast(String.format("车辆:%s绑定成功。",plate));
								// 本地保存车牌
								AppCar car = new AppCar();
								car.setPlateNo(plate);
								car.setCarBrand(carBrand);
								car.setCarModel(carModel);
								car.setIsLock(0);

								// The car is added to the cached user only when the car list is
								// non-null and no entry matches the plate, ignoring case. For
								// example, an entry with the same plate in different letter case
								// counts as a match, so no duplicate is stored. With a null list
								// nothing is cached.
								List<AppCar> list = UserConfig.getUser().getCars();
								if (list != null) {
									int i = 0;
									for (; i < list.size(); i++) {
										String carPlate = list.get(i).getPlateNo();
										if (!StringUtil.isNull(carPlate)
												&& carPlate.equalsIgnoreCase(plate)) {
											break;
										}
									}

									// i equals the list size only when the loop finished without a
									// break, meaning no match was found.
									if (i == list.size()) {
										UserBO user = UserConfig.getUser();
										user.getCars().add(car);
										UserConfig.setUser(user);
									}
								}

								// Records a local bind notice of type -1, stamped with the current
								// time, through MsgProcessor.
								CarMsg msg = new CarMsg();
								msg.setPlate(plate);
								msg.setType(-1);
								msg.setMsgTitle("您已成功绑定车辆");
								msg.setMsgTime(new Date());
								msg.setContent("车牌号：" + plate + "\n绑定时间："
										+ DateUtils.dateTimeToStr(new Date()));
								MsgProcessor.processBangDingCar(msg);
								if (isFromHome == 1) {
									requestOrder(plate);
								} else {
									serchParksAndCertificate(plate);
								}

								// This broadcast goes out after the follow-up request has been
								// started; the return ends the success branch.
								Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_ADD_PLATE_SUCCESS");
								sendBroadcast(i);

								return;
							} else {
								showToast((res != null && res.getMessage() != null && !res
										.getMessage().equalsIgnoreCase("")) ? res
										.getMessage() : ("车辆:" + plate + "绑定失败"));
								// Logs the server message, or an empty string when there is none.
								Log.i(TAG, (res != null && res.getMessage() != null) ? res
										.getMessage() : "");
							}
						}

					}, new NetUtil.NetListenerError() {

						@Override
						public void onErrorResponse(String arg0) {
							notCancelPd.hide();
							showToast("连接超时，请稍后重试");
						}
					}, new OnNetCheckListener() {

						@Override
						public void netCheckER() {
							notCancelPd.hide();
						}
					});

		}
	}

	/**
	 * Sends user, plate and current coordinates. On failure, or when carParkInfo is absent, the
	 * activity finishes. When the park info has a non-empty authList, a dialog offers
	 * certification: the positive button opens IdentityAuthActivity with the first auth entry, and
	 * the negative button finishes. When carParkInfo is present but authList is empty or null, no
	 * dialog is shown and the activity stays open.
	 */
	private void serchParksAndCertificate(final String plate) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("plate", plate);
		// Longitude is sent as coordX and latitude as coordY.
		params.put("coordX",""+ UserConfig.getLongtitude());
		params.put("coordY", ""+UserConfig.getLatitude());
		pd.show(getResources().getString(R.string.pd_query));

		NetUtil.request(this, NetUrl.getCertifyParkURL(), params,
				new NetUtil.NetListenerR() {

					@Override
					public void onResponse(ResultInfo res) {
						pd.dismiss();
						if (res != null && res.isSuccess()) {
							if (res.getData() != null
									&& res.getData().containsKey("carParkInfo")) {
								final AppMyCarParkInfo data = (AppMyCarParkInfo) res
										.getData().get("carParkInfo");
								if (data != null && data.getAuthList() != null
										&& data.getAuthList().size() > 0) {
									AlertDialog mAlertDialog = new AlertDialog.Builder(
											PlateAddActivity.this,
											R.style.AlertDialog)
											.setTitle("身份认证")
											.setMessage(
													"车牌号"
															+ plate
															+ "的车辆属于"
															+ data.getParkName()
															+ "的固定用户车辆，是否进行身份认证")
											.setPositiveButton(
													R.string.button_positive,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															if (data.getAuthList().size() > 0) {// 跳转到用户身份认证选择页

																Intent intent = new Intent(
																		PlateAddActivity.this,
																		IdentityAuthActivity.class);
																Bundle bundle = new Bundle();
																bundle.putSerializable(
																		"authtype",
																		data.getAuthList().get(0));
																bundle.putInt(
																		"parkid",
																		data.getParkID());
																bundle.putString(
																		"parkName",
																		data.getParkName());
																bundle.putString(
																		"plate",
																		plate);
																// The containAuthInfo value of 2 is passed unchanged
																// to IdentityAuthActivity.
																intent.putExtra(
																		"containAuthInfo",
																		2);
																intent.putExtras(bundle);
																// Request code 0 is matched in onActivityResult,
																// which finishes this screen when the auth screen
																// returns, whatever its result.
																startActivityForResult(
																		intent,
																		0);
															}
														}
													})
											.setNegativeButton(
													R.string.button_negative,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															PlateAddActivity.this
																	.finish();
														}
													}).create();
									mAlertDialog.show();
								}
							} else {
								finish();
							}
						} else {
							finish();
						}
					}
				}, new NetUtil.NetListenerError() {

					@Override
					public void onErrorResponse(String arg0) {
						// A network error also finishes the screen; the plate is already bound by
						// this point.
						pd.hide();
						finish();
					}
				}, new OnNetCheckListener() {

					@Override
					public void netCheckER() {
						pd.hide();
					}
				});
	}

	/**
	 * Rejects an empty or whitespace-only number first, then one that fails isTeleNo, each with
	 * its own toast.
	 */
	private boolean verifyTel() {
		String tel=etTel.getText().toString();
		if (StringUtil.isNullorSpace(tel)) {
			showToast("请填写手机号码。");
			return false;
		}
		if (!RegularExpression.isTeleNo(tel)) {
			showToast("手机号格式不正确，请重新填写。");
			return false;
		}
		return true;
	}

	/**
	 * Checks run in this order: phone and code (only while isNeedTel), then empty plate, then a
	 * length check for plate mode 1, then the regex for the current mode. For example, a
	 * 7-character plate in mode 1 gets the incomplete-plate toast rather than the format error.
	 */
	private boolean verify() {
		plate = ip_view.getPlate();
		if (isNeedTel){
			//号码为空则不查看是否格式正确
			if (etTel.getText().toString() == null || "".equalsIgnoreCase(etTel.getText().toString())){
				showToast("请填写手机号码。");
				return false;
			}
			if (!RegularExpression.isTeleNo(etTel.getText().toString())) {
				showToast("手机号格式不正确，请重新填写。");
				return false;
			}
			if (etCode.getText().toString() == null || "".equalsIgnoreCase(etCode.getText().toString())){
				showToast("请填写验证码。");
				return false;
			}
		}
		if (StringUtil.isNull(plate)) {
			showToast("请填写车牌。");
			return false;
		}

		if (ip_view.getPlateMode() == 1 && plate.length() < 8){
			showToast("请填写完整车牌。");
			return false;
		}
		if (!StringUtil.isNull(plate)
				&& !RegularExpression.isPlate(plate,ip_view.getPlateMode())) {
			showToast(String.format("车牌号:%s格式错误，请重新填写。", plate));
			return false;
		}
		return true;
	}
	
	/**
	 * The receiver only logs each action it gets; it is registered through registerAppReceiver and
	 * removed in onDestroy.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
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
	protected void onDestroy() {
		// Both dialogs are dismissed so no dialog window outlives the activity.
		if (pd != null) {
			pd.dismiss();
		}
		if (notCancelPd != null) {
			notCancelPd.dismiss();
		}
		unregisterReceivers();
		// Cancelling stops onTick and onFinish from touching views after the activity is gone.
		if(cdt!=null){
			cdt.cancel();
			cdt=null;
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page and session tracking, paired with the calls in onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	/**
	 * Looks up an unpaid order for the new plate. A failed or data-less response only shows a
	 * toast. A non-empty orderList opens OrderPayActivity with its first order. Otherwise a
	 * non-empty billList opens OrderDetailActivity with its first bill. orderList is checked
	 * first, so it wins when both keys are present. This screen is not finished here.
	 */
	private void requestOrder(String plate) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("plate", plate);
		pd.show(getResources().getString(R.string.pd_query));

		NetUtil.request(this, NetUrl.askOrderURL(), params,
				new NetUtil.NetListenerR() {

					@Override
					public void onResponse(ResultInfo res) {
						pd.hide();
						if (res == null || !res.isSuccess()
								|| res.getData() == null) {
							showToast("您的车辆没有需要支付的订单");
							return;
						} else if (res.getData().containsKey("orderList")) {
							List<?> orderList = (List<?>) res
									.getData().get("orderList");
							if (orderList != null && orderList.size() > 0) {
								Intent intent = new Intent(PlateAddActivity.this,
										OrderPayActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The whole ResultInfo is passed along as well when usedDiscounts
								// is present and non-null.
								intent.putExtra("order", (Serializable) orderList.get(0));
								if (res.getData().containsKey("usedDiscounts")) {
									List<?> discountInfo = (List<?>) res
											.getData().get("usedDiscounts");
									if (discountInfo != null
											&& orderList.size() > 0) {
										intent.putExtra("result", res);
									}
								}
								startActivity(intent);
							}
						} else if (res.getData().containsKey("billList")) {
							List<AppBill> billList = (List<AppBill>) res
									.getData().get("billList");
							if (billList != null && billList.size() > 0) {
								if (res.getData().containsKey("usedDiscounts")) {
									List discountInfo = (List) res
											.getData().get("usedDiscounts");
									if (discountInfo != null
											&& billList.size() > 0) {
										// The discount list is attached to the first bill itself
										// before it is sent to the detail screen.
										billList.get(0).setDiscountList(
												discountInfo);
									}
								}
								Intent i = new Intent(PlateAddActivity.this,
										OrderDetailActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra("bill", billList.get(0));
								startActivity(i);
							}
						}
					}
				}, new NetUtil.NetListenerError() {

					@Override
					public void onErrorResponse(String arg0) {
						pd.hide();
						showToast("连接超时，请稍后重试");
					}
				}, new OnNetCheckListener() {

					@Override
					public void netCheckER() {
						pd.hide();
					}
				});
	}

	/**
	 * The label shows the full wait straight away (60秒) and both send options are disabled. A
	 * second request calls start() again on the existing timer, which restarts the 60-second
	 * countdown.
	 */
	private void afterFetch() {
		tvGetCode.setText(String.format("%d秒", msgWaitTime));
		tvGetCode.setEnabled(false);
		tv_yuyin.setEnabled(false);
		tv_yuyin.setTextColor(Color.GRAY);

		if (cdt == null) {
			cdt = new CountDownTimer(msgWaitTime * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Shows whole seconds left; for example, 59999 ms remaining displays as 59秒.
					tvGetCode.setText(String.format("%d秒", (millisUntilFinished / 1000)));
					tvGetCode.setEnabled(false);
				}

				@Override
				public void onFinish() {
					tvGetCode.setText("发送验证码");
					tvGetCode.setEnabled(true);
					// When the wait ends, the code button is re-enabled and the tv_yuyin option is
					// revealed and enabled.
					ll_yuyin.setVisibility(View.VISIBLE);
					tv_yuyin.setEnabled(true);
					tv_yuyin.setTextColor(getResources().getColor(R.color.theme_color_dim));
				}
			};
			cdt.start();
		} else {
			cdt.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the identity-auth screen is started for a result, with code 0, so any return from
		// it closes this screen.
		if (requestCode == 0){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the custom plate keyboard is showing, the first back press only hides it and is
		// consumed; the next press reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && ip_view.isKeyboardShow()) {
			llKeyboard.setVisibility(View.GONE);
			ip_view.setKeyboardShow(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the live text from the plate view rather than the field, so edits not yet
		// submitted survive recreation.
		outState.putString("plate",ip_view.getPlate());
		super.onSaveInstanceState(outState);
	}
}
