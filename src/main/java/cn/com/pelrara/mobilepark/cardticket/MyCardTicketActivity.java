/*
 * Shows the card tickets saved in UserConfig on two tabs by ticket type: type 1 under the
 * platform-coupon tab and type 2 under the park-coupon tab. mTotalCardTickets holds every saved
 * ticket. queryCouponList copies those that match the current tab into mCardTicketList, the
 * adapter's backing list, then switches between the list and the empty view. Tickets are loaded
 * once in onCreate and reloaded when the buy-success broadcast from the purchase screen arrives;
 * tab clicks only filter again.
 */
package cn.com.pelrara.mobilepark.cardticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.CardTicket;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卡券页面
 */
public class MyCardTicketActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MyCardTicketActivity.class.getSimpleName();

	/**
	 * The two tab constants equal the ticket-type values that queryCouponList compares against.
	 */
	private static final int TAB_PLATFORM_COUPON = 1;

	private static final int TAB_PARK_COUPON = 2;

	@BindView(R.id.ll_platform_coupon)
	LinearLayout llPlatformCoupon;

	@BindView(R.id.tv_platform_coupon)
	TextView tvPlatformCoupon;

	@BindView(R.id.ll_park_coupon)
	LinearLayout llParkCoupon;

	@BindView(R.id.tv_park_coupon)
	TextView tvParkCoupon;

	@BindView(R.id.xlv_coupon)
	XListView xlvCoupon;

	@BindView(R.id.ll_no_coupon)
	LinearLayout llNoCoupon;

	@BindView(R.id.ll_no_net)
	LinearLayout llNoNet;

	/**
	 * The current tab; it starts on platform coupons and changes only through tab clicks.
	 */
	private int type = TAB_PLATFORM_COUPON;// 类型

	private CardTicketAdapter mAdapter;

	/**
	 * Shared with mAdapter and refilled in place, so the adapter shows the new contents after
	 * notifyDataSetChanged.
	 */
	private List<CardTicket> mCardTicketList = new ArrayList<CardTicket>();

	private List<CardTicket> mTotalCardTickets = new ArrayList<CardTicket>();

	private BroadcastReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_card_ticket_activity);
		ButterKnife.bind(this);
		initView();
		initData();
		register();
	}

	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BUY_SUCCESS");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("cn.com.pelrara.changzhoupark.BROADCAST_BUY_SUCCESS".equals(action)) {// 购券成功回调
					List<CardTicket> list = UserConfig.getCardTickets();
					// Clearing before reloading keeps tickets already held from appearing twice;
					// the current tab is then filtered again.
					mTotalCardTickets.clear();
					if (list != null && list.size() > 0) {
						mTotalCardTickets.addAll(list);
					}
					queryCouponList(type);
				}
			}
		};
		this.registerAppReceiver(receiver, filter);
	}

	private void initView() {
		setPageTitle("我的卡券");
		initGoBack();
		setBtnRightBtn("卡券商城", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCardTicketActivity.this, CardTicketMarketActivity.class);
				startActivity(intent);
			}
		});
		// The right button is hidden, so its link to the market page cannot be reached while it
		// stays GONE.
		setBtnRightVisible(View.GONE);
		llPlatformCoupon.setOnClickListener(this);
		llParkCoupon.setOnClickListener(this);
		mAdapter = new CardTicketAdapter(this, mCardTicketList);
		xlvCoupon.setAdapter(mAdapter);
		xlvCoupon.setPullLoadEnable(false);
		xlvCoupon.setPullRefreshEnable(false);
	}

	private void initData() {
		// A null or empty saved list leaves the totals empty, so the first filter shows the empty
		// view.
		List<CardTicket> list = UserConfig.getCardTickets();
		if (list != null && list.size() > 0) {
			mTotalCardTickets.addAll(list);
		}
		queryCouponList(type);
	}

	@Override
	protected void onDestroy() {
		if (pd != null) {
			pd.dismiss();
		}
		unregisterReceivers();
		super.onDestroy();
	}

	// -------------------------------------友盟相关----------------------------------//
	@Override
	protected void onPause() {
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
	public void goBack(View v) {
		this.finish();
	}

	/**
	 * 按类型筛选卡券并刷新列表
	 * @param type
	 */
	private void queryCouponList(int type) {
		// Keeps only tickets whose type equals the tab. For example, saved types [1, 2, 1] give
		// two rows on tab 1 and one on tab 2; any other type value gives an empty list.
		mCardTicketList.clear();
		for (int i = 0; i < mTotalCardTickets.size(); i++) {
			if (type == 1) {
				if (mTotalCardTickets.get(i).getTicketType() == 1) {
					mCardTicketList.add(mTotalCardTickets.get(i));
				}
			} else if (type == 2) {
				if (mTotalCardTickets.get(i).getTicketType() == 2) {
					mCardTicketList.add(mTotalCardTickets.get(i));
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		// 判断是否有数据显示
		if (mCardTicketList.size() <= 0) {
			xlvCoupon.setVisibility(View.GONE);
			llNoNet.setVisibility(View.GONE);
			llNoCoupon.setVisibility(View.VISIBLE);
		} else {
			llNoCoupon.setVisibility(View.GONE);
			llNoNet.setVisibility(View.GONE);
			xlvCoupon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_no_net:
				if (this.type == TAB_PLATFORM_COUPON) {
					queryCouponList(type);
				} else if (this.type == TAB_PLATFORM_COUPON) {
					queryCouponList(type);
				}
				break;
			case R.id.ll_platform_coupon:// 平台优惠券
				// Clicking the tab that is already active does nothing. Switching recolours both
				// tabs, cancels NetUtil requests tagged with this class name, and filters again.
				if (this.type == TAB_PARK_COUPON) {
					this.type = TAB_PLATFORM_COUPON;
					tvPlatformCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.white));
					tvParkCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
					llPlatformCoupon.setBackgroundResource(R.drawable.tab_bg_l_b);
					llParkCoupon.setBackgroundResource(R.drawable.tab_bg_r_g);
					NetUtil.cancel(MyCardTicketActivity.class.getSimpleName());
					queryCouponList(type);
				}
				break;
			case R.id.ll_park_coupon:// 停车场优惠券
				if (this.type == TAB_PLATFORM_COUPON) {
					this.type = TAB_PARK_COUPON;
					tvPlatformCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
					tvParkCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.white));
					llParkCoupon.setBackgroundResource(R.drawable.tab_bg_r_b);
					llPlatformCoupon.setBackgroundResource(R.drawable.tab_bg_l_g);
					NetUtil.cancel(MyCardTicketActivity.class.getSimpleName());
					queryCouponList(type);
				}
				break;
		}
	}

	/**
	 * 功能描述：反注册广播
	 *
	 */
	private void unregisterReceivers() {
		// Removes the receiver added in register; onDestroy calls this.
		this.unregisterReceiver(receiver);
	}
}
