/*
 * Drives a three-tab wallet screen with a coupon list, a member-card list, and a balance page that
 * shows a change history and an auto-pay switch. The int field type records which tab is showing.
 * Each tab switch rewrites view visibility and tab colours, then starts a paged NetUtil request;
 * the callback discards its result if type has moved to another tab in the meantime. Scanned QR
 * codes come back through onActivityResult and are routed by prefix to one of three claim paths,
 * which share the plates array and end in a server request that refreshes the coupon list on
 * success. Broadcasts from other screens and results from child activities call the same refresh
 * methods.
 */
package cn.com.pelrara.mobilepark.card;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppParkeleDiscont;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;
import cn.com.pelrara.mobilepark.bo.BalanceChangeBO;
import cn.com.pelrara.mobilepark.bo.CouponQrCodeInfo;
import cn.com.pelrara.mobilepark.bo.QRCodeWX;
import cn.com.pelrara.mobilepark.bo.QRCodeWXData;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.coupon.CouponCenterActivity;
import cn.com.pelrara.mobilepark.coupon.NewCouponAdapter;
import cn.com.pelrara.mobilepark.coupon.NewCouponDetailActivity;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.OrderDetailActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceOrderDetailActivity;
import cn.com.pelrara.mobilepark.person.ChangeDetailActivity;
import cn.com.pelrara.mobilepark.person.MyParkSpaceOrderActivity;
import cn.com.pelrara.mobilepark.person.RechargeActivity;
import cn.com.pelrara.mobilepark.person.WithdrawCashActivity;
import cn.com.pelrara.mobilepark.qrcode.CaptureActivity;
import cn.com.pelrara.util.DES;
import cn.com.pelrara.util.MessageBox;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.XListView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The list fields are created once and never reassigned here, so each adapter keeps the same list
 * object; the query callbacks clear or append in place and then call notifyDataSetChanged.
 */
