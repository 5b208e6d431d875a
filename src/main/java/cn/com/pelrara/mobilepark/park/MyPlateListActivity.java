/*
 * Shows the signed-in user's registered cars, each with its per-park identity rows, and lets the
 * user lock or unlock a car, delete it, start owner authentication or open a park identity screen.
 * queryList fetches the list with the current coordinates, copies it into appCarList, mirrors it
 * into the cached user's car list and then showView rebuilds every row by hand. Taps and long
 * presses come back from the two item adapters as numbered actions through onUserClick and
 * onUserLongClick, which start the network requests. The list reloads in onResume, on
 * pull-to-refresh, on a tap on the no-network view, after an unbind, and when any of four
 * registered broadcasts arrives.
 */
package cn.com.pelrara.mobilepark.park;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.account.PlateAddActivity;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppCarCertificate;
import cn.com.pelrara.mobilepark.bo.AppMyCarParkInfo;
import cn.com.pelrara.mobilepark.bo.AppNewAuthType;
import cn.com.pelrara.mobilepark.bo.AppNewMyCarInfo;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.certificate.CarCertificateActivity;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.TelBindActivity;
import cn.com.pelrara.mobilepark.msg.MsgDAO;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的车辆
 */
public class MyPlateListActivity extends BaseActivity implements OnClickListener, OnUserClickListener, OnUserLongClickListener
{
	private static final String TAG = MyPlateListActivity.class.getSimpleName();

	@BindView(R.id.ll_car) LinearLayout llCar;
	@BindView(R.id.swipe_refresh_plate) SwipeRefreshLayout srlCarInfo;//下拉刷新
	@BindView(R.id.ll_no_plate) LinearLayout llNoPlate;//没有登记车辆的页面
	@BindView(R.id.btn_add_plate) Button btnAddPlate;//没有登记车辆的时候新增车辆
	@BindView(R.id.ll_no_net) LinearLayout llNoNet;
	/**
	 * Built over appCarList itself; since that list object is only cleared and refilled, never
	 * reassigned, the adapter always reads the current cars.
	 */
	private MyPlateItemAdapter myPlateAdapter;
	/**
	 * pd can be cancelled and is used only for the list query; notCancelPd cannot be cancelled and
	 * covers the unbind, lock and certificate requests.
	 */
	private CustomProgressDialog pd, notCancelPd;
	private List<AppNewMyCarInfo> appCarList = new ArrayList<>();
	/**
	 * Overwritten with each car's park list while showView loops, so after a redraw it holds the
	 * last car's list.
	 */
	private List<AppMyCarParkInfo> carParkList = new ArrayList<>();
	private BroadcastReceiver receiver = null;
	/** 待解绑车辆 */
	private String unBandPlate = "";

