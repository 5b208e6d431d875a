/*
 * Shows a pull-to-refresh list of rentable parking spaces for the park ID and rent type passed in
 * the launching Intent. The first page reloads on resume, on tapping the empty-state layout, and
 * on a set of app broadcasts. searchParkingSpace is the single loader: offset 0 replaces the
 * shared spaceList, later offsets append to it, and the adapter renders that same list. Row
 * buttons branch in onUserClick: one path starts an in-park map check and waits for a broadcast
 * that runs getPointRequest with curClickSpace, the other fetches park details and opens
 * MapActivity.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ParkingSpacePoint;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceReservationMsg;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.findcar.FindCarUtil;
import cn.com.pelrara.mobilepark.findcar.ParkMapActivity;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.mobilepark.home.MapActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the empty-state layout and as the adapter's OnUserClickListener
 * for row buttons.
 */
public class ParkingSpaceListActivity extends BaseActivity implements
		View.OnClickListener, OnUserClickListener {
	private XListView listView;
	private LinearLayout llNoNet;
	/**
	 * The adapter is built over this same instance, so clearing or appending here and then calling
	 * notifyDataSetChanged is how rows change; reassigning the field would detach it from the
	 * adapter.
	 */
	private List<RentableParkingSpace> spaceList = new ArrayList<RentableParkingSpace>();
	private ParkingSpaceAdapter spaceAdapter;
	private CustomProgressDialog pd;
	private CustomProgressDialog notCancelPd;
	/**
	 * Used as the rows value when pageNum is 0 or less, which every call here passes, and as the
	 * full-page size that decides whether load-more is offered.
	 */
	private static final int PAGENUM = 10;
	/**
	 * searchParkingSpace picks TYPE_LOAD for offset 0, which replaces the list, and TYPE_ALL for
	 * any other offset, which appends.
	 */
	private static final int TYPE_LOAD = 1;
	private static final int TYPE_MORE = 2;
	private static final int TYPE_ALL = 2;
	private static final String TAG = ParkingSpaceListActivity.class.getName();
	private int parkID;
	/**
	 * Kept across the asynchronous map check because the map-download broadcast, not a callback,
	 * leads to getPointRequest, which reads it.
	 */
	private RentableParkingSpace curClickSpace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.parking_space_list_activity);
		// initView runs before registerReceivers so pd exists when a broadcast handler hides it;
		// parkID is set in initData, and the first query waits for onResume, which follows
		// onCreate.
		initView();
		initData();
		registerReceivers();
	}

	private void initView() {
		setPageTitle("可租用车位列表");
		this.initGoBack();
		pd = new CustomProgressDialog(this);
		llNoNet = (LinearLayout) this.findViewById(R.id.ll_no_net);
		llNoNet.setOnClickListener(this);
		listView = (XListView) this.findViewById(R.id.xListView);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull-refresh always asks for offset 0, so a successful response clears and
				// refills the list.
				searchParkingSpace(0, 0);
			}

			@Override
			public void onLoadMore() {
				// The offset is the current row count: with 10 rows loaded, it asks for rows from
				// offset 10, and the result is appended.
				searchParkingSpace(0, spaceList.size());
			}
		});

		// Load-more stays off until a response returns a full page of PAGENUM items.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		spaceAdapter = new ParkingSpaceAdapter(this, spaceList);
		listView.setAdapter(spaceAdapter);
		listView.setRefreshTime("从未");
		spaceAdapter.setOnUserClickListener(this);
		// The cast requires the list's parent to be a LinearLayout, or a ClassCastException is
		// thrown.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
		param.setMargins(0, 0, 0, 0);
		listView.setLayoutParams(param);
		listView.setDivider(null);
		listView.setDividerHeight(PelraraApplication.getFixPx(this, 10));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Views with no space stored under this tag key are ignored; otherwise the stored
				// space and its rent type go to the detail screen.
				if (view.getTag(R.string.secondparm) == null)
					return;
				Intent intent = new Intent(ParkingSpaceListActivity.this, ParkingSpaceDetaiForZActivity.class);
				intent.putExtra("data", (RentableParkingSpace)view.getTag(R.string.secondparm));
				intent.putExtra("rentType", ((RentableParkingSpace)view.getTag(R.string.secondparm)).getRentType());
				startActivity(intent);
			}
			
		});
		// Not cancelable, so the user cannot dismiss it while a detail or point request is
		// pending.
		notCancelPd = new CustomProgressDialog(this);
		notCancelPd.setCancelable(false);
	}

	private void initData() {
		// Both default to 0 when the Intent lacks them, and are sent unchanged in each list query.
		parkID = this.getIntent().getIntExtra("parkID", 0);
		rentType = this.getIntent().getIntExtra("rentType", 0);
	}

	private int rentType = 0;
	/**
	 * Held so onDestroy can unregister the same instance.
	 */
	private BroadcastReceiver receiver = null;

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
				// Each of these actions only reloads the first page.
				if (intent
						.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG")
						|| intent
								.getAction()
								.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG")
						|| intent
								.getAction()
								.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG")
						|| intent
								.getAction()
								.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG")
						|| intent
								.getAction()
								.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG")
						|| intent
								.getAction()
								.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG")
						|| intent.getAction().equals(
								"cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG")
						|| intent.getAction().equals(
								"cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG")
						|| intent.getAction().equals(
								"cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG")
						|| intent.getAction().equals(
								"cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG")
						|| intent.getAction().equals(
								"cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG")) {
					searchParkingSpace(0, 0);
				}else if (intent
						.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG")) {
					// Reloads, then, when the message carries a payload with bit 12 of its park
					// app state set and that exact park ID, stores the plate, region and space
					// code through SysConfig.
					searchParkingSpace(0, 0);
					if(intent.getSerializableExtra("msgData")!=null)
					{
						ParkingSpaceReservationMsg msg = (ParkingSpaceReservationMsg)intent.getSerializableExtra("msgData");
						if(BitUtils.getBitValue(msg.getParkAppState(), 12) == 1 && msg.getParkID() == 3000238)
						{
							SysConfig.setStayInfo(3000238,msg.getPlate(),msg.getRegionName(),msg.getParkingSpaceCode());
						}
					}
				}else if(intent
						.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS")){
					// Completes the map check started in onUserClick: the dialog shown there is
					// hidden, then the space's point is fetched.
					pd.hide();
					getPointRequest();
				}else if(intent
						.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL")){
					// Only the instance on top reports the failure, so no toast appears while
					// another screen is showing.
					if (PelraraApplication.isTopActivity(ParkingSpaceListActivity.this,
							ParkingSpaceListActivity.class.getName()) == false)
						return;
					pd.hide();
					showToast("场内地图查询失败");
				}
			}
		};
		this.registerAppReceiver(receiver, filter);
	}

	private void unregisterReceivers() {
		this.unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed before the activity goes so their windows are not left attached.
		if (pd != null)
			pd.dismiss();
		if (notCancelPd != null)
			notCancelPd.dismiss();
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pairs with the MobclickAgent page-start and resume calls in onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the first page, so returning from another screen shows current
		// data.
		searchParkingSpace(0, 0);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	private void searchParkingSpace(int pageNum, final int offset) {
		// Example: offset 0 gives TYPE_LOAD, and offset 10 gives TYPE_ALL.
		int type = offset == 0 ? TYPE_LOAD : TYPE_ALL;
		final int queryType = type;
		Map<String, String> map = new HashMap<String, String>();
		map.put("parkID", Integer.toString(parkID));
		map.put("coordX", Double.toString(UserConfig.getLongtitude()));
		map.put("coordY", Double.toString(UserConfig.getLatitude()));
		map.put("rows",
				pageNum <= 0 ? Integer.toString(PAGENUM) : pageNum + "");
		map.put("offset", Integer.toString(offset));
		map.put("rentType", rentType + "");
		// The dialog is shown before the request, and each of the three callbacks hides it.
		pd.show("查询中");
		NetUtil.request(ParkingSpaceListActivity.this,
				NetUrl.getSearchParkingSpaceUrl(), map,
				new NetUtil.NetListenerR() {
					@Override
					public void onResponse(ResultInfo result) {
						pd.hide();
						// With no rows yet, a failure swaps in the tappable empty-state layout;
						// with rows already shown, they are kept and a toast appears.
						if (result == null || result.isSuccess() == false) {
							if (spaceList.size() == 0) {
								listView.setVisibility(View.GONE);
								llNoNet.setVisibility(View.VISIBLE);
							} else
								showToast("网络请求失败!");
						}

						else {
							llNoNet.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							if (result.getData().containsKey(
									"rentableParkingSpaceList")) {
								// This local list shadows the field, which is reached through
								// ParkingSpaceListActivity.this.
								@SuppressWarnings("unchecked")
								List<RentableParkingSpace> spaceList = (List<RentableParkingSpace>) result
										.getData().get(
												"rentableParkingSpaceList");

								// Only a first-page load clears the old rows and stamps the
								// refresh time.
								if (queryType == TYPE_LOAD) {
									ParkingSpaceListActivity.this.spaceList
											.clear();
									Date curDate = new Date();
									listView.setRefreshTime(curDate);
								}

								if (spaceList.size() > 0) {
									ParkingSpaceListActivity.this.spaceList
											.addAll(spaceList);
								}

								// If the merged list is still empty, both the list and the
								// empty-state layout are hidden.
								if (ParkingSpaceListActivity.this.spaceList
										.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									llNoNet.setVisibility(View.GONE);
								} else {
									listView.setVisibility(View.GONE);
									llNoNet.setVisibility(View.GONE);
								}

								spaceAdapter.notifyDataSetChanged();
								// Checks the returned page, not the total: 10 items returned
								// enables load-more, 7 disables it.
								if (spaceList.size() < PAGENUM) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
									listView.setPullRefreshEnable(true);
								}
							} else {
								// A response without the list key leaves rows unchanged and turns
								// load-more off.
								listView.setPullLoadEnable(false);
								listView.setPullRefreshEnable(true);
							}
						}

						// 停止刷新和更多
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				}, new NetUtil.NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
						pd.hide();
						// A transport error always shows the empty-state layout and hides rows
						// already loaded, unlike a failed result.
						llNoNet.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				}, new OnNetCheckListener() {
					@Override
					public void netCheckER() {
						// A failed network check only stops the indicators and leaves visibility
						// as it was.
						pd.hide();
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_no_net:
			searchParkingSpace(0, 0);
			break;
		}
	}

	@Override
	public void onUserClick(View v, int type) {
		// 4: show the in-park map for the space, 5: show the park on the city map
		if (type == 4) {
			// The button's tag holds the row's RentableParkingSpace; with no tag, nothing happens.
			if (v.getTag() == null)
				return;
			final RentableParkingSpace space = (RentableParkingSpace) v.getTag();
			curClickSpace = space;
			// With bit 3 of the app state set, the map version check is started, and its outcome
			// arrives as a broadcast handled by the receiver.
			if (BitUtils.getBitValue(space.getAppState(), 3) == 1) {
				FindCarUtil.setParkID("" + curClickSpace.getParkID());
				FindCarUtil.getMapVersion(this, FindCarUtil.getParkID());
				pd.show("场内地图查询中");
			} else if (BitUtils.getBitValue(curClickSpace.getAppState(), 12) == 1
					&& curClickSpace.getParkID() == 3000238) {
				// Otherwise, bit 12 plus that exact park ID opens the indoor detail screen with
				// type 1; any other space gets a toast.
				Intent intent = new Intent(this, ParkSpaceIndoorDetailActivity.class);
				intent.putExtra("parkName", space.getParkName());
				intent.putExtra("regionName", space.getRegionName());
				intent.putExtra("parkingSpaceCode", space.getParkingSpaceCode());
				intent.putExtra("type", 1);
				this.startActivity(intent);
			} else {
				showToast(getString(R.string.space_no_map));
			}
		} else if (type == 5) {
			if (v.getTag() == null)
				return;
			RentableParkingSpace space = (RentableParkingSpace) v.getTag();
			// Fetches the space's park before showing it on the city map.
			requestDetail(space.getParkID(), space);
		}
	}

	/**
	 * Looks up one park by ID and opens MapActivity with the first park returned and the tapped
	 * space.
	 */
	private void requestDetail(int parkId, final RentableParkingSpace space) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parkID", Integer.toString(parkId));
		notCancelPd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.getParkInfoDetail(), map,
				new NetUtil.NetListenerR() {
					@Override
					public void onResponse(ResultInfo result) {
						notCancelPd.hide();
						// A null result, failure, missing data or missing list all give the same
						// toast.
						if (result == null || result.isSuccess() == false
								|| result.getData() == null
								|| result.getData().get("list") == null) {
							showToast("获取停车场信息失败");
						} else {
							@SuppressWarnings("unchecked")
							List<Park> list = (List<Park>) result.getData()
									.get("list");
							// An empty list closes the dialog and shows nothing else.
							if (list.isEmpty() == false) {
								Park p = list.get(0);

								Intent intent = new Intent(
										ParkingSpaceListActivity.this,
										MapActivity.class);
								// MapActivity is started with NEW_TASK and CLEAR_TOP flags.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("park", p);
								intent.putExtra("showType", 1);
								intent.putExtra("parkingSpace", space);
								startActivity(intent);
							}
						}
					}
				}, new NetUtil.NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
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

	/**
	 * Runs only after a map-download broadcast, and returns early when no space has been clicked.
	 */
	private void getPointRequest() {
		if(curClickSpace == null)
			return;
		// Skipped unless this screen is on top, so a broadcast received in the background opens
		// nothing.
		if (PelraraApplication.isTopActivity(ParkingSpaceListActivity.this,
				ParkingSpaceListActivity.class.getName()) == false)
			return;
		Map<String, String> map = new HashMap<String, String>();
		map.put("parkID", "" + curClickSpace.getParkID());
		map.put("parkingSpaceCode", curClickSpace.getParkingSpaceCode());
		// The plate is sent as an empty string; only the park and space code identify the space.
		map.put("plate", "");
		notCancelPd.show("查询中");
		NetUtil.request(this, NetUrl.getSpacePointUrl(), map,
				new NetUtil.NetListenerR() {
					@Override
					public void onResponse(ResultInfo result) {
						notCancelPd.hide();
						if (result == null || result.isSuccess() == false) {
							// The server's message is shown when it is present and non-empty;
							// otherwise a fixed text is shown.
							showToast((result != null
									&& result.getMessage() != null && !""
									.equalsIgnoreCase(result.getMessage())) ? result
									.getMessage() : "车位位置获取失败");
						} else {
							if (result.getData().containsKey("parkingSpacePoint")) {
								ParkingSpacePoint space = (ParkingSpacePoint) result
										.getData()
										.get("parkingSpacePoint");
								// The feature point is split on "-"; for example, "a-120-45" gives
								// three parts, and 120 and 45 become the Point's first two
								// arguments, with 0 used if a part fails to parse. Any other part
								// count silently opens nothing.
								String[] tempArray = space.getFeaturePoint().split(
										"-");
								if (tempArray != null && tempArray.length == 3) {
									Point point = new Point(TypeConvert.parseInt(
											tempArray[1], 0), TypeConvert.parseInt(
											tempArray[2], 0), space.getFloor(),
											space.getName());
									Intent intent = new Intent(
											ParkingSpaceListActivity.this,
											ParkMapActivity.class);
									// showType goes as the String "7" here, while requestDetail
									// passes an int.
									intent.putExtra("showType", "7");
									intent.putExtra("startPoint", point);
									intent.putExtra("parkID", ""+curClickSpace.getParkID());
									startActivity(intent);
								}
							}
						}
					}
				}, new NetUtil.NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
						// Errors only hide the dialog, with no message.
						notCancelPd.hide();
					}
				}, new OnNetCheckListener() {
					@Override
					public void netCheckER() {
						notCancelPd.hide();
					}
				});
	}

}
