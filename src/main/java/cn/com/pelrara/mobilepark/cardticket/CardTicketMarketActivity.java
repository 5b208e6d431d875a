/*
 * Shows a coupon market screen with two tabs that split one in-memory ticket list by ticket type,
 * lets the user tick tickets, and passes the ticked ones to a payment screen. onCreate binds the
 * views, wires the adapter and listeners, builds the full ticket list and filters it for the
 * current tab. showView flips the tab and onResume filters the list again. The field type is
 * shared state: it picks the filter, guards tab clicks and is handed back to the caller when going
 * back.
 */
package cn.com.pelrara.mobilepark.cardticket;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkeleDiscont;
import cn.com.pelrara.mobilepark.bo.CardTicket;
import cn.com.pelrara.mobilepark.coupon.NewCouponDetailActivity;
import cn.com.pelrara.util.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CardTicketMarketActivity extends BaseActivity implements OnClickListener {
	/** 打开页面的TAG,用于数据分析 */
	public static String TAG = CardTicketMarketActivity.class.getSimpleName();
	/**
	 * The two tab values double as the ticketType values that queryCouponList filters on, 1 and 2.
	 */
	private static final int TAB_PLATFORM_COUPON = 1;// 平台优惠券tab
	private static final int TAB_PARK_COUPON = 2;// 泊车员派发的优惠券tab
	/**
	 * Decides which subset is shown and is flipped only by showView.
	 */
	private int type = TAB_PLATFORM_COUPON;// 默认显示平台优惠券
	@BindView(R.id.xlv_coupon)
	XListView xlvCoupon;
	@BindView(R.id.ll_platform_coupon)
	LinearLayout llPlatformCoupon;// 平台优惠券
	@BindView(R.id.ll_park_coupon)
	LinearLayout llParkCoupon;// 泊车员派发的优惠券
	@BindView(R.id.tv_platform_coupon)
	TextView tvPlatformCoupon;// 平台优惠券
	@BindView(R.id.tv_park_coupon)
	TextView tvParkCoupon;// 泊车员派发的优惠券
	@BindView(R.id.ll_no_net)
	LinearLayout llNoNet;// 无网络时显示
	@BindView(R.id.ll_no_coupon)
	LinearLayout llNoCoupon;// 无优惠券时显示
	@BindView(R.id.btn_pay)
	Button btnPay;
	private SaleCardTicketAdapter mAdapter;
	/**
	 * The list handed to the adapter; it holds only the current tab's subset and is refilled in
	 * place by queryCouponList rather than replaced.
	 */
	private List<CardTicket> mTicketList = new ArrayList<CardTicket>();
	/**
	 * The full set, built once in initData; both the tab filter and buy read from it.
	 */
	private List<CardTicket> mTotalCardTickets = new ArrayList<CardTicket>();
	/**
	 * Kept in a field so that onDestroy unregisters the same instance registered in
	 * registerReceivers.
	 */
	private BroadcastReceiver receiver = null;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_coupon_market_activity);
		// The @BindView fields stay null until bind runs, so this must come before initView.
		ButterKnife.bind(this);
		initView();
		// Must run after initView, because queryCouponList uses mAdapter and the bound views.
		initData();
		registerReceivers();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		setPageTitle("卡券商城");
		initGoBack();
		llNoNet.setOnClickListener(this);
		mAdapter = new SaleCardTicketAdapter(this, mTicketList);
		mAdapter.setCanCheck(true);
		mAdapter.setListener(new SaleCardTicketAdapter.MyClickListener() {

			@Override
			public void onClick(View view, int position) {
				// 选中或取消选中优惠券
				String sTag = (String) view.getTag(R.string.firstparm);
				CardTicket ticket = ((CardTicket) view.getTag(R.string.secondparm));
				if (sTag.equals("check"))
					mAdapter.check(ticket.getDiscountID());
				else
					mAdapter.uncheck(ticket.getDiscountID());
				mAdapter.notifyDataSetChanged();
			}
		});
		xlvCoupon.setAdapter(mAdapter);
		xlvCoupon.setRefreshTime("从未");
		// With pull-to-load and pull-to-refresh both off, the list only changes through
		// queryCouponList.
		xlvCoupon.setPullLoadEnable(false);
		xlvCoupon.setPullRefreshEnable(false);
		xlvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows that carry no ticket tag ignore taps.
				if (view.getTag(R.string.secondparm) == null)
					return;
				Intent intent = new Intent(CardTicketMarketActivity.this, NewCouponDetailActivity.class);
				intent.putExtra("coupon", (AppParkeleDiscont) view.getTag(R.string.secondparm));
				intent.putExtra("canGive", false);

				startActivity(intent);
			}
		});
		llPlatformCoupon.setOnClickListener(this);
		llParkCoupon.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}

	private void initData() {
		// Builds nine tickets: 1001 to 1004 have ticketType 1 (platform tab), and 1005 to 1009
		// have ticketType 2 plus a park ID and name (park tab). Insertion order is display order,
		// so 1009 shows before 1008.
		CardTicket ticket = new CardTicket();
		ticket.setDiscountID(1001);
		ticket.setDiscountCode("QYQ0001");
		ticket.setDiscountType(3);
		ticket.setTicketType(1);
		ticket.setPrice(1);
		ticket.setUseDesc("满任意金额可用");
		ticket.setDiscountName("8折券");
		ticket.setValidTime("2019-12-31");
		mTotalCardTickets.add(ticket);
		ticket = new CardTicket();
		ticket.setDiscountID(1002);
		ticket.setDiscountCode("QYQ0002");
		ticket.setDiscountType(0);
		ticket.setTicketType(1);
		ticket.setPrice(0.5);
		ticket.setUseDesc("停车满3小时可用");
		ticket.setDiscountName("免费半小时");
		ticket.setValidTime("2019-12-31");
		mTotalCardTickets.add(ticket);
		ticket = new CardTicket();
		ticket.setDiscountID(1003);
		ticket.setDiscountCode("QYQ0003");
		ticket.setDiscountType(1);
		ticket.setTicketType(1);
		ticket.setPrice(2);
		ticket.setUseDesc("金额满15元可用");
		ticket.setDiscountName("优惠5元");
		ticket.setValidTime("2019-12-31");
		mTotalCardTickets.add(ticket);
		ticket = new CardTicket();
		ticket.setDiscountID(1004);
		ticket.setDiscountCode("QYQ0004");
		ticket.setDiscountType(1);
		ticket.setTicketType(1);
		ticket.setPrice(3);
		ticket.setUseDesc("停车满5小时可用");
		ticket.setDiscountName("10元封顶");
		ticket.setValidTime("2019-12-31");
		mTotalCardTickets.add(ticket);
		ticket = new CardTicket();
		ticket.setDiscountID(1005);
		ticket.setDiscountCode("CCQ0001");
		ticket.setDiscountType(1);
		ticket.setTicketType(2);
		ticket.setPrice(1);
		ticket.setDiscountName("优惠5元");
		ticket.setParkID(300881);
		ticket.setUseDesc("停车满20元可用");
		ticket.setParkName("北京中关村软件园车场");
		ticket.setValidTime("2019-12-31");
		mTotalCardTickets.add(ticket);
		ticket = new CardTicket();
		ticket.setDiscountID(1006);
		ticket.setDiscountCode("CCQ0002");
		ticket.setDiscountType(0);
		ticket.setTicketType(2);
		ticket.setPrice(1);
		ticket.setDiscountName("免费1小时");

		ticket.setParkID(300881);
		ticket.setUseDesc("停车满3小时可用");
		ticket.setParkName("北京中关村软件园车场");
		ticket.setValidTime("2019-12-31");
		mTotalCardTickets.add(ticket);
		ticket = new CardTicket();
		ticket.setDiscountID(1007);
		ticket.setDiscountCode("CCQ0003");
		ticket.setDiscountType(3);
		ticket.setTicketType(2);
		ticket.setPrice(0.5);
		ticket.setDiscountName("9折优惠");
		ticket.setParkID(300881);
		ticket.setUseDesc("金额满10元可用");
		ticket.setParkName("北京中关村软件园车场");
		ticket.setValidTime("2019-12-31");
		mTotalCardTickets.add(ticket);
		ticket = new CardTicket();
		ticket.setDiscountID(1009);
		ticket.setDiscountCode("CCQ0004");
		ticket.setDiscountType(1);
		ticket.setTicketType(2);
		ticket.setPrice(0.5);
		ticket.setDiscountName("优惠3元");

		ticket.setParkID(300886);
		ticket.setUseDesc("金额满12元可用");
		ticket.setParkName("武汉光谷金融港停车场");
		ticket.setValidTime("2019-12-31");
		mTotalCardTickets.add(ticket);
		ticket = new CardTicket();
		ticket.setDiscountID(1008);
		ticket.setDiscountCode("CCQ0005");
		ticket.setDiscountType(3);
		ticket.setTicketType(2);
		ticket.setPrice(0.5);
		ticket.setUseDesc("停车金额满10元可用");
		ticket.setDiscountName("8.5折优惠");

		ticket.setParkID(300886);
		ticket.setParkName("武汉光谷金融港停车场");
		ticket.setValidTime("2019-12-31");
		mTotalCardTickets.add(ticket);
		// At creation type is TAB_PLATFORM_COUPON, so the platform tab is filled first.
		queryCouponList(type);
	}

	/**
	 * 利用点击“tab优惠券”分别显示我的平台优惠券.客户发放的优惠券
	 */
	private void showView() {
		// Each call switches to the other tab, recolors both tabs and refills the list. Both tab
		// views route here only when the tab that is not shown is tapped.
		if (type == TAB_PLATFORM_COUPON) { // 平台优惠券->停车员发放的优惠券
			type = TAB_PARK_COUPON;
			tvPlatformCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
			tvParkCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.white));
			llParkCoupon.setBackgroundResource(R.drawable.tab_bg_r_b);
			llPlatformCoupon.setBackgroundResource(R.drawable.tab_bg_l_g);
			queryCouponList(type);
		} else if (type == TAB_PARK_COUPON) { // 停车员发放的优惠券->平台优惠券
			type = TAB_PLATFORM_COUPON;
			tvPlatformCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.white));
			tvParkCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
			llParkCoupon.setBackgroundResource(R.drawable.tab_bg_r_g);
			llPlatformCoupon.setBackgroundResource(R.drawable.tab_bg_l_b);
			queryCouponList(type);
		}
	}

	/**
	 * The parameter shadows the field. A value of 1 keeps ticketType 1 and a value of 2 keeps
	 * ticketType 2; any other value leaves the list empty. With initData's nine tickets, 1 gives
	 * four rows (1001–1004) and 2 gives five.
	 */
	private void queryCouponList(int type) {
		// Clearing first stops repeated calls, from onResume and tab switches, from duplicating
		// rows.
		mTicketList.clear();
		for (int i = 0; i < mTotalCardTickets.size(); i++) {
			if (type == 1) {// 获取平台券
				if (mTotalCardTickets.get(i).getTicketType() == 1) {
					mTicketList.add(mTotalCardTickets.get(i));
				}
			} else if (type == 2) {// 获取车场优惠券
				if (mTotalCardTickets.get(i).getTicketType() == 2) {
					mTicketList.add(mTotalCardTickets.get(i));
				}
			}
		}
		mAdapter.notifyDataSetChanged();

		// An empty subset swaps the list for the no-coupon view; the no-network view is hidden in
		// both branches.
		if (mTicketList.size() <= 0) {
			xlvCoupon.setVisibility(View.GONE);
			llNoNet.setVisibility(View.GONE);
			llNoCoupon.setVisibility(View.VISIBLE);
		} else {
			llNoCoupon.setVisibility(View.GONE);
			llNoNet.setVisibility(View.GONE);
			xlvCoupon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 注册receivers
	 * 
	 */
	private void registerReceivers() {
		IntentFilter myIntentFilter = new IntentFilter();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		this.registerAppReceiver(receiver, myIntentFilter);
	}

	/**
	 * 注销receivers
	 */
	private void unregisterReceivers() {
		// Relies on registerReceivers having stored the receiver during onCreate.
		this.unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Page end is logged before onPause, mirroring onPageStart in onResume, so the Umeng page
		// statistics pair up.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Filters again each time the screen returns, so on first launch the list is built twice:
		// once in initData and once here.
		queryCouponList(type);
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void goBack(View v) {
		Intent intent = new Intent();
		// The caller receives the tab showing at exit under "type", with RESULT_OK.
		intent.putExtra("type", type);
		setResult(Activity.RESULT_OK, intent);
		this.finish();

	}

	private void buy() {
		ArrayList<CardTicket> ticketList = new ArrayList<>();
		// Scans the full list rather than mTicketList, so tickets checked on either tab are bought
		// together; selection is read from each ticket's isChecked flag.
		for (int i = 0; i < mTotalCardTickets.size(); i++) {
			if (mTotalCardTickets.get(i).isChecked()) {
				ticketList.add(mTotalCardTickets.get(i));
			}
		}
		// With nothing checked, the user gets a toast and no screen is opened.
		if (ticketList.size() == 0) {
			showToast("没有选择优惠券");
			return;
		}
		Bundle bundle = new Bundle();
		// ArrayList is Serializable, so the whole selection travels in the Bundle under "tickets"
		// to CardTicketPayActivity.
		bundle.putSerializable("tickets", ticketList);

		Intent intent = new Intent(this, CardTicketPayActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_platform_coupon:
			// showView always toggles, so these guards make a tap on the tab already shown do
			// nothing instead of switching away.
			if (type != TAB_PLATFORM_COUPON)
				showView();
			break;
		case R.id.ll_park_coupon:
			if (type != TAB_PARK_COUPON)
				showView();
			break;
		case R.id.btn_pay:
			buy();
			break;
		}

	}

}