	/** 车主认证时请求车证所用的车牌和车辆ID */
	private String curPlate = "";
	/**
	 * Stays -1 until getCertificateCar runs, and is read back in that request's response callback.
	 */
	private int curCarID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_plate_list);
		ButterKnife.bind(this);
		initView();
		initData();
		// Registered once here and unregistered once in onDestroy, so each instance has exactly
		// one receiver for its lifetime.
		registerReceivers();
	}

	private void initData()
	{
		// Listeners are attached here, before any rows exist; showView later asks this adapter for
		// each car's row view.
		myPlateAdapter = new MyPlateItemAdapter(this, appCarList);
		myPlateAdapter.setOnUserClickListener(this);
		myPlateAdapter.setOnUserLongClickListener(this);
	}

	private void initView()
	{
		setPageTitle(this.getResources().getString(R.string.title_MyPlate));
		initGoBack();
		setBtnRight(R.drawable.icon_t, new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Intent intent = new Intent(MyPlateListActivity.this, PlateAddActivity.class);
				startActivity(intent);
			}
		});
		llNoNet.setOnClickListener(this);
		btnAddPlate.setOnClickListener(this);
		srlCarInfo.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
										   android.R.color.holo_orange_light, android.R.color.holo_green_light);
		// The refresh spinner is cleared in every queryList callback (response, error and failed
		// net check), so a pull never leaves it spinning.
		srlCarInfo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override public void onRefresh()
			{
				queryList();
			}
		});
		pd = new CustomProgressDialog(MyPlateListActivity.this);
		notCancelPd = new CustomProgressDialog(MyPlateListActivity.this);
		notCancelPd.setCancelable(false);
	}

	/**
	 * 获取我的车辆信息(附带当前定位坐标)
	 */
	private void queryList()
	{
		Map<String, String> params = new HashMap<String, String>();
		// Longitude goes out as coordX and latitude as coordY, both turned to strings by
		// concatenation.
		params.put("coordX", "" + UserConfig.getLongtitude());
		params.put("coordY", "" + UserConfig.getLatitude());
		pd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.getMyCarURL(), params, new NetUtil.NetListenerR()
		{
			@SuppressWarnings("unchecked") @Override
			public void onResponse(ResultInfo result)
			{
				pd.hide();
				srlCarInfo.setRefreshing(false);
				if (result != null && result.isSuccess())
				{
					// Success without this key is treated as having no cars: the list is emptied
					// and the no-plate view is shown.
					if (result.getData().containsKey("AppMyCarParkInfo"))
					{
						List<AppNewMyCarInfo> carList = (List<AppNewMyCarInfo>)result.getData().get("AppMyCarParkInfo");
						// Clearing and refilling, rather than assigning carList, keeps the same
						// list object that the adapter holds.
						if (appCarList != null && appCarList.size() > 0)
							appCarList.clear();
						if (carList != null && carList.size() > 0)
							appCarList.addAll(carList);
						//更新数据源
						if (appCarList != null && appCarList.size() > 0)
						{
							llCar.setVisibility(View.VISIBLE);
							llNoPlate.setVisibility(View.GONE);
							llNoNet.setVisibility(View.GONE);
							// The cached user's cars are rebuilt from scratch so the local cache
							// matches the server list, one AppCar per entry with plate, brand,
							// model, ID and lock state copied.
							UserConfig.getUser().getCars().clear();
							UserBO user = UserConfig.getUser();
							user.getCars().clear();
							for (int i = 0; i < appCarList.size(); i++)
							{
								AppCar car = new AppCar();
								car.setPlateNo(appCarList.get(i).getPlate());
								car.setCarBrand(appCarList.get(i).getCarBrand());
								car.setCarModel(appCarList.get(i).getCarModel());
								car.setCarID(appCarList.get(i).getCarID());
								car.setIsLock(appCarList.get(i).getIsLock());
								user.getCars().add(car);
							}
							UserConfig.setUser(user);
							myPlateAdapter.notifyDataSetChanged();
							showView();
						}
						else
						{
							llCar.setVisibility(View.GONE);
							llNoPlate.setVisibility(View.VISIBLE);
							llNoNet.setVisibility(View.GONE);
							UserBO user = UserConfig.getUser();
							user.getCars().clear();
							UserConfig.setUser(user);
						}
					}
					else
					{
						appCarList.clear();
						myPlateAdapter.notifyDataSetChanged();
						showView();
						llCar.setVisibility(View.GONE);
						llNoPlate.setVisibility(View.VISIBLE);
						llNoNet.setVisibility(View.GONE);
					}
				}
				else if ((result == null || !result.isSuccess()) && appCarList != null && appCarList.size() == 0)
				{
					llCar.setVisibility(View.GONE);
					llNoPlate.setVisibility(View.GONE);
					llNoNet.setVisibility(View.VISIBLE);
				}
				else
				{
					showToast("网络请求失败!");
				}
			}
		}, new NetUtil.NetListenerError()
		{
			@Override
			public void onErrorResponse(String error)
			{
				pd.hide();
				srlCarInfo.setRefreshing(false);
				showToast("连接超时，请稍后重试");
			}
		},new OnNetCheckListener() {
			// When the pre-request network check fails only the dialogs are reset; no view or
			// message changes here.
			@Override
			public void netCheckER() {
				pd.hide();
				srlCarInfo.setRefreshing(false);
			}
		}
		);
	}

	private void registerReceivers()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG");
		receiver = new BroadcastReceiver()
		{
			@Override public void onReceive(Context context, Intent intent)
			{
				Log.i(TAG, "onReceive" + intent.getAction());
				if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG"))
				{
					queryList();
				}
			}
		};
		// Registered through the base class helper but removed with the platform
		// unregisterReceiver in onDestroy.
		registerAppReceiver(receiver, filter);
	}

	private void unregisterReceivers()
	{
		this.unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The no-network view works as a retry button.
		case R.id.ll_no_net://网络断开
			queryList();
			break;
		case R.id.btn_add_plate:
			startActivity(new Intent(this, PlateAddActivity.class));
			break;
		default:
			break;
		}
	}

	public void showView()
	{
		// Every call rebuilds all rows from appCarList rather than updating them, so it must run
		// after any change that should show up.
		llCar.removeAllViews();
		if (appCarList != null && appCarList.size() > 0)
		{
			for (int i = 0; i < appCarList.size(); i++)
			{
				// Passing null as the recycled view makes the adapter create a fresh row each
				// time, as the rows sit in a plain LinearLayout instead of a list view.
				View view = myPlateAdapter.getView(i, null, llCar);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llCar.addView(view, params1);
				LinearLayout llAuth = (LinearLayout)view.findViewById(R.id.ll_auth);
				carParkList = appCarList.get(i).getParkInfo();
				MyPlateIdentifyItemAdapter identifyItemAdapter = new MyPlateIdentifyItemAdapter(llAuth.getContext(), carParkList, appCarList.get(i).getPlate());
				identifyItemAdapter.setOnUserClickListener(this);
				if (carParkList != null && carParkList.size() > 0)
					for (int j = 0; j < carParkList.size(); j++)
					{
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						llAuth.addView(identifyItemAdapter.getView(j, null, llAuth), params2);
						// Dividers go only between park rows: for 3 parks, j = 0 and 1 add a line
						// and j = 2 does not, giving 3 rows and 2 lines, each 1 dp high and
						// indented 22 dp.
						if (j < carParkList.size() - 1)
						{
							View line = new LinearLayout(this);
							line.setBackgroundColor(Color.parseColor("#D3D3D3"));
							LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(1));
							params3.leftMargin = PelraraApplication.dip2px(22);
							llAuth.addView(line, params3);
						}
					}
			}
		}
	}

	/**
	 * 页面可见
	 */
	@Override protected void onResume()
	{
		super.onResume();
		// Reloading on every resume also picks up cars added or changed in the screens this page
		// opens.
		queryList();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	/**
	 * 页面不可见
	 */
	@Override protected void onPause()
	{
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * 销毁页面
	 */
	@Override protected void onDestroy()
	{
		// Both dialogs are dismissed before the receiver is removed so none outlives the window.
		if (pd != null)
			pd.dismiss();
		if (notCancelPd != null)
			notCancelPd.dismiss();
		unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * 点击事件
	 * @param action : 1-锁车或解锁，4-车主认证，5-停车场身份认证
	 */
	@Override
	public void onUserClick(View view, int action)
	{
		switch (action)
		{
		case 1:
		case 4:
			// Actions 1 and 4 expect the row's plain tag to hold the car; a missing tag ends the
			// click silently.
			AppNewMyCarInfo carInfo = (AppNewMyCarInfo)view.getTag();//获取车辆信息
			if(carInfo == null)
			{
				return;
			}

			if (action == 1)
			{
				// Values 2 and 3 are the in-progress marks that lockOrUnLockCar sets, so a second
				// tap while a request runs is ignored.
				if (carInfo.getIsLock() == 3 || carInfo.getIsLock() == 2)
				{
					return;
				}

				int lockFlag;
				// Only isLock 1 counts as locked and leads to an unlock; any other value, such as
				// 0, leads to a lock request with lockFlag 1.
				if (carInfo.getIsLock() == 1)
				{
					lockFlag = 0;
				}
				else
				{
					lockFlag = 1;
				}  //锁车或解锁(0-解锁，1-锁车)
				lockOrUnLockCar(carInfo.getCarState(), carInfo.getPlate(), carInfo.getInPark(), lockFlag);
			}
			else if (action == 4)//1、检查绑定手机号，2、获取车辆证件
			{
				// Owner authentication needs a bound phone number; if the cached number fails the
				// phone check, a dialog offers the binding screen and no request is sent.
				if (!RegularExpression.isTeleNo(UserConfig.getUser().getTelNo()))
				{
					new AlertDialog.Builder(this, R.style.AlertDialog)
							.setTitle("绑定手机号提醒")
							.setMessage("请点击确认绑定手机号再进行车主认证")
							.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener()
							{
								@Override public void onClick(DialogInterface dialog, int which)
								{
									startActivity(new Intent(MyPlateListActivity.this, TelBindActivity.class));
								}
							})
							.setNegativeButton(R.string.button_negative, null)
							.create().show();
				}
				else
				{
					getCertificateCar(carInfo.getPlate(),carInfo.getCarID());
				}
			}

			break;
		case 5:
			// Action 5 comes from the park identity rows, which carry the auth type, plate and
			// park ID under three keyed tags instead of the plain tag.
			AppNewAuthType appNewAuthType = (AppNewAuthType)view.getTag(R.id.tag_first);
			String plate = (String)view.getTag(R.id.tag_second);
			int parkID = (Integer)view.getTag(R.id.tag_third);
			Intent intent = new Intent(MyPlateListActivity.this, IdentityAuthActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("authtype", appNewAuthType);
			data.putInt("parkid", parkID);
			data.putString("plate", plate);
			// The extra containAuthInfo is set to 2 on the intent itself, apart from the Bundle
			// holding the other three values.
			intent.putExtra("containAuthInfo", 2);
			intent.putExtras(data);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 长按事件<br>
	 * @param action : 0-删除车辆
	 */
	@Override
	public void onUserLongClick(View view, int action)
	{
		final AppNewMyCarInfo appCar = (AppNewMyCarInfo)view.getTag();
		if (appCar == null)
		{
			return;
		}
		if (action == 0)
		{
			// A car whose isLock is 1 cannot be deleted until it is unlocked; other states pass on
			// to the confirm dialog.
			if (appCar.getIsLock() == 1)
			{
				showToast("请先解锁，当解锁后才能进行删除的操作");
				return;
			}
			new AlertDialog.Builder(MyPlateListActivity.this, R.style.AlertDialog).setTitle("删除车辆提醒").setMessage("是否确定删除此车辆？").setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					unbound(appCar.getPlate());
				}
			}).setNegativeButton(R.string.button_negative, null).create().show();
		}
	}

	private void unbound(String plate)
	{
		// The plate is kept in a field because the response callback reads it back to update the
		// cache and messages.
		unBandPlate = plate;
		Map<String, String> params = new HashMap<>();
		params.put("userID", "" + UserConfig.getUserID());
		params.put("plate", plate);
		// plateOperationType 2 is the value this unbind request sends for the plate operation.
		params.put("plateOperationType", "2");
		notCancelPd.show("正在解绑定...");
		NetUtil.request(this, NetUrl.unbindCarURL(), params, new NetUtil.NetListenerR()
		{
			@Override
			public void onResponse(ResultInfo result)
			{
				notCancelPd.hide();
				if (result == null || !result.isSuccess())
				{
					if (result != null)
					{
						showToast(result.getMessage() == null || result.getMessage().isEmpty() ? "车辆解除绑定失败" : result.getMessage());
					}
					else
					{
						showToast("车辆解除绑定失败。");
					}
				}
				else
				{
					showToast("车辆解除绑定成功");
					List<AppCar> appCar = UserConfig.getUser().getCars();//删除成功后更新本地缓存
					if (appCar != null && appCar.size() > 0)
					{
						for (int i = 0; i < UserConfig.getUser().getCars().size(); i++)
						{
							// Only the first cached car whose plate matches, ignoring case, is
							// removed, and the loop stops at once so the shifted indexes are never
							// read.
							if (UserConfig.getUser().getCars().get(i).getPlateNo().equalsIgnoreCase(unBandPlate))
							{
								UserBO user = UserConfig.getUser();
								user.getCars().remove(i);
								UserConfig.setUser(user);
								break;
							}
						}
					}
					// After the cache update the list is reloaded from the server, stored messages
					// for the plate are deleted, and two broadcasts announce the removal.
					queryList();
					MsgDAO.deleteServiceItemByPlate(unBandPlate);
					sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_PLATE_SUCCESS"));
					sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE_SUCCESS"));
				}
			}
		}, new NetUtil.NetListenerError()
		{
			@Override
			public void onErrorResponse(String error)
			{
				notCancelPd.hide();
				showToast("连接超时，请稍后重试");
			}
		},new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				notCancelPd.hide();
			}
		}
		);
	}

	/**
	 * 锁车或解锁
	 */
	private void lockOrUnLockCar(int carState, String plate, int inPark, final int lockFlag)
	{
		// The bit at index 2 of carState must be 1 for the request to go out; otherwise the user
		// gets a toast and nothing changes.
		if (BitUtils.getBitValue(carState, 2) != 1)
		{
			showToast("您未被认证成为车主或业主，不能进行锁车操作。");
			return;
		}

		AppNewMyCarInfo pendingCar = null;
		int prevIsLock = 0;
		// The matching car gets an in-progress mark at once, 3 when locking and 2 when unlocking,
		// and its old value is kept so every failure path can undo the mark. If no plate matches,
		// pendingCar stays null and the later restore does nothing.
		for (int i = 0; i < appCarList.size(); i++)
		{
			if (appCarList.get(i).getPlate().equals(plate))
			{
				pendingCar = appCarList.get(i);
				prevIsLock = pendingCar.getIsLock();
				if (lockFlag == 1)//锁车中
				{
					appCarList.get(i).setIsLock(3);
				}
				else if (lockFlag == 0)//解锁中
				{
					appCarList.get(i).setIsLock(2);
				}
				break;
			}
		}

		final AppNewMyCarInfo lockCar = pendingCar;
		final int lockPrevIsLock = prevIsLock;
		Map<String, String> params = new HashMap<>();
		params.put("userID", "" + UserConfig.getUserID());
		// The car's inPark value is sent as the park ID for the lock request.
		params.put("parkID", inPark + "");
		params.put("plate", plate);
		params.put("lockflag", lockFlag + "");
		// Without a network the mark set above is undone straight away and no request is made.
		if (!PelraraApplication.isNetworkAvailable(MyPlateListActivity.this))
		{
			restoreLockMark(lockCar, lockPrevIsLock);
			showToast(this.getResources().getString(R.string.no_net));
		}
		else
		{
			if (lockFlag == 1)
			{
				notCancelPd.show("正在请求锁车...");
			}
			else if (lockFlag == 0)
			{
				notCancelPd.show("正在请求解锁...");
			}
			String url = NetUrl.lockCardURL();
			NetUtil.request(this, url, params, new NetUtil.NetListenerR()
			{
				@Override
				public void onResponse(ResultInfo result)
				{
					notCancelPd.hide();
					if (result == null || !result.isSuccess())
					{
						restoreLockMark(lockCar, lockPrevIsLock);
						if (result != null)
						{
							showToast(result.getMessage() == null || result.getMessage().isEmpty() ? "操作请求失败" : result.getMessage());
						}
						else
						{
							showToast("操作请求失败");
						}
					}
					else
					{
						showToast("操作请求成功！");
						// On success the in-progress mark is left in place and drawn; it goes away
						// when a later queryList replaces the list with fresh server data.
						showView();
					}
				}
			}, new NetUtil.NetListenerError()
			{
				@Override
				public void onErrorResponse(String error)
				{
					notCancelPd.hide();
					restoreLockMark(lockCar, lockPrevIsLock);
					showToast("连接超时，请稍后重试");
				}
			},new OnNetCheckListener() {
				@Override
				public void netCheckER() {
					notCancelPd.hide();
					restoreLockMark(lockCar, lockPrevIsLock);
				}
			}
			);
		}
	}

	/**
	 * Puts back the saved lock state only while the car still has an in-progress mark, 2 or 3. For
	 * example, a car at 1 marked 2 for an unlock returns to 1 after a failure, while a value
	 * already changed to something else is left alone.
	 */
	private void restoreLockMark(AppNewMyCarInfo car, int prevIsLock)
	{
		if (car != null && (car.getIsLock() == 2 || car.getIsLock() == 3))
			car.setIsLock(prevIsLock);
	}

	/**
	 * 请求车辆绑定的车证
	 */
	private void getCertificateCar(String plate,int carID)
	{
		// Plate and car ID are kept in fields so the response callback can pass them to the
		// certificate screen.
		this.curPlate=plate;
		this.curCarID=carID;
		Map<String, String> params = new HashMap<>();
		params.put("userID", "" + UserConfig.getUserID());
		params.put("plate", curPlate);
		notCancelPd.show(this.getResources().getString(R.string.pd_query));
		String url = NetUrl.getCarCertificateURL();
		NetUtil.request(this, url, params, new NetUtil.NetListenerR()
		{
			@Override
			public void onResponse(ResultInfo result)
			{
				notCancelPd.hide();
				if (result == null || !result.isSuccess())
				{
					if (result != null)
					{
						showToast(result.getMessage() == null || result.getMessage().isEmpty() ? "操作请求失败" : result.getMessage());
					}
					else
					{
						showToast("操作请求失败!");
					}
				}
				else
				{
					Intent intent = new Intent(MyPlateListActivity.this, CarCertificateActivity.class);
					// The certificate is attached only when the response holds it and it is not
					// null; the screen still opens without it, always receiving the plate and car
					// ID.
					if (result.getData().containsKey("CarCertificateData"))
					{
						AppCarCertificate appCarCertificate = (AppCarCertificate)result.getData().get("CarCertificateData");//车辆证件信息
						if (appCarCertificate != null)
						{
							intent.putExtra("KEY_CAR_CERTIFICATE", appCarCertificate);
						}
					}
					intent.putExtra("plate",curPlate);
					intent.putExtra("carID",curCarID);
					startActivity(intent);
				}
			}
		}, new NetUtil.NetListenerError()
		{
			@Override
			public void onErrorResponse(String error)
			{
				notCancelPd.hide();
				showToast( "连接超时，请稍后重试");
			}
		},new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				notCancelPd.hide();
			}
		}
		);
	}

}
