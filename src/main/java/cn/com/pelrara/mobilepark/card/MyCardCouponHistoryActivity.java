/*
 * A two-tab Android screen lists the user's past coupons and past member cards, each loaded from
 * the server in pages of PAGENUM items. onCreate binds the views, wires both XListViews to their
 * adapters and listeners, and picks the starting tab: launch extras first, then saved state. It
 * then calls showView, which styles the tabs and requests the first page of the active tab;
 * onResume requests that page again. Every network callback reads the shared field type and drops
 * its result if the user has switched tabs in the meantime. Pull-to-refresh and load-more call the
 * same query methods, using the current list size as the offset.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkeleDiscont;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.coupon.NewCouponAdapter;
import cn.com.pelrara.mobilepark.coupon.NewCouponDetailActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerError;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerR;
import cn.com.pelrara.util.view.XListView;
import cn.com.pelrara.util.view.XListView.IXListViewListener;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCardCouponHistoryActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Page size. A response with fewer than 15 items counts as the last page and turns off both
	 * pull gestures for that list.
	 */
	public static final int	PAGENUM				= 15;

	/**
	 * The query methods set queryType to TYPE_LOAD when the offset is 0, which clears the list
	 * before appending; any other offset appends to what is already loaded.
	 */
	public static final int	TYPE_LOAD			= 1;	// 刷新&第一次加载
	public static final int	TYPE_MORE			= 2;	// 加载更多
	public static final int	TYPE_ALL			= 2;	// 共用的

	/**
	 * Tab identifiers held in type, which is also saved across recreation and handed back to the
	 * caller in goBack.
	 */
	private static final int	TAB_COUPON			= 1;
	private static final int	TAB_CARD			= 2;

	/**
	 * Every network callback reads this field, so changing it makes any in-flight response for the
	 * other tab return early.
	 */
	private int			type				= TAB_COUPON;	// 当前tab

	@BindView(R.id.ll_my_coupon)
	LinearLayout			llMyCoupon;
	@BindView(R.id.ll_my_card)
	LinearLayout			llMyCard;

	@BindView(R.id.tv_coupon)
	TextView				tvCoupon;
	@BindView(R.id.tv_card)
	TextView				tvCard;

	@BindView(R.id.ll_no_coupon)
	LinearLayout			llNoCoupon;
	@BindView(R.id.ll_no_card)
	LinearLayout			llNoCard;
	@BindView(R.id.ll_no_net)
	LinearLayout			llNoNet;

	// 卡
	@BindView(R.id.listview_card)
	XListView				listViewCard;
	private CardAdapter		cardAdapter;
	// 劵
	@BindView(R.id.xlistview_coupon)
	XListView				listViewCoupon;
	private NewCouponAdapter	couponAdapter;

	// data
	private List<AppUserMemberCard>	cardList			= new ArrayList<AppUserMemberCard>();
	private List<AppParkeleDiscont>	couponList			= new ArrayList<AppParkeleDiscont>();

	/**
	 * Created in registerReceivers and unregistered in onDestroy.
	 */
	private BroadcastReceiver		receiver			= null;
	private static final String		TAG					= MyCardCouponHistoryActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_card_coupon_history_activity);
		ButterKnife.bind(this);
		// initView must run before showView, because showView's query callbacks use the adapters
		// and list views set up here.
		initView();
		initData();
		// Saved state is read after initData, so a restored tab overrides the tab from the launch
		// extras.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("type"))
			{
				type = savedInstanceState.getInt("type");
			}
		}
		showView();
		registerReceivers();
	}

	private void initView()
	{
		setPageTitle(getResources().getString(R.string.title_Card_Coupon_History));
		initGoBack();
		llNoNet.setOnClickListener(this);

		llMyCard.setOnClickListener(this);
		llMyCoupon.setOnClickListener(this);

		// 卡
		cardAdapter = new CardAdapter(this, cardList);
		// Pull gestures stay off until a response brings back a full page.
		listViewCard.setPullLoadEnable(false);
		listViewCard.setPullRefreshEnable(false);
		listViewCard.setAdapter(cardAdapter);
		listViewCard.setXListViewListener(new CardXListViewListener());
		listViewCard.setRefreshTime("从未");
		listViewCard.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows carry their data object under the R.string.secondparm tag; a row without
				// that tag is ignored.
				if (view.getTag(R.string.secondparm) == null)
					return; // 空的view

				Intent intent = new Intent(MyCardCouponHistoryActivity.this, CardDetailActivity.class);
				AppUserMemberCard card = ((AppUserMemberCard) view.getTag(R.string.secondparm));

				// The selected card is passed to CardDetailActivity under the key "card".
				intent.putExtra("card", card);

				startActivity(intent);
			}
		});

		// 券
		listViewCoupon.setPullLoadEnable(false);
		listViewCoupon.setPullRefreshEnable(false);
		couponAdapter = new NewCouponAdapter(this, couponList);
		listViewCoupon.setAdapter(couponAdapter);
		listViewCoupon.setXListViewListener(new CouponXListViewListener());
		listViewCoupon.setRefreshTime("从未");
		listViewCoupon.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (view.getTag(R.string.secondparm) == null)
					return; // 空的view

				Intent intent = new Intent(MyCardCouponHistoryActivity.this, NewCouponDetailActivity.class);
				AppParkeleDiscont selCoupon = ((AppParkeleDiscont) view.getTag(R.string.secondparm));
				intent.putExtra("coupon", selCoupon);
				// 历史记录不能赠送
				intent.putExtra("canGive", false);
				startActivity(intent);
			}
		});

	}

	private void initData()
	{
		Bundle bundle = this.getIntent().getExtras();
		// getSerializable returns the boxed value when "type" is present, so it works as a
		// presence check before getInt reads the value.
		if (bundle != null && bundle.getSerializable("type") != null)
		{
			type = bundle.getInt("type");
		}
	}

	private void showView()
	{
		// Each branch hides both lists and all three placeholders, so nothing shows until the
		// response arrives and picks what to display.
		if (type == TAB_COUPON)
		{
			// select第一个tab coupon
			listViewCard.setVisibility(View.GONE);
			listViewCoupon.setVisibility(View.GONE);
			llNoCard.setVisibility(View.GONE);
			llNoCoupon.setVisibility(View.GONE);
			llNoNet.setVisibility(View.GONE);

			tvCard.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
			tvCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.white));
			llMyCoupon.setBackgroundResource(R.drawable.tab_bg_l_b);
			llMyCard.setBackgroundResource(R.drawable.tab_bg_r_g);

			queryCouponList(0, 0);
		}
		else if (type == TAB_CARD)
		{
			// select第二个tab 卡
			listViewCoupon.setVisibility(View.GONE);
			listViewCard.setVisibility(View.GONE);
			llNoCard.setVisibility(View.GONE);
			llNoCoupon.setVisibility(View.GONE);
			llNoNet.setVisibility(View.GONE);

			tvCard.setTextColor(getBaseContext().getResources().getColor(R.color.white));
			tvCoupon.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
			llMyCoupon.setBackgroundResource(R.drawable.tab_bg_l_g);
			llMyCard.setBackgroundResource(R.drawable.tab_bg_r_b);

			queryCardList(0, 0);
		}
	}

	/**
	 * @param offset :从第几条开始的数据
	 */
	private void queryCouponList(final int offset, int rows)
	{
		// Example: with 15 coupons loaded, onLoadMore passes offset 15, so queryType is TYPE_MORE
		// and the new page is appended; a refresh passes 0, so the list is replaced.
		final int queryType = (offset == 0) ? TYPE_LOAD : TYPE_MORE;

		Map<String, String> params = new HashMap<String, String>();

		params.put("selectCouponType", "2");
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("offset", Integer.toString(offset));
		// Every caller passes 0 here, so each request asks for PAGENUM rows.
		if (rows <= 0) rows = PAGENUM;
		params.put("rows", rows + "");
		params.put("type", "0");

		NetUtil.request(MyCardCouponHistoryActivity.this, NetUrl.selectCouponURL(), params, new NetListenerR()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ResultInfo result)
			{
				// A late coupon response that arrives after a switch to the card tab must not
				// change the card tab's views.
				if (type == TAB_CARD) return; // 界面切换了 不处理了

				if (result != null && result.isSuccess())
				{
					if (result.getData().containsKey("couponList"))
					{
						// Unchecked cast: the method relies on the server data map holding a list
						// of coupons under this key.
						List<AppParkeleDiscont> qList = (List<AppParkeleDiscont>) result.getData().get("couponList");
						if (queryType == TYPE_LOAD)
						{
							couponList.clear();
							final Date date = new Date();
							listViewCoupon.setRefreshTime(date);
						}
						if (qList.size() > 0)
						{
							couponList.addAll(qList);
						}
						// The list is judged after merging, so an empty load-more page keeps the
						// coupons already shown; the empty placeholder appears only when nothing
						// is loaded at all.
						if (couponList.size() > 0)
						{
							listViewCard.setVisibility(View.GONE);
							listViewCoupon.setVisibility(View.VISIBLE);
							llNoCoupon.setVisibility(View.GONE);
							llNoCard.setVisibility(View.GONE);
							llNoNet.setVisibility(View.GONE);
						}
						else
						{
							listViewCard.setVisibility(View.GONE);
							listViewCoupon.setVisibility(View.GONE);
							llNoCoupon.setVisibility(View.VISIBLE);
							llNoCard.setVisibility(View.GONE);
							llNoNet.setVisibility(View.GONE);
						}
						couponAdapter.notifyDataSetChanged();
						// Example: a page of 15 keeps refresh and load-more on; a page of 7, or an
						// empty more-page, turns both off.
						if (qList.size() < PAGENUM)
						{// 数据已经全部加载
							listViewCoupon.setPullLoadEnable(false); // 不允许加载更多
							listViewCoupon.setPullRefreshEnable(false);
						}
						else
						{
							listViewCoupon.setPullLoadEnable(true);
							listViewCoupon.setPullRefreshEnable(true);
						}
					}
					else
					{
						// A successful response without couponList leaves the views and data as
						// they were and only turns off the pull gestures.
						listViewCoupon.setPullLoadEnable(false);
						listViewCoupon.setPullRefreshEnable(false);
					}
				}
				else
				{
					listViewCoupon.setVisibility(View.GONE);
					listViewCard.setVisibility(View.GONE);
					llNoCoupon.setVisibility(View.GONE);
					llNoNet.setVisibility(View.VISIBLE);
				}
				// These end the header and footer spinners whichever branch ran above.
				listViewCoupon.stopRefresh();
				listViewCoupon.stopLoadMore();
			}

		}, new NetListenerError()
		{
			@Override
			public void onErrorResponse(String error)
			{
				// On a request error the list is hidden, the no-network placeholder is shown and a
				// timeout toast appears.
				if (type == TAB_CARD) return; // 界面切换了 不处理了
				listViewCoupon.setVisibility(View.GONE);
				listViewCard.setVisibility(View.GONE);
				llNoCoupon.setVisibility(View.GONE);
				llNoNet.setVisibility(View.VISIBLE);
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener()
		{
			@Override
			public void netCheckER()
			{
				// This handler shows the no-network placeholder without the tab check that the
				// other two callbacks make.
				listViewCoupon.setVisibility(View.GONE);
				listViewCard.setVisibility(View.GONE);
				llNoCoupon.setVisibility(View.GONE);
				llNoNet.setVisibility(View.VISIBLE);
			}
		});
	}

	private void queryCardList(final int offset, int rows)
	{
		// Same paging rule as queryCouponList: offset 0 reloads the list, any other offset
		// appends.
		final int queryType = (offset == 0) ? TYPE_LOAD : TYPE_MORE;

		Map<String, String> params = new HashMap<String, String>();

		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("offset", Integer.toString(offset));
		if (rows <= 0) rows = PAGENUM;
		params.put("rows", rows + "");
		params.put("type", "1");

		NetUtil.request(MyCardCouponHistoryActivity.this, NetUrl.selectParkCardURL(), params, new NetListenerR()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ResultInfo result)
			{
				// A late card response that arrives after a switch to the coupon tab is dropped.
				if (type == TAB_COUPON) return; // 界面切换了 不处理了

				if (result != null && result.isSuccess())
				{
					if (result.getData().containsKey("userCardList"))
					{
						List<AppUserMemberCard> qList = (List<AppUserMemberCard>) result.getData().get("userCardList");
						if (queryType == TYPE_LOAD)
						{
							cardList.clear();
							final Date date = new Date();
							listViewCard.setRefreshTime(date);
						}
						if (qList.size() > 0)
						{
							cardList.addAll(qList);
						}
						// Like the coupon path, the empty placeholder depends on the merged list,
						// not on the page just received.
						if (cardList == null || cardList.size() <= 0)
						{
							// listViewCard数据为空了
							listViewCard.setVisibility(View.GONE);
							listViewCoupon.setVisibility(View.GONE);
							llNoCoupon.setVisibility(View.GONE);
							llNoCard.setVisibility(View.VISIBLE);
							llNoNet.setVisibility(View.GONE);
						}
						else
						{
							listViewCard.setVisibility(View.VISIBLE);
							listViewCoupon.setVisibility(View.GONE);
							llNoCoupon.setVisibility(View.GONE);
							llNoCard.setVisibility(View.GONE);
							llNoNet.setVisibility(View.GONE);
						}
						cardAdapter.notifyDataSetChanged();
						if (qList.size() < PAGENUM)
						{// 数据已经全部加载
							listViewCard.setPullLoadEnable(false); // 不允许加载更多
							listViewCard.setPullRefreshEnable(false);
						}
						else
						{
							listViewCard.setPullLoadEnable(true);
							listViewCard.setPullRefreshEnable(true);
						}
					}
					else
					{
						listViewCard.setPullLoadEnable(false);
						listViewCard.setPullRefreshEnable(false);
					}
				}
				else
				{
					listViewCoupon.setVisibility(View.GONE);
					listViewCard.setVisibility(View.GONE);
					llNoCoupon.setVisibility(View.GONE);
					llNoCard.setVisibility(View.GONE);
					llNoNet.setVisibility(View.VISIBLE);
				}
				// The card list height is recalculated after every response, including failures;
				// it stays unchanged while cardList is empty.
				setListViewHeightBasedOnChildren(listViewCard);
				listViewCard.stopRefresh();
				listViewCard.stopLoadMore();
			}

		}, new NetListenerError()
		{
			@Override
			public void onErrorResponse(String error)
			{
				if (type == TAB_COUPON) return; // 界面切换了 不处理了
				listViewCoupon.setVisibility(View.GONE);
				listViewCard.setVisibility(View.GONE);
				llNoCoupon.setVisibility(View.GONE);
				llNoCard.setVisibility(View.GONE);
				llNoNet.setVisibility(View.VISIBLE);
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener()
		{
			@Override
			public void netCheckER()
			{
				listViewCoupon.setVisibility(View.GONE);
				listViewCard.setVisibility(View.GONE);
				llNoCoupon.setVisibility(View.GONE);
				llNoCard.setVisibility(View.GONE);
				llNoNet.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Refresh always restarts at offset 0, while load-more continues from the number of coupons
	 * already held.
	 */
	class CouponXListViewListener implements IXListViewListener
	{
		@Override
		public void onRefresh()
		{
			queryCouponList(0, 0);
		}

		@Override
		public void onLoadMore()
		{
			queryCouponList(couponList.size(), 0);
		}
	}

	/**
	 * Same paging rule for cards: refresh reloads from 0, load-more continues from
	 * cardList.size().
	 */
	class CardXListViewListener implements IXListViewListener
	{
		@Override
		public void onRefresh()
		{
			queryCardList(0, 0);
		}

		@Override
		public void onLoadMore()
		{
			queryCardList(cardList.size(), 0);
		}
	}

	private void registerReceivers()
	{
		IntentFilter filter = new IntentFilter();
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{

			}
		};
		// The receiver is registered through BaseActivity.registerAppReceiver with an empty
		// filter.
		this.registerAppReceiver(receiver, filter);
	}

	private void unregisterReceivers()
	{
		this.unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy()
	{
		// The receiver is unregistered before the base class tears down the activity.
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// These calls pair with the onPageStart and onResume calls in onResume, using the same
		// TAG.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The active tab's first page is reloaded each time the screen returns to the foreground,
		// and also right after onCreate's showView request.
		if (type == TAB_COUPON)
		{
			queryCouponList(0, 0);
		}
		else if (type == TAB_CARD)
		{
			queryCardList(0, 0);
		}
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The active tab is saved here so onCreate can restore it when the activity is recreated.
		outState.putInt("type", type);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void goBack(View view)
	{
		// The back action hands the active tab to the caller under "type" with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("type", type);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_my_coupon:
			// Tapping the tab that is already active does nothing; switching sets type first, so
			// late responses for the old tab are dropped, then calls NetUtil.cancel with TAG and
			// reloads.
			if (type == TAB_CARD)
			{
				type = TAB_COUPON;
				NetUtil.cancel(TAG);
				showView();
			}
			break;
		case R.id.ll_my_card:
			if (type == TAB_COUPON)
			{
				type = TAB_CARD;
				NetUtil.cancel(TAG);
				showView();
			}
			break;
		// Tapping the no-network placeholder retries the first page of the current tab.
		case R.id.ll_no_net:
			if (type == TAB_COUPON)
			{
				queryCouponList(0, 0);
			}
			else if (type == TAB_CARD)
			{
				queryCardList(0, 0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Sets the card list height to fit its items, up to a cap: for 3 cards the base height is 66*3
	 * + 10*4 = 238, passed through getFixPx. The cap is the screen height minus getFixPx(114);
	 * above the cap the list uses MATCH_PARENT instead.
	 */
	private void setListViewHeightBasedOnChildren(XListView listView)
	{
		// With no cards the method returns early, so the list keeps its previous layout params.
		if (cardList == null || cardList.size() <= 0) return;

		int itemHeight = 66;
		int dividerHeight = 10;
		int listHeight = itemHeight * cardList.size() + dividerHeight * (cardList.size() + 1);
		int maxHeight = PelraraApplication.getScreenHeight(this)
				- PelraraApplication.getFixPx(this, 58 + 56);
		int newHeightWithDP = PelraraApplication.getFixPx(this, listHeight);
		LayoutParams params;
		if (newHeightWithDP > maxHeight)
		{
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		else
		{
			params = new LayoutParams(LayoutParams.MATCH_PARENT, newHeightWithDP);
		}
		listView.setLayoutParams(params);
	}
}