public class MyCardCouponActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
	private static final String TAG = MyCardCouponActivity.class.getSimpleName();
	@BindView(R.id.view_left)
	View vLeft;
	@BindView(R.id.view_right)
	View vRight;
	@BindView(R.id.listview_card)
	ListView listViewCard;
	@BindView(R.id.xlistview_coupon)
	XListView listViewCoupon;
	@BindView(R.id.ll_no_net)
	LinearLayout llNoNet;
	@BindView(R.id.ll_no_net_change)
	LinearLayout llNoNetChange;
	@BindView(R.id.ll_no_coupon)
	LinearLayout llNoCoupon;
	@BindView(R.id.ll_no_card)
	LinearLayout llNoCard;
	@BindView(R.id.ll_no_change)
	LinearLayout llNoChange;
	@BindView(R.id.ll_my_card)
	LinearLayout llMyCard;
	@BindView(R.id.ll_my_balance)
	LinearLayout llMyBalance;
	@BindView(R.id.ll_my_coupon)
	LinearLayout llMyCoupon;
	@BindView(R.id.ll_add_card)
	LinearLayout llAddCard;
	@BindView(R.id.ll_card_coupon)
	LinearLayout llCardCoupon;
	@BindView(R.id.ll_wallet)
	LinearLayout llWallet;
	@BindView(R.id.ll_my_cardlist)
	LinearLayout llMyCardList;
	@BindView(R.id.ll_get_coupon_info)
	LinearLayout llGetCouponInfo;
	@BindView(R.id.ll_scan_qrcode)
	LinearLayout llScanQrcode;
	@BindView(R.id.ll_exchange_coupon)
	LinearLayout llExchangeCoupon;
	@BindView(R.id.ll_coupon_center)
	LinearLayout llCouponCenter;
	@BindView(R.id.ll_bottom)
	LinearLayout llBottom;
	@BindView(R.id.ll_withdraw)
	LinearLayout llWithdraw;
	@BindView(R.id.ll_recharge)
	LinearLayout llRecharge;
	@BindView(R.id.xlistview_balance)
	XListView xlvBalance;
	@BindView(R.id.tv_balance)
	TextView tvBalance;
	@BindView(R.id.tv_card)
	TextView tvCard;
	@BindView(R.id.tv_coupon)
	TextView tvCoupon;
	@BindView(R.id.cb_auto)
	CheckBox cbAuto;
	@BindView(R.id.tv_wallet)
	TextView tvWallet;
	/**
	 * Serves both as the EasyPermissions request code and as the AppSettingsDialog request code. A
	 * RESULT_OK return under this code in onActivityResult therefore reopens the scanner.
	 */
	public static final int REQUEST_CAMERA = 10001;
	/**
	 * Request code for CaptureActivity; the scanned text comes back in the parserInfo extra.
	 */
	private static final int RC_QRCODE = 0;
	/**
	 * Stays 3 (balance) unless the starting intent carries a pageType extra. Every query callback
	 * compares this field against its own tab before touching views.
	 */
	private int type = 3;//当前展示页面的类型 1：优惠券列表 2：会员卡列表 3：余额，默认展示余额
	private final static int TAB_COUPON = 1;
	private final static int TAB_CARD = 2;
	private final static int TAB_BALANCE = 3;
	/**
	 * 个性化设置是否取消改变
	 */
	private boolean isCancelChange = false;
	/**
	 * Chosen from the offset: an offset of 0 gives TYPE_LOAD, which clears the list and stamps the
	 * refresh time, and any other offset gives TYPE_MORE, which appends.
	 */
	public final static int TYPE_LOAD = 1;
	public final static int TYPE_MORE = 2;
	public final static int TYPE_ALL = 2;
	/**
	 * Page size sent as rows whenever a caller passes rows <= 0, which every caller in this class
	 * does.
	 */
	public static final int PAGENUM = 15;
	private CardAdapter cardAdapter;
	private NewCouponAdapter couponAdapter;
	private WalletItemAdapter changeAdapter;
	/**
	 * Holds the decrypted QR payload across the asynchronous GetPlates call, whose callback reads
	 * it when passing it to DealWithCoupon.
	 */
	private CouponQrCodeInfo couponInfo = null;
	private List<AppUserMemberCard> cardList = new ArrayList<AppUserMemberCard>();
	private List<AppParkeleDiscont> couponList = new ArrayList<AppParkeleDiscont>();
	private List<BalanceChangeBO> changeList = new ArrayList<BalanceChangeBO>();
	/**
	 * Filled by GetPlates from the server or by dealWithCouponWX from the local user. The
	 * plate-choice dialogs index into it when an item is tapped.
	 */
	private String[] plates = null;
	private CustomProgressDialog pd;
	private BroadcastReceiver receiver = null;
	//设置参数
	private String balance = "0.00";
	public static final int PAYMENT_FLAG_NO = 0;
	public static final int PAYMENT_FLAG_YES = 1;
	/**
	 * The last value the server confirmed, or the one loaded by getBalance. Failed or cancelled
	 * changes use it to put the checkbox back.
	 */
	private int paymentFlag = 0;//0：不抵 1：抵扣
	private static final int RC_WITHDRAW = 1;
	private static final int RC_HISTORY = 2, RC_RECHARGE = 3;
	/**
	 * Totals reported by the server. A list whose size is below its total enables
	 * pull-to-load-more.
	 */
	private int changeTotal = 0, couponTotal = 0, cardTotal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_card_coupon_activity);
		// Must run before initView, because initView dereferences the injected views;
		// registerReceivers comes last so that broadcasts only arrive once the lists and adapters
		// exist.
		ButterKnife.bind(this);
		initView();
		initData();
		registerReceivers();
	}

	private void initView() {
		setPageTitle(getResources().getString(R.string.title_my_wallet));
		initGoBack();
		// The history button does nothing on the balance tab. It passes the current tab, and the
		// history screen can send a tab back under RC_HISTORY.
		setBtnRight(R.drawable.card_coupon_history, new View.OnClickListener() {
			public void onClick(View v) {
				if (type == 1 || type == 2) {
					Intent intent = new Intent(MyCardCouponActivity.this, MyCardCouponHistoryActivity.class);
					intent.putExtra("type", type);
					startActivityForResult(intent, RC_HISTORY);
				}
			}
		});
		// Starts hidden; the coupon and card tab switches make it visible again, and the balance
		// switch hides it.
		setBtnRightVisible(View.GONE);
		llNoNet.setOnClickListener(this);
		llMyCard.setOnClickListener(this);
		llMyCoupon.setOnClickListener(this);
		cardAdapter = new CardAdapter(this, cardList);
		listViewCard.setAdapter(cardAdapter);
		listViewCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows with no object under the R.string.secondparm tag are ignored; otherwise the
				// tagged card is handed to the detail screen.
				if (view.getTag(R.string.secondparm) == null)
					return;
				Intent inIntent = new Intent(MyCardCouponActivity.this, CardDetailActivity.class);
				inIntent.putExtra("card", (AppUserMemberCard) view.getTag(R.string.secondparm));
				startActivity(inIntent);
			}
		});
		//优惠券列表
		listViewCoupon.setPullLoadEnable(false);
		listViewCoupon.setPullRefreshEnable(false);
		couponAdapter = new NewCouponAdapter(this, couponList);
		listViewCoupon.setAdapter(couponAdapter);
		listViewCoupon.setXListViewListener(new CouponXListViewListener());
		listViewCoupon.setRefreshTime("从未");
		listViewCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.getTag(R.string.secondparm) == null)
					return;
				Intent inIntent = new Intent(MyCardCouponActivity.this, NewCouponDetailActivity.class);
				inIntent.putExtra("coupon", (AppParkeleDiscont) view.getTag(R.string.secondparm));
				inIntent.putExtra("canGive", true);
				startActivity(inIntent);
			}
		});
		llAddCard.setOnClickListener(this);
		llScanQrcode.setOnClickListener(this);
		llExchangeCoupon.setOnClickListener(this);
		llCouponCenter.setOnClickListener(this);
		llMyBalance.setOnClickListener(this);
		llWithdraw.setOnClickListener(this);
		llRecharge.setOnClickListener(this);
		//余额列表
		xlvBalance.setPullLoadEnable(false);
		xlvBalance.setPullRefreshEnable(false);
		changeAdapter = new WalletItemAdapter(this, changeList);
		xlvBalance.setAdapter(changeAdapter);
		xlvBalance.setXListViewListener(new ChangeXListViewListener());
		xlvBalance.setRefreshTime("从未");
		xlvBalance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.getTag(R.string.secondparm) == null)
					return;
				BalanceChangeBO changeBO = (BalanceChangeBO) view.getTag(R.string.secondparm);
				// A change of type 1 opens its own detail screen. Type 2 is routed by billType: 1
				// goes to the parking order, 4 to the parking-space order list, and 5 to the
				// parking-space order detail. Any other combination does nothing.
				if (changeBO.getType() == 1) {
					Intent inIntent = new Intent(MyCardCouponActivity.this, ChangeDetailActivity.class);
					inIntent.putExtra("changeDetail", (BalanceChangeBO) view.getTag(R.string.secondparm));
					startActivity(inIntent);
				} else if (changeBO.getType() == 2) {
					if (changeBO.getBillType() == 1) {
						Intent intent = new Intent(MyCardCouponActivity.this, OrderDetailActivity.class);
						intent.putExtra("showType", 1);
						intent.putExtra("plate", changeBO.getPlate());
						intent.putExtra("orderCode", changeBO.getBillCode());
						startActivity(intent);
					} else if (changeBO.getBillType() == 4) {
						Intent intent = new Intent(MyCardCouponActivity.this, MyParkSpaceOrderActivity.class);
						intent.putExtra("showType", 0);
						intent.putExtra("orderCode", changeBO.getBillCode());
						startActivity(intent);
					} else if (changeBO.getBillType() == 5) {
						Intent intent = new Intent(MyCardCouponActivity.this, ParkingSpaceOrderDetailActivity.class);
						intent.putExtra("showType", 1);
						intent.putExtra("orderCode", changeBO.getBillCode());
						startActivity(intent);
					}
				}
			}
		});
		// isCancelChange suppresses exactly one listener call caused by code rather than the user.
		// For example, getBalance with paymentFlag 1 sets the flag, calls setChecked(true), the
		// listener skips the confirm dialog and clears the flag. A later user tap then clears
		// nothing and opens the dialog through setPaymentFlag.
		cbAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isCancelChange == false) {
					if (isChecked) {
						setPaymentFlag(PAYMENT_FLAG_YES);
					} else {
						setPaymentFlag(PAYMENT_FLAG_NO);
					}
				}
				// Cleared on every call, so only the next state change after isCancelChange is set
				// gets suppressed.
				isCancelChange = false;
			}
		});
		pd = new CustomProgressDialog(this);
		// Set after the listener is installed, so that the first programmatic setChecked in
		// getBalance does not ask the user to confirm.
		isCancelChange = true;
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The extra is only read when the key is present; getInt falls back to TAB_COUPON only in
		// that case, otherwise the default of 3 stands.
		if (bundle != null && bundle.containsKey("pageType")) {
			type = bundle.getInt("pageType", TAB_COUPON);
		}
		if (type == TAB_COUPON) {
			queryCouponList(0, 0);
		} else if (type == TAB_CARD) {
			gotoCardPage();
		} else if (type == TAB_BALANCE) {
			getBalance();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scan result is routed three ways. Text starting with PID claims a park coupon
		// directly. A WeChat URL or a bsqr link is resolved by the server. Anything else is
		// treated as an encrypted coupon payload.
		if (requestCode == RC_QRCODE && resultCode == RESULT_OK) {
			String data_Code = data.getExtras().getString("parserInfo");
			if (StringUtil.isNull(data_Code)) {
				showToast("扫面的二维码无信息!");
				return;
			}
			Gson gson = new Gson();
			// For example, "PID12,AB9" goes to GetParkPrintQrCode, which parses park 12 and code
			// AB9.
			if (data_Code.startsWith("PID")) {//绑定停车场，领取停车优惠券
				GetParkPrintQrCode(data_Code);
				return;
			} else if (data_Code.startsWith("http://weixin.qq.com") || data_Code.contains("/MobileServer/bsqr?")) {//微信二维码
				GetCouDataType(data_Code);
				return;
			} else {
				CouponQrCodeInfo couponInfo;
				try {
					// The text is decrypted with DES.getKey() and parsed as JSON. Any exception
					// from either step shows a toast and stops. The field is assigned before the
					// null and ID checks below.
					couponInfo = gson.fromJson(DES.decrypt(data_Code, DES.getKey()), CouponQrCodeInfo.class);
					this.couponInfo = couponInfo;
				} catch (Exception e) {
					showToast("扫面的二维码不包含停车券信息!");
					Log.e(TAG, e.getMessage());
					return;
				}
				// A payload that parses but has a coupon ID of 0 or less is rejected the same way
				// as one that fails to parse.
				if (couponInfo == null || couponInfo.getCouponID() <= 0) {
					showToast("扫面的二维码不包含停车券信息!");
					return;
				}
				// Continues asynchronously; the GetPlates callback picks up this.couponInfo and
				// passes it to DealWithCoupon.
				GetPlates();
				return;
			}
		} else if (requestCode == RC_WITHDRAW && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			boolean isSucceed = bundle.getBoolean("isSucceed");
			if (isSucceed) {
				getBalance();
			}
		} else if (requestCode == RC_RECHARGE) {
			getBalance();
		} else if (requestCode == RC_HISTORY && resultCode == RESULT_OK) {
			// The history screen chooses the tab to return to. The view changes below repeat those
			// in onClick and gotoCardPage; a balance value matches no branch here, so type changes
			// but the views stay as they were.
			type = data.getExtras().getInt("type");
			if (type == TAB_COUPON) {//优惠券
				setBtnRightVisible(View.VISIBLE);
				llBottom.setVisibility(View.VISIBLE);
				llWallet.setVisibility(View.GONE);
				llCardCoupon.setVisibility(View.VISIBLE);
				llAddCard.setVisibility(View.GONE);
				llMyCardList.setVisibility(View.GONE);
				llNoCard.setVisibility(View.GONE);
				llNoCoupon.setVisibility(View.GONE);
				llNoNet.setVisibility(View.GONE);
				listViewCoupon.setVisibility(View.GONE);
				llGetCouponInfo.setVisibility(View.VISIBLE);
				tvBalance.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
				tvCard.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
				tvCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.white));
				llMyBalance.setBackgroundResource(R.drawable.tab_bg_l_g);
				llMyCoupon.setBackgroundResource(R.drawable.tab_bg_c_b);
				llMyCard.setBackgroundResource(R.drawable.tab_bg_r_g);
				vLeft.setVisibility(View.GONE);
				vRight.setVisibility(View.GONE);
				queryCouponList(0, 0);
			} else if (type == TAB_CARD) {//会员卡
				setBtnRightVisible(View.VISIBLE);
				llBottom.setVisibility(View.VISIBLE);
				llWallet.setVisibility(View.GONE);
				llCardCoupon.setVisibility(View.VISIBLE);
				listViewCoupon.setVisibility(View.GONE);
				llNoCard.setVisibility(View.GONE);
				llNoCoupon.setVisibility(View.GONE);
				llNoNet.setVisibility(View.GONE);
				llGetCouponInfo.setVisibility(View.GONE);
				llMyCardList.setVisibility(View.GONE);
				llAddCard.setVisibility(View.VISIBLE);
				tvBalance.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));

				tvCard.setTextColor(getBaseContext().getResources().getColor(R.color.white));
				tvCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
				llMyBalance.setBackgroundResource(R.drawable.tab_bg_l_g);
				llMyCoupon.setBackgroundResource(R.drawable.tab_bg_c_g);
				llMyCard.setBackgroundResource(R.drawable.tab_bg_r_b);
				vLeft.setVisibility(View.VISIBLE);
				vRight.setVisibility(View.GONE);
				queryCardList(0, 0);
			}
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			scanQrcode();
		}
	}

	/**
	 * Runs only from the checkbox listener. It asks for confirmation; on OK it posts the new flag,
	 * and on cancel it restores the checkbox to paymentFlag.
	 */
	private void setPaymentFlag(final int payType) {
		MessageBox.showMessage(this, "是否确定" + (payType == PAYMENT_FLAG_NO ? "不" : "") + "自动使用余额支付停车费？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//提交的参数
				Map<String, String> data = new HashMap<String, String>();
				// Sent as "0" or "1", the values of the PAYMENT_FLAG constants.
				data.put("paymentFlag", payType + "");
				pd.show(getResources().getString(R.string.pd_sumbit));
				NetUtil.request(MyCardCouponActivity.this, NetUrl.setPaymentFlag(), data, new NetUtil.NetListenerR() {
					@Override
					public void onResponse(ResultInfo resultInfo) {
						pd.hide();
						if (resultInfo != null && resultInfo.isSuccess()) {
							showToast("设置成功");
							// paymentFlag changes only after the server confirms, so every
							// rollback path below reverts to the last confirmed value.
							paymentFlag = payType;
						} else {
							// isCancelChange is set before the revert so that the resulting
							// listener call skips the dialog. For example, with paymentFlag 0 the
							// user checks the box, the request fails, and setChecked(false) fires
							// the listener silently.
							isCancelChange = true;
							if (paymentFlag == PAYMENT_FLAG_NO) {
								cbAuto.setChecked(false);
							} else {
								cbAuto.setChecked(true);
							}
							showToast("网络请求失败!");
						}
					}
				}, new NetUtil.NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
						pd.hide();
						isCancelChange = true;
						if (paymentFlag == PAYMENT_FLAG_NO) {
							cbAuto.setChecked(false);
						} else {
							cbAuto.setChecked(true);
						}
						showToast("连接超时，请稍后重试");
					}
				}, new OnNetCheckListener() {
					@Override
					public void netCheckER() {
						pd.hide();
					}
				});
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling performs the same silent rollback as a failed request; the user's
				// toggle is undone without another prompt.
				isCancelChange = true;
				if (paymentFlag == PAYMENT_FLAG_NO) {
					cbAuto.setChecked(false);
				} else {
					cbAuto.setChecked(true);
				}
			}
		});
	}

	/**
	 * Claims a coupon from a PID-prefixed code. It returns silently when no user is stored, and
	 * uses the first local car's plate, or "" when the user has no cars.
	 */
	private void GetParkPrintQrCode(String data_Code) {
		UserBO user = UserConfig.getUser();
		if (user == null)
			return;
		List<AppCar> appCars = user.getCars();
		String plate = "";
		if (appCars != null && appCars.size() > 0) {
			plate = appCars.get(0).getPlateNo();
		}
		int parkID;
		try {
			// The park ID is the text between PID and the first comma, so "PID12,AB9" gives 12. A
			// missing comma makes substring throw, and non-digits make parseInt throw; both are
			// RuntimeExceptions and end in a toast.
			parkID = Integer.parseInt(data_Code.substring(data_Code.indexOf("PID") + 3, data_Code.indexOf(',')));
		} catch (RuntimeException e) {
			showToast("扫面的二维码不包含停车券信息!");
			return;
		}
		// Everything after the first comma becomes the discount code, so "PID12,AB9,X" gives
		// "AB9,X".
		String discountCode = data_Code.substring(data_Code.indexOf(",") + 1);
		//提供的参数
		Map<String, String> data = new HashMap<String, String>();
		data.put("userID", "" + UserConfig.getUserID());
		data.put("parkID", parkID + "");
		data.put("discountCode", discountCode);
		data.put("plate", plate);
		NetUtil.request(MyCardCouponActivity.this, NetUrl.bindParkDiscountURL(), data, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				pd.hide();
				if (resultInfo != null && resultInfo.isSuccess()) {
					showToast("领取停车券申请成功。");
					// The coupon list is reloaded only while the coupon tab is showing; on other
					// tabs the list is fetched fresh when the user switches to it.
					if (type == TAB_COUPON) {
						queryCouponList(0, 0);
					}
				} else {
					// The server's message is shown when it is non-empty; otherwise a generic
					// failure text is shown.
					showToast((resultInfo == null || resultInfo.getMessage() == null || resultInfo.getMessage().isEmpty()) ? "领取停车券申请失败。" : resultInfo.getMessage());
					Log.i(TAG, resultInfo == null ? "null" : resultInfo.getMessage());
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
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
	 * Sends the whole scanned string to the server for lookup. Only a qrCode whose dataType is 0
	 * is handled; any other type, or a response without qrCode, ends silently.
	 */
	private void GetCouDataType(String ticket) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("codeUrl", ticket);
		NetUtil.request(this, NetUrl.getQrcodeByurlURL(), data, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				if (resultInfo != null && resultInfo.isSuccess()) {
					if (!resultInfo.getData().containsKey("qrCode"))
						return;
					QRCodeWX qrCodeWX = (QRCodeWX) resultInfo.getData().get("qrCode");
					if (qrCodeWX.getDataType() == 0) {// 0：优惠券
						dealWithCouponWX(qrCodeWX);
					}
				} else {
					showToast("获取车牌信息失败!");
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				pd.hide();
			}
		});
	}

	//领取优惠券的时候查询用户绑定的车牌号
	private void GetPlates() {
		// Plates are fetched from the server here, while the WeChat path reads them from the
		// locally stored user. When the server returns an empty car list, nothing happens and no
		// toast is shown.
		Map<String, String> data = new HashMap<String, String>();
		data.put("userID", Integer.toString((UserConfig.getUserID())));
		pd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.getBindPlatesURL(), data, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				pd.hide();
				if (resultInfo != null && resultInfo.isSuccess()) {
					if (!resultInfo.getData().containsKey("appCars"))
						return;
					@SuppressWarnings("unchecked")
					List<AppCar> cars = (List<AppCar>) resultInfo.getData().get("appCars");
					if (cars.size() > 0) {
						plates = new String[cars.size()];
						for (int i = 0; i < cars.size(); i++) {
							plates[i] = cars.get(i).getPlateNo();
						}
						// Reads the couponInfo field stored by onActivityResult before this
						// request started.
						DealWithCoupon(couponInfo);
					}
				} else {
					showToast("获取车牌信息失败!");
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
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

	//扫描领取处理优惠券
	private void DealWithCoupon(final CouponQrCodeInfo couponInfo) {
		// Needs at least one plate. With a single plate the claim is sent at once. With several, a
		// dialog shows them with the first preselected, and tapping any item sends immediately and
		// closes the dialog. The negative button closes it without sending.
		if (couponInfo == null)
			return;
		if (plates == null || plates.length == 0) {
			showToast("你还没有车辆,请先绑定车辆再领取!");
			return;
		}
		if (plates.length == 1) {
			sendDiscount(plates[0], couponInfo);
			return;
		} else {
			new AlertDialog.Builder(this, R.style.AlertDialog).setTitle("请选择要领取的车牌").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(plates, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String plate = plates[which];
					sendDiscount(plate, couponInfo);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
		}
	}

	//服务端处理领取优惠券
	private void sendDiscount(String plate, final CouponQrCodeInfo couponInfo) {
		//提交的参数
		Map<String, String> data = new HashMap<String, String>();
		// toAppUserID is the signed-in user receiving the coupon, while appUserID comes from the
		// QR payload. A null unique is sent as an empty string.
		data.put("toAppUserID", "" + UserConfig.getUserID());
		data.put("parkID", "" + couponInfo.getParkID());
		data.put("discountID", "" + couponInfo.getCouponID());
		data.put("plate", plate);
		data.put("unique", couponInfo.getUnique() == null ? "" : couponInfo.getUnique());
		data.put("appUserID", "" + couponInfo.getAppUserID());
		data.put("authTypeID", "-1");
		pd.show(getResources().getString(R.string.pd_sumbit));
		NetUtil.request(MyCardCouponActivity.this, NetUrl.sendParkDiscountURL(), data, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				pd.hide();
				if (resultInfo != null && resultInfo.isSuccess()) {
					showToast("领取停车券申请成功。");
					if (type == TAB_COUPON) {
						//领取优惠券成功刷新优惠券列表
						queryCouponList(0, 0);
					}
				} else {
					showToast((resultInfo == null || resultInfo.getMessage() == null || resultInfo.getMessage().isEmpty()) ? "领取停车券申请失败。" : resultInfo.getMessage());
					Log.i(TAG, resultInfo == null ? "null" : resultInfo.getMessage());
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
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

	//获取用户停车钱包余额
	private void getBalance() {
		// On success it updates the wallet text and the checkbox and then loads the first page of
		// changes, so the history reloads only after the balance succeeds. A failed response shows
		// the server message, or a fallback text.
		Map<String, String> data = new HashMap<String, String>();
		data.put("userID", Integer.toString((UserConfig.getUserID())));
		pd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.getUserBalance(), data, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				pd.hide();
				if (resultInfo != null && resultInfo.isSuccess()) {
					if (resultInfo.getData().containsKey("balance")) {
						balance = resultInfo.getData().get("balance").toString();
						tvWallet.setText(balance);
					}
					if (resultInfo.getData().containsKey("paymentFlag")) {
						// The value is read through toString before parsing, so it is accepted
						// whatever numeric type the data map holds.
						paymentFlag = Integer.valueOf(resultInfo.getData().get("paymentFlag").toString());
						if (paymentFlag == PAYMENT_FLAG_NO) {
							cbAuto.setChecked(false);
						} else {
							cbAuto.setChecked(true);
						}
						// Reset here because setChecked fires the listener only when the state
						// actually changes. If the box already matched, the flag set in initView
						// would otherwise suppress the user's first real tap.
						isCancelChange = false;
					}
					getChangeList(0, 0);
				} else {
					showToast((resultInfo == null || resultInfo.getMessage() == null || resultInfo.getMessage().isEmpty()) ? "查询失败" : resultInfo.getMessage());
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
				pd.hide();
				// Network errors replace the balance text and switch the change area to its
				// no-network panel, hiding both the list and the empty panel.
				tvWallet.setText("未获取到");
				xlvBalance.setVisibility(View.GONE);
				llNoChange.setVisibility(View.GONE);
				llNoNetChange.setVisibility(View.VISIBLE);
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				tvWallet.setText("未获取到");
				xlvBalance.setVisibility(View.GONE);
				llNoChange.setVisibility(View.GONE);
				llNoNetChange.setVisibility(View.VISIBLE);
				pd.hide();
			}
		});
	}

	//获取用户变化列表
	private void getChangeList(int index, int rows) {
		// Handles both a refresh and a load-more. The offset decides whether the list is replaced
		// or appended; the list is then shown or replaced by the empty panel.
		final int queryType = index == 0 ? TYPE_LOAD : TYPE_MORE;
		//提交的参数
		Map<String, String> data = new HashMap<String, String>();
		data.put("type", "-1");
		data.put("userID", Integer.toString((UserConfig.getUserID())));
		data.put("offset", Integer.toString(index));
		data.put("rows", rows <= 0 ? Integer.toString(PAGENUM) : rows + "");
		data.put("parkID", "-1");
		data.put("parkingSpaceID", "-1");
		NetUtil.request(this, NetUrl.getChangList(), data, new NetUtil.NetListenerR() {
			public void onResponse(ResultInfo resultInfo) {
				// A late response is dropped if the user has already left the balance tab, so it
				// cannot toggle views that belong to another tab.
				if (type == TAB_COUPON || type == TAB_CARD) {
					return;
				}
				if (resultInfo != null && resultInfo.isSuccess()) {
					if (resultInfo.getData().containsKey("totalCount")) {
						// The total is cast directly from the data map and drives the paging check
						// below.
						changeTotal = (Integer) resultInfo.getData().get("totalCount");
					}
					if (resultInfo.getData().containsKey("changeList")) {
						@SuppressWarnings("unchecked")
						List<BalanceChangeBO> changeListSrc = (List<BalanceChangeBO>) resultInfo.getData().get("changeList");
						if (queryType == TYPE_LOAD) {
							changeList.clear();
							Date curDate = new Date();
							xlvBalance.setRefreshTime(curDate);
						}
						if (changeListSrc.size() > 0) {
							changeList.addAll(changeListSrc);
						}
						if (changeList.size() > 0) {
							xlvBalance.setVisibility(View.VISIBLE);
							llNoChange.setVisibility(View.GONE);
							llNoNetChange.setVisibility(View.GONE);
						} else {
							xlvBalance.setVisibility(View.GONE);
							llNoChange.setVisibility(View.VISIBLE);
							llNoNetChange.setVisibility(View.GONE);
						}
						changeAdapter.notifyDataSetChanged();
						// For example, with 15 rows loaded and a total of 40, both pull actions
						// are enabled, and load-more asks for offset 15. Once 40 rows are loaded
						// they are turned off.
						if (changeList.size() < changeTotal) {
							xlvBalance.setPullLoadEnable(true);
							xlvBalance.setPullRefreshEnable(true);
						} else {
							xlvBalance.setPullLoadEnable(false);
							xlvBalance.setPullRefreshEnable(false);
						}
					} else {
						xlvBalance.setPullLoadEnable(false);
						xlvBalance.setPullRefreshEnable(false);
					}
				} else {
					// A failure with nothing loaded shows the no-network panel; if rows are
					// already shown they stay visible and only a toast appears.
					if (changeList.size() == 0) {
						xlvBalance.setVisibility(View.GONE);
						llNoChange.setVisibility(View.GONE);
						llNoNetChange.setVisibility(View.VISIBLE);
					} else {
						showToast("网络请求失败!");
					}
				}
				// Both spinners are stopped after every response, successful or not, so a pull
				// gesture never stays stuck.
				xlvBalance.stopRefresh();
				xlvBalance.stopLoadMore();
			}
		}, new NetUtil.NetListenerError() {
			// Unlike a failed response, a network error hides the list even when rows are already
			// loaded.
			public void onErrorResponse(String error) {
				xlvBalance.setVisibility(View.GONE);
				llNoChange.setVisibility(View.GONE);
				llNoNetChange.setVisibility(View.VISIBLE);
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			public void netCheckER() {
				xlvBalance.setVisibility(View.GONE);
				llNoChange.setVisibility(View.GONE);
				llNoNetChange.setVisibility(View.VISIBLE);
				pd.hide();
			}
		});
	}

	//获取优惠券列表接口
	private void queryCouponList(int index, int rows) {
		// Mirrors getChangeList for coupons. It reads the total under count and the rows under
		// couponList, and also resizes the list view to fit the loaded coupons.
		final int queryType = index == 0 ? TYPE_LOAD : TYPE_MORE;
		//提供的参数
		Map<String, String> data = new HashMap<String, String>();
		data.put("selectCouponType", "2");
		data.put("userID", Integer.toString((UserConfig.getUserID())));
		data.put("offset", Integer.toString(index));
		data.put("rows", rows <= 0 ? Integer.toString(PAGENUM) : rows + "");
		data.put("type", "1");
		NetUtil.request(MyCardCouponActivity.this, NetUrl.selectCouponURL(), data, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				// Drops responses that arrive after the user has switched to the card or balance
				// tab.
				if (type == TAB_CARD || type == TAB_BALANCE) {
					return;
				}
				if (resultInfo != null && resultInfo.isSuccess()) {
					if (resultInfo.getData().containsKey("count")) {
						couponTotal = (Integer) resultInfo.getData().get("count");
					}
					if (resultInfo.getData().containsKey("couponList")) {
						@SuppressWarnings("unchecked")
						List<AppParkeleDiscont> couponListSrc = (List<AppParkeleDiscont>) resultInfo.getData().get("couponList");
						if (queryType == TYPE_LOAD) {
							couponList.clear();
							Date curDate = new Date();
							listViewCoupon.setRefreshTime(curDate);
						}
						if (couponListSrc.size() > 0) {
							couponList.addAll(couponListSrc);
						}
						if (couponList.size() > 0) {
							llMyCardList.setVisibility(View.GONE);
							listViewCoupon.setVisibility(View.VISIBLE);
							llNoCoupon.setVisibility(View.GONE);
							llNoCard.setVisibility(View.GONE);
							llNoNet.setVisibility(View.GONE);
						} else {
							llMyCardList.setVisibility(View.GONE);
							listViewCoupon.setVisibility(View.GONE);
							llNoCoupon.setVisibility(View.VISIBLE);
							llNoCard.setVisibility(View.GONE);
							llNoNet.setVisibility(View.GONE);
						}
						couponAdapter.notifyDataSetChanged();
						// Must follow notifyDataSetChanged and the list mutation, because the
						// height is computed from couponList.size().
						setCouponListViewHeight(listViewCoupon);
						if (couponList.size() < couponTotal) {
							listViewCoupon.setPullLoadEnable(true);
							listViewCoupon.setPullRefreshEnable(true);
						} else {
							listViewCoupon.setPullLoadEnable(false);
							listViewCoupon.setPullRefreshEnable(false);
						}
					} else {
						listViewCoupon.setPullLoadEnable(false);
						listViewCoupon.setPullRefreshEnable(false);
					}
				} else {
					if (couponList.size() == 0) {
						listViewCoupon.setVisibility(View.GONE);
						llMyCardList.setVisibility(View.GONE);
						llNoCoupon.setVisibility(View.GONE);
						llNoNet.setVisibility(View.VISIBLE);
					} else {
						showToast("网络请求失败!");
					}
				}
				listViewCoupon.stopRefresh();
				listViewCoupon.stopLoadMore();
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
				listViewCoupon.stopRefresh();
				listViewCoupon.stopLoadMore();
				listViewCoupon.setVisibility(View.GONE);
				llMyCardList.setVisibility(View.GONE);
				llNoCoupon.setVisibility(View.GONE);
				llNoNet.setVisibility(View.VISIBLE);
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				listViewCoupon.stopRefresh();
				listViewCoupon.stopLoadMore();
				listViewCoupon.setVisibility(View.GONE);
				llMyCardList.setVisibility(View.GONE);
				llNoCoupon.setVisibility(View.GONE);
				llNoNet.setVisibility(View.VISIBLE);
			}
		});
	}

	//获取会员卡列表接口
	private void queryCardList(int index, int rows) {
		// Fetches one page from offset 0. The card list is a plain ListView with no load-more
		// listener, so rows beyond the first PAGENUM are never requested, and no total is read.
		final int queryType = index == 0 ? TYPE_LOAD : TYPE_MORE;
		//提供的参数
		Map<String, String> data = new HashMap<String, String>();
		data.put("userID", Integer.toString((UserConfig.getUserID())));
		data.put("offset", Integer.toString(index));
		data.put("rows", rows <= 0 ? Integer.toString(PAGENUM) : rows + "");
		data.put("type", "0");
		NetUtil.request(MyCardCouponActivity.this, NetUrl.selectParkCardURL(), data, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				if (type == TAB_COUPON || type == TAB_BALANCE) {
					return;
				}
				if (resultInfo != null && resultInfo.isSuccess()) {
					// A successful response without userCardList shows the no-card panel rather
					// than the no-network one.
					if (resultInfo.getData().containsKey("userCardList")) {
						@SuppressWarnings("unchecked")
						List<AppUserMemberCard> userCardListSrc = (List<AppUserMemberCard>) resultInfo.getData().get("userCardList");
						if (queryType == TYPE_LOAD) {
							cardList.clear();
						}
						if (userCardListSrc.size() > 0) {
							cardList.addAll(userCardListSrc);
						}
						if (cardList != null && cardList.size() > 0) {
							llMyCardList.setVisibility(View.VISIBLE);
							listViewCoupon.setVisibility(View.GONE);
							llNoCoupon.setVisibility(View.GONE);
							llNoCard.setVisibility(View.GONE);
							llNoNet.setVisibility(View.GONE);
						} else {
							llMyCardList.setVisibility(View.GONE);
							listViewCoupon.setVisibility(View.GONE);
							llNoCard.setVisibility(View.VISIBLE);
							llNoCoupon.setVisibility(View.GONE);
							llNoNet.setVisibility(View.GONE);
						}
						cardAdapter.notifyDataSetChanged();
						// Resizes the card list after the adapter update, using the new cardList
						// size.
						setListViewHeight(listViewCard);
					} else {
						listViewCoupon.setVisibility(View.GONE);
						llMyCardList.setVisibility(View.GONE);
						llNoCoupon.setVisibility(View.GONE);
						llNoCard.setVisibility(View.VISIBLE);
						llNoNet.setVisibility(View.GONE);
					}
				} else {
					// A failure with no cards loaded shows the no-network panel; otherwise the
					// loaded cards stay and a toast appears.
					if (cardList == null || cardList.size() == 0) {
						listViewCoupon.setVisibility(View.GONE);
						llMyCardList.setVisibility(View.GONE);
						llNoCoupon.setVisibility(View.GONE);
						llNoCard.setVisibility(View.GONE);
						llNoNet.setVisibility(View.VISIBLE);
					} else {
						showToast("数据请求失败!");
					}
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
				listViewCoupon.setVisibility(View.GONE);
				llMyCardList.setVisibility(View.GONE);
				llNoCoupon.setVisibility(View.GONE);
				llNoCard.setVisibility(View.GONE);
				llNoNet.setVisibility(View.VISIBLE);
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				listViewCoupon.setVisibility(View.GONE);
				llMyCardList.setVisibility(View.GONE);
				llNoCoupon.setVisibility(View.GONE);
				llNoCard.setVisibility(View.GONE);
				llNoNet.setVisibility(View.VISIBLE);
				pd.hide();
			}
		});
	}

	/**
	 * A refresh reloads from offset 0. Load-more uses the current count as the offset, so with 15
	 * coupons shown the next request starts at 15.
	 */
	class CouponXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			queryCouponList(0, 0);
		}

		@Override
		public void onLoadMore() {
			queryCouponList(couponList.size(), 0);
		}
	}

	class ChangeXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			getChangeList(0, 0);
		}

		@Override
		public void onLoadMore() {
			getChangeList(changeList.size(), 0);
		}
	}

	//注册广播接收
	private void registerReceivers() {
		// Listens for coupon, member-card, score-exchange and withdraw events sent by other
		// screens, and reloads whichever tab the event affects.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ADD_COUPON");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GIVE_COUPONS");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BIND_MEMBER_CARD_SUCCESS");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_MEMBER_CARD_SUCCESS");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_DISABLE_MEMBER_CARD_SUCCESS");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_EXCHANGE_SCORE_SUCCESS");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WITHDRAW_MSG");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
				// Added or given coupons trigger a reload only when the serialized result extra
				// reports success. The reload is requested on any tab, but queryCouponList drops
				// the response unless the coupon tab is showing.
				if ("cn.com.pelrara.changzhoupark.BROADCAST_ADD_COUPON".equals(intent.getAction()) || "cn.com.pelrara.changzhoupark.BROADCAST_GIVE_COUPONS".equals(intent.getAction())) {
					ResultInfo resultInfo = (ResultInfo) intent.getSerializableExtra("result");
					if (resultInfo != null && resultInfo.isSuccess()) {
						//领取成功刷新优惠券列表
						queryCouponList(0, 0);
					}
				} else if ("cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG".equals(intent.getAction())) {
					if (type == TAB_COUPON) {
						queryCouponList(0, 0);
					}
				} else if ("cn.com.pelrara.changzhoupark.BROADCAST_DISABLE_MEMBER_CARD_SUCCESS".equals(intent.getAction()) || "cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_MEMBER_CARD_SUCCESS".equals(intent.getAction()) || "cn.com.pelrara.changzhoupark.BROADCAST_BIND_MEMBER_CARD_SUCCESS".equals(intent.getAction())) {
					// Card binding, removal or disabling rebuilds the card tab only while it is
					// the visible tab.
					if (type == TAB_CARD) {
						gotoCardPage();
					}
				} else if ("cn.com.pelrara.changzhoupark.BROADCAST_EXCHANGE_SCORE_SUCCESS".equals(intent.getAction())) {
					if (type == TAB_COUPON) {
						queryCouponList(0, 0);
					}
				} else if ("cn.com.pelrara.changzhoupark.BROADCAST_WITHDRAW_MSG".equals(intent.getAction())) {
					if (type == TAB_BALANCE) {
						getBalance();
					}
				}
			}
		};
		// Registered through the base class helper; unregisterReceivers releases it in onDestroy.
		registerAppReceiver(receiver, filter);
	}

	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before the activity goes away, since several callbacks
		// may have left it showing.
		if (pd != null) {
			pd.dismiss();
		}
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Page tracking ends before super.onPause, mirroring onResume, which starts it after
		// super.onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void goBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_my_card://我的停车卡
				// Only acts when switching from another tab, so tapping the current tab does not
				// reload it.
				if (type == TAB_COUPON || type == TAB_BALANCE) {
					setBtnRightVisible(View.VISIBLE);
					type = TAB_CARD;
					llBottom.setVisibility(View.VISIBLE);
					llWallet.setVisibility(View.GONE);
					llCardCoupon.setVisibility(View.VISIBLE);
					listViewCoupon.setVisibility(View.GONE);
					llNoCard.setVisibility(View.GONE);
					llNoCoupon.setVisibility(View.GONE);
					llNoNet.setVisibility(View.GONE);
					llGetCouponInfo.setVisibility(View.GONE);
					llMyCardList.setVisibility(View.GONE);
					llAddCard.setVisibility(View.VISIBLE);
					tvBalance.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
					tvCard.setTextColor(getBaseContext().getResources().getColor(R.color.white));
					tvCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
					llMyBalance.setBackgroundResource(R.drawable.tab_bg_l_g);
					llMyCoupon.setBackgroundResource(R.drawable.tab_bg_c_g);
					llMyCard.setBackgroundResource(R.drawable.tab_bg_r_b);
					vLeft.setVisibility(View.VISIBLE);
					vRight.setVisibility(View.GONE);

					// Pending requests tagged with this activity's simple name are cancelled
					// before the new tab's query starts.
					NetUtil.cancel(MyCardCouponActivity.class.getSimpleName());
					//刷新会员卡列表
					queryCardList(0, 0);
				}
				break;
			case R.id.ll_my_coupon://我的停车券
				if (type == TAB_CARD || type == TAB_BALANCE) {
					setBtnRightVisible(View.VISIBLE);
					type = TAB_COUPON;
					llBottom.setVisibility(View.VISIBLE);
					llWallet.setVisibility(View.GONE);
					llCardCoupon.setVisibility(View.VISIBLE);
					llAddCard.setVisibility(View.GONE);
					llMyCardList.setVisibility(View.GONE);
					llNoCard.setVisibility(View.GONE);
					llNoCoupon.setVisibility(View.GONE);
					llNoNet.setVisibility(View.GONE);
					listViewCoupon.setVisibility(View.GONE);
					llGetCouponInfo.setVisibility(View.VISIBLE);
					tvBalance.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
					tvCard.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
					tvCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.white));
					llMyBalance.setBackgroundResource(R.drawable.tab_bg_l_g);
					llMyCoupon.setBackgroundResource(R.drawable.tab_bg_c_b);
					llMyCard.setBackgroundResource(R.drawable.tab_bg_r_g);
					vLeft.setVisibility(View.GONE);
					vRight.setVisibility(View.GONE);
					NetUtil.cancel(MyCardCouponActivity.class.getSimpleName());
					//刷新卡券列表
					queryCouponList(0, 0);
				}
				break;
			case R.id.ll_add_card://添加停车卡
				Intent addCardIntent = new Intent(MyCardCouponActivity.this, AddCardParkListActivity.class);
				startActivity(addCardIntent);
				break;
			case R.id.ll_scan_qrcode:
				scanQrcode();
				break;
			// The retry panel reloads only the coupon or card tab; the balance tab uses its own
			// llNoNetChange panel.
			case R.id.ll_no_net://没有网络的情况下点击可刷新当前页
				if (type == TAB_COUPON) {
					queryCouponList(0, 0);
				} else if (type == TAB_CARD) {
					queryCardList(0, 0);
				}
				break;
			case R.id.ll_exchange_coupon:
				// Only acts on the coupon tab, where it switches to the card tab and loads the
				// cards.
				if (type == TAB_COUPON) {
					type = TAB_CARD;
					gotoCardPage();
				}
				break;
			case R.id.ll_coupon_center:
				Intent ccIntent = new Intent(MyCardCouponActivity.this, CouponCenterActivity.class);
				startActivity(ccIntent);
				break;
			case R.id.ll_my_balance:
				if (type == TAB_COUPON || type == TAB_CARD) {
					type = TAB_BALANCE;
					setBtnRightVisible(View.GONE);
					llBottom.setVisibility(View.GONE);
					llWallet.setVisibility(View.VISIBLE);
					llCardCoupon.setVisibility(View.GONE);
					llMyCardList.setVisibility(View.GONE);
					llAddCard.setVisibility(View.GONE);
					tvBalance.setTextColor(getBaseContext().getResources().getColor(R.color.white));
					tvCard.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
					tvCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
					llMyBalance.setBackgroundResource(R.drawable.tab_bg_l_b);
					llMyCoupon.setBackgroundResource(R.drawable.tab_bg_c_g);
					llMyCard.setBackgroundResource(R.drawable.tab_bg_r_g);
					vLeft.setVisibility(View.GONE);
					vRight.setVisibility(View.VISIBLE);
					NetUtil.cancel(MyCardCouponActivity.class.getSimpleName());
					getBalance();
				}
				break;
			case R.id.ll_withdraw:
				// balance holds the server's text, starting at "0.00", so withdraw is refused
				// until a positive balance has been loaded. For example, "12.50" compares above
				// zero and opens WithdrawCashActivity with the same string.
				BigDecimal balanceDecimal = new BigDecimal(balance);
				if (balanceDecimal.compareTo(new BigDecimal(BigInteger.ZERO)) > 0) {
					Intent intent = new Intent(MyCardCouponActivity.this, WithdrawCashActivity.class);
					intent.putExtra("balance", balance);
					startActivityForResult(intent, RC_WITHDRAW);
				} else {
					showToast("您当前没有余额不能提现");
				}
				break;
			case R.id.ll_recharge:
				Intent intentRecharge = new Intent(MyCardCouponActivity.this, RechargeActivity.class);
				startActivityForResult(intentRecharge, RC_RECHARGE);
				break;
		}
	}

	//扫描二维码领取优惠券
	private void scanQrcode() {
		// With the camera permission the scanner opens directly. Otherwise the permission is
		// requested, and onPermissionsGranted calls this method again.
		String[] perms = new String[]{Manifest.permission.CAMERA};
		if (EasyPermissions.hasPermissions(this, perms)) {
			Intent intent = new Intent(MyCardCouponActivity.this, CaptureActivity.class);
			startActivityForResult(intent, RC_QRCODE);
		} else {
			EasyPermissions.requestPermissions(this, "扫码功能需要相机权限，请授予权限", REQUEST_CAMERA, perms);
		}
	}

	//切换到会员卡页面
	private void gotoCardPage() {
		// Sets up the card-tab views and loads the cards. It does not set type itself, so callers
		// must set type to TAB_CARD first, or the card callback would drop its result.
		setBtnRightVisible(View.VISIBLE);
		llBottom.setVisibility(View.VISIBLE);
		llWallet.setVisibility(View.GONE);
		llCardCoupon.setVisibility(View.VISIBLE);
		listViewCoupon.setVisibility(View.GONE);
		llNoCard.setVisibility(View.GONE);
		llNoCoupon.setVisibility(View.GONE);
		llNoNet.setVisibility(View.GONE);
		llGetCouponInfo.setVisibility(View.GONE);
		llMyCardList.setVisibility(View.GONE);
		llAddCard.setVisibility(View.VISIBLE);
		tvBalance.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
		tvCard.setTextColor(getBaseContext().getResources().getColor(R.color.white));
		tvCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
		llMyBalance.setBackgroundResource(R.drawable.tab_bg_l_g);
		llMyCoupon.setBackgroundResource(R.drawable.tab_bg_c_g);
		llMyCard.setBackgroundResource(R.drawable.tab_bg_r_b);
		vLeft.setVisibility(View.VISIBLE);
		vRight.setVisibility(View.GONE);
		// 刷新会员卡列表
		queryCardList(0, 0);
	}

	//处理微信过来的二维码
	private void dealWithCouponWX(final QRCodeWX qrCodeWX) {
		// Uses the locally stored user's cars, unlike the encrypted-payload path, which asks the
		// server. With no cars it shows a toast and stops.
		if (qrCodeWX == null)
			return;
		if (UserConfig.getUser().getCars() == null || UserConfig.getUser().getCars().size() < 1) {
			showToast("你还没有车辆,请先绑定车辆再领取!");
			return;
		}
		// Every double quote is removed from the payload before it is parsed with the shared
		// DataAccessFacade Gson instance.
		String data = qrCodeWX.getData().replace("\"", "");
		final QRCodeWXData qrCodeWXData = DataAccessFacade.gson.fromJson(data, QRCodeWXData.class);
		// Overwrites the plates shared with DealWithCoupon. The dialog below reads it when an item
		// is tapped, as DealWithCoupon's dialog does.
		plates = new String[UserConfig.getUser().getCars().size()];
		for (int i = 0; i < UserConfig.getUser().getCars().size(); i++) {
			plates[i] = UserConfig.getUser().getCars().get(i).getPlateNo();
		}
		if (UserConfig.getUser().getCars().size() == 1) {
			sendDiscountWX(plates[0], qrCodeWXData.getAppUserID(), qrCodeWXData.getParkID(), qrCodeWXData.getDiscountID(), qrCodeWX.getTicket());
			return;
		}
		new AlertDialog.Builder(this, R.style.AlertDialog).setTitle("请选择要领取的车牌").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(plates, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String plate = plates[which];
				sendDiscountWX(plate, qrCodeWXData.getAppUserID(), qrCodeWXData.getParkID(), qrCodeWXData.getDiscountID(), qrCodeWX.getTicket());
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}

	//发送优惠券到服务端
	private void sendDiscountWX(String plate, int appUserID, int parkID, int discountID, String discountCode) {
		//提交的参数
		Map<String, String> data = new HashMap<String, String>();
		// Sends the same parameters as sendDiscount, except that unique is always empty and the
		// WeChat ticket is added as discountCode.
		data.put("toAppUserID", "" + UserConfig.getUserID());
		data.put("parkID", "" + parkID);
		data.put("discountID", "" + discountID);
		data.put("plate", plate);
		data.put("unique", "");
		data.put("appUserID", "" + appUserID);
		data.put("authTypeID", "-1");
		data.put("discountCode", discountCode);
		NetUtil.request(MyCardCouponActivity.this, NetUrl.sendParkDiscountURL(), data, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				pd.hide();
				if (resultInfo != null && resultInfo.isSuccess()) {
					showToast("领取停车券申请成功。");
					if (type == TAB_COUPON) {
						//领取优惠券成功刷新优惠券列表
						queryCouponList(0, 0);
					}
				} else {
					showToast((resultInfo == null || resultInfo.getMessage() == null || resultInfo.getMessage().isEmpty()) ? "领取停车券申请失败。" : resultInfo.getMessage());
					Log.i(TAG, resultInfo == null ? "null" : resultInfo.getMessage());
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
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
	 * 设置卡列表的高度
	 * 根据卡数量动态再设置listView的高度
	 */
	private void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// The height is 66 per card plus 10 per gap, in units passed to getFixPx. For example, 3
		// cards give 198 + 20 = 218.
		int height = 66 * cardList.size() + 10 * (cardList.size() - 1);
		// The cap is the screen height minus 200 converted units; a taller list falls back to
		// MATCH_PARENT and scrolls instead.
		int maxHight = PelraraApplication.getScreenHeight(this) - PelraraApplication.getFixPx(this, 200);
		height = PelraraApplication.getFixPx(this, height);
		LinearLayout.LayoutParams params;
		if (height <= maxHight) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		listViewCard.setLayoutParams(params);
	}

	/**
	 * 设置优惠券列表高度
	 */
	private void setCouponListViewHeight(XListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// The height is 68 per coupon plus 10 for each of n + 1 spacings. For example, 3 coupons
		// give 204 + 40 = 244, before conversion.
		int height = 68 * couponList.size() + 10 * (couponList.size() + 1);
		int maxHight = PelraraApplication.getScreenHeight(this) - PelraraApplication.getFixPx(this, 178);
		height = PelraraApplication.getFixPx(this, height);
		LinearLayout.LayoutParams params;
		if (height <= maxHight) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		// The 12-unit top margin is applied in both branches, because the new LayoutParams
		// replaces any margin the layout had set.
		params.topMargin = PelraraApplication.dip2px(12.0F);
		listViewCoupon.setLayoutParams(params);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passing the result to EasyPermissions is what triggers onPermissionsGranted or
		// onPermissionsDenied on this activity.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Log.i(TAG, "已获取相机权限");
		// Retries the scan as soon as the camera permission arrives, so the user does not have to
		// tap again.
		scanQrcode();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Log.i(TAG, "拒绝权限请求 ");
		// Only a permanent denial opens the settings dialog; an ordinary denial just logs, and the
		// next scan tap asks again.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).setTitle("权限已经被您拒绝").setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限").setRequestCode(REQUEST_CAMERA).build().show();
		}
	}
}
