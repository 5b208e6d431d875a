/*
 * Shows the current user's visit records in a paged XListView, filtered by one of two tabs whose
 * state is sent to the server as isVisited. Every load goes through queryList. Its callbacks
 * rewrite the shared visitList that VisitorHistoryItemAdapter renders, update curPage and
 * totalPage from the page info, and switch between the list, empty and no-network views. Page 0 is
 * requested from onResume, pull-to-refresh, a tab switch, a tap on the no-network view and two
 * broadcasts, while load-more asks for curPage + 1. Tapping a row opens
 * VisitorHistoryDetailActivity with the record the adapter tagged on it.
 */
package cn.com.pelrara.mobilepark.visitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.PageInfo;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.VisitCar;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.TongAnimationDrawable;
import cn.com.pelrara.util.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitorHistoryListActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = VisitorHistoryListActivity.class.getSimpleName();	
	public static final int TYPE_LOAD = 1; // 刷新加载
	public static final int TYPE_MORE = 2; // 加载更多
	/**
	 * Used when queryList gets rows <= 0, which every caller here does by passing 0.
	 */
	public static final int PAGENUM = 15; // 每页加载条数
	private static final int VISIT_NOT_COME = 0;// 未到访
	private static final int VISIT_HAS_COME = 1;// 已到访
	
	/**
	 * Sent as isVisited and compared with the first returned record's isVisited. It is changed
	 * only in onClick.
	 */
	private int tabState = VISIT_NOT_COME;
	/**
	 * Holds the page number the server last reported. Load-more requests the next page, and
	 * load-more is switched off once this equals totalPage.
	 */
	private int curPage = 0;
	private int totalPage = 0;

	private BroadcastReceiver receiver = null;
	@BindView(R.id.lv_visitor) XListView xListView;
	@BindView(R.id.ll_content) LinearLayout ll_content;
	@BindView(R.id.ll_page_loading) LinearLayout ll_page_loading;
	@BindView(R.id.ll_xlist) LinearLayout llXlist;
	@BindView(R.id.ll_no_visitor) LinearLayout llNoVisitor;
	@BindView(R.id.ll_no_net) LinearLayout llNoNet;
	@BindView(R.id.iv_page_loading) ImageView iv_page_loading;
	@BindView(R.id.ll_not_come) LinearLayout llNotCome;
	@BindView(R.id.ll_has_come) LinearLayout llHasCome;
	@BindView(R.id.tv_no_visitor) TextView tvNoVisitor;
	@BindView(R.id.tv_not_come) TextView tvNotCome;
	@BindView(R.id.tv_has_come) TextView tvHasCome;
	@BindView(R.id.ll_visit_state) LinearLayout llVisitState;
	
	CustomProgressDialog pd;

	private VisitorHistoryItemAdapter visitAdapter;
	/**
	 * Sent as parkID. Nothing in this class assigns it, so requests carry 0.
	 */
	private int parkID = 0;
	/**
	 * The same instance the adapter reads. It is cleared and refilled in place and never
	 * reassigned, so the adapter always sees the current rows.
	 */
	private List<VisitCar> visitList = new ArrayList<VisitCar>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitor_history_list);
		ButterKnife.bind(this);
		initView();
		// initView has to follow ButterKnife.bind because it uses the bound views. The first query
		// starts in onResume, which runs after this method.
		initData();
		registerReceivers();
	}
	
	private void initView() {
		pd = new CustomProgressDialog(this);

		setPageTitle(getResources().getString(R.string.title_visitor_history));
		initGoBack(); // 返回键
		llNoNet.setOnClickListener(this);
		llNotCome.setOnClickListener(this);
		llHasCome.setOnClickListener(this);

		// XListView设置
		xListView.setPullLoadEnable(false);
		// Both pull gestures stay off until a successful response that contains visitor data turns
		// them on.
		xListView.setPullRefreshEnable(false);
		// 综合适配器
		visitAdapter = new VisitorHistoryItemAdapter(this, visitList);
		xListView.setAdapter(visitAdapter);
		xListView.setXListViewListener(new VisitXListViewListener());
		xListView.setRefreshTime("从未");// 设置第一次刷新显示的时间
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The adapter tags each row with its record under secondparm. A null tag means
				// there is no record, so nothing is opened.
				if (view.getTag(R.string.secondparm) == null) {
					return;
				}
				VisitCar visitCar = (VisitCar) view.getTag(R.string.secondparm);
				Intent intent = new Intent(VisitorHistoryListActivity.this, VisitorHistoryDetailActivity.class);
				intent.putExtra("visitCar", visitCar);
				startActivity(intent);
			}
		});
		
		// In the initial state the empty view is shown and the progress dialog stays up until the
		// first response hides it.
		llXlist.setVisibility(View.GONE);
		llNoVisitor.setVisibility(View.VISIBLE);
		llNoNet.setVisibility(View.GONE);
		pd.show(getResources().getString(R.string.xlistview_header_hint_loading));
		ll_page_loading.setVisibility(View.GONE);
	}
	
	class VisitXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() { // 下拉刷新
			queryList(0,0);
		}

		@Override
		public void onLoadMore() { // 上拉加载
			// Reads the curPage field, which holds the last page number from pageInfo.
			queryList(curPage + 1,0);
		}
	}
	
	/**
	 * The curPage parameter shadows the field of the same name, and the callbacks write the field
	 * through VisitorHistoryListActivity.this. Page 0 is a fresh load that replaces the list, and
	 * any other page is TYPE_MORE and appends. Example: after page 1 of 3 arrives, onLoadMore
	 * calls queryList(2, 0). rows then becomes 15 and the returned records are added after the
	 * existing ones.
	 */
	private void queryList(int curPage, int rows) {
		int queryType = TYPE_LOAD;
		if (curPage != 0) {
			queryType = TYPE_MORE;
		}
		Map<String, String> args = new HashMap<String, String>();// 请求参数
		args.put("userID", Integer.toString(UserConfig.getUserID()));
		args.put("parkID", parkID + "");
		args.put("curPage", curPage + "");
		rows = (rows > 0) ? rows : PAGENUM;
		args.put("rows", rows + "");
		// operatorID carries the same user id as userID.
		args.put("operatorID", Integer.toString(UserConfig.getUserID()));
		args.put("isVisited", tabState + "");
		// Captured as final so the anonymous response callback can tell a reload from a load-more.
		final int queryTypeFinal = queryType;
		String url = NetUrl.getVisitHistory();
		NetUtil.request(this, url, args,
				new/** 收到响应后解析 **/
				NetUtil.NetListenerR() {
					@Override
					public void onResponse(ResultInfo response) {
						// The loading view, its animation and the progress dialog are hidden on
						// every response, whether it succeeded or not.
						ll_content.setVisibility(View.VISIBLE);
						ll_page_loading.setVisibility(View.GONE);
						TongAnimationDrawable.stopAnimation();
						pd.hide();

						// 成功时
						if (response.isSuccess()) {
							// 解析pageInfo
							if (!response.getData().containsKey("pageInfo")) {
								// 不包含pageInfo
							} else {
								// If the key is missing or pageInfo is null, curPage and totalPage
								// keep their previous values.
								PageInfo pageInfo = (PageInfo) response.getData().get("pageInfo");
								if (pageInfo != null) {
									VisitorHistoryListActivity.this.curPage = pageInfo.getCurrentPage();
									VisitorHistoryListActivity.this.totalPage = pageInfo.getTotalPage();
								}
							}

							// 解析appVisitors
							if (!response.getData().containsKey("appVisitors")) {
								// Without appVisitors the list is emptied, which leads to the
								// empty view with load-more switched off.
								visitList.clear();
								visitAdapter.notifyDataSetChanged();
								if (visitList.size() > 0) {
									llXlist.setVisibility(View.VISIBLE);
									llNoVisitor.setVisibility(View.GONE);
									llNoNet.setVisibility(View.GONE);
								} else {
									llXlist.setVisibility(View.GONE);
									llNoVisitor.setVisibility(View.VISIBLE);
									llNoNet.setVisibility(View.GONE);	
								}
								xListView.setPullLoadEnable(false);
							} else {
								List<VisitCar> visitCars = (List<VisitCar>) response.getData()
										.get("appVisitors");
								// Only a fresh load clears the list and stamps the refresh time. A
								// load-more keeps the rows already shown.
								if (queryTypeFinal == TYPE_LOAD) {
									visitList.clear();
									Date curDate = new Date();
									xListView.setRefreshTime(curDate);
								}
								// 解析获取的数据是否是未到访或者已到访的，不为该状态下的数据丢弃
								if (visitCars.size() > 0) {
									// Only the first record is checked. If its isVisited differs
									// from the current tab, the whole list is cleared, rows from
									// earlier pages included, and a failure toast is shown, so
									// records for the other tab are never mixed in. An empty page
									// adds nothing.
									if (!((tabState == VISIT_NOT_COME && visitCars.get(0).getIsVisited() == VISIT_NOT_COME) 
											|| (tabState == VISIT_HAS_COME && visitCars.get(0).getIsVisited() == VISIT_HAS_COME)) ) { 
										visitList.clear();
										showToast("数据请求失败!");
									} else {
										visitList.addAll(visitCars);
									}
								}

								visitAdapter.notifyDataSetChanged();
								// Load-more turns off once the reported page reaches the total,
								// while refresh turns on in both cases. For example, with curPage
								// 3 and totalPage 3, pulling up no longer loads.
								if (VisitorHistoryListActivity.this.curPage == totalPage) {
									xListView.setPullLoadEnable(false);
									xListView.setPullRefreshEnable(true);
								} else {
									xListView.setPullLoadEnable(true);
									xListView.setPullRefreshEnable(true);
								}
								if (visitList.size() > 0) {
									llXlist.setVisibility(View.VISIBLE);
									llNoVisitor.setVisibility(View.GONE);
									llNoNet.setVisibility(View.GONE);
								} else {
									llXlist.setVisibility(View.GONE);
									llNoVisitor.setVisibility(View.VISIBLE);
									llNoNet.setVisibility(View.GONE);	
								}
							}
						} else {
							// 失败时显示提示
							visitList.clear();
							// The list is cleared before the size check, so a response that is not
							// a success ends on the no-network view.
							visitAdapter.notifyDataSetChanged();
							if (visitList.size() == 0) {
								llXlist.setVisibility(View.GONE);
								llNoVisitor.setVisibility(View.GONE);
								llNoNet.setVisibility(View.VISIBLE);	
							} else {
								showToast("数据请求失败!");
							}
						}
						// Resets the headers for both gestures, since either one may have started
						// this request.
						xListView.stopRefresh();
						xListView.stopLoadMore();
					}
				},
				new /** 收到错误时回调提示用户检查网络 **/
				NetUtil.NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
						// A request error empties the list, hides the loaders, shows the
						// no-network view and shows a timeout toast.
						visitList.clear();
						visitAdapter.notifyDataSetChanged();
						ll_content.setVisibility(View.VISIBLE);
						ll_page_loading.setVisibility(View.GONE);
						TongAnimationDrawable.stopAnimation();
						pd.hide();

						xListView.stopRefresh();
						xListView.stopLoadMore();

						llXlist.setVisibility(View.GONE);
						llNoVisitor.setVisibility(View.GONE);
						llNoNet.setVisibility(View.VISIBLE);

						showToast("连接超时，请稍后重试");
					}
				},
				new OnNetCheckListener() {

					@Override
					public void netCheckER() {
						// The net-check callback leads to the same screen as a request error, but
						// without the toast.
						visitList.clear();
						visitAdapter.notifyDataSetChanged();
						xListView.stopRefresh();
						xListView.stopLoadMore();

						llXlist.setVisibility(View.GONE);
						llNoVisitor.setVisibility(View.GONE);
						llNoNet.setVisibility(View.VISIBLE);
						ll_content.setVisibility(View.VISIBLE);
						ll_page_loading.setVisibility(View.GONE);
						TongAnimationDrawable.stopAnimation();
						pd.hide();
					}

				});
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		// Either action reloads page 0 of the current tab. The check in onReceive accepts the same
		// two actions that the filter registers.
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
				if (intent.getAction().equals(
						"cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG")
						|| intent
								.getAction()
								.equals("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG")) {
					queryList(0,0);
				}
			}
		};
		// Released in onDestroy.
		registerAppReceiver(receiver, filter);
	}

	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		unregisterReceivers();
		// Dismissed and dropped here so the dialog does not outlive the activity window.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		TongAnimationDrawable.stopAnimation();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Page 0 is reloaded every time the screen returns to the foreground, which also covers
		// the first load.
		super.onResume();
		//数据刷新
		queryList(0,0);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void goBack(View v) { // 返回按钮
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_no_net:
			queryList(0, 0);
			break;
		case R.id.ll_not_come://未到访
			// Acts only on a real tab change. It restyles the tabs, cancels pending requests under
			// the tag equal to this class's simple name, resets to the empty view with this tab's
			// message and reloads page 0. Tapping the active tab does nothing.
			if (tabState != VISIT_NOT_COME) {
				tabState = VISIT_NOT_COME;
				llNotCome.setBackgroundResource(R.drawable.tab_bg_l_b);
				llHasCome.setBackgroundResource(R.drawable.tab_bg_r_g);
				tvNotCome.setTextColor(getResources().getColor(R.color.white));
				tvHasCome.setTextColor(getResources().getColor(R.color.txt_grey6));
				//取消未返回的请求
				NetUtil.cancel(VisitorHistoryListActivity.class.getSimpleName());
				llXlist.setVisibility(View.GONE);
				llNoNet.setVisibility(View.GONE);
				tvNoVisitor.setText("您目前没有未到访的访客哦");
				llNoVisitor.setVisibility(View.VISIBLE);
				queryList(0,0);
			} 
			break;
		case R.id.ll_has_come://已到访
			// Mirrors the other tab with the styles swapped. tabState has to change before
			// queryList, which sends it as isVisited.
			if (tabState != VISIT_HAS_COME) {
				tabState = VISIT_HAS_COME;
				llNotCome.setBackgroundResource(R.drawable.tab_bg_l_g);
				llHasCome.setBackgroundResource(R.drawable.tab_bg_r_b);
				tvNotCome.setTextColor(getResources().getColor(R.color.txt_grey6));
				tvHasCome.setTextColor(getResources().getColor(R.color.white));
				//取消未返回的请求
				NetUtil.cancel(VisitorHistoryListActivity.class.getSimpleName());
				llXlist.setVisibility(View.GONE);
				llNoNet.setVisibility(View.GONE);
				tvNoVisitor.setText("您目前没有已到访的访客哦");
				llNoVisitor.setVisibility(View.VISIBLE);
				queryList(0,0);
			} 
			break;
		}
	}
	
	private void initData() {
	}
}
