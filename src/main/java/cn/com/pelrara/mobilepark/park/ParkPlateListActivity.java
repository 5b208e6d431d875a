/*
 * Lists the plates the current user has registered at one park and links to screens that change or
 * add a plate. The park comes from the parkID and parkName extras, and queryPlates runs in every
 * onResume, so the list reloads after returning from those screens. When plates exist, queryPlates
 * chains to queryParkUserID with the first plate, which stores the park-side user ID in
 * parkUserID. The add button passes that field on, so until the lookup succeeds it carries the
 * value it already had, 0 at first.
 */
package cn.com.pelrara.mobilepark.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

/**
 * 车场登记车牌：extras parkID、parkName。列出用户在该停车场登记的车牌，
 * 点击一行更换车牌（ParkChangePlateActivity），“添加车牌”进入 ParkAddPlateActivity。
 */
public class ParkPlateListActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ParkPlateListActivity.class.getSimpleName();

	/**
	 * 0 when the parkID extra is missing; sent as-is in both queries and to both child screens.
	 */
	private int parkID = 0;
	private String parkName = "";
	/**
	 * Filled by queryParkUserID; keeps its old value when the lookup fails or returns no ID.
	 */
	private int parkUserID = 0;
	private ListView lvPlates;
	private TextView tvNoPlate;
	private Button btnAddPlate;
	private CustomProgressDialog pd;
	private List<AppCar> carList = new ArrayList<AppCar>();
	private ArrayAdapter<AppCar> plateAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.park_plate_list_activity);
		parkID = getIntent().getIntExtra("parkID", 0);
		parkName = getIntent().getStringExtra("parkName");
		setPageTitle(parkName == null || parkName.isEmpty() ? "车场车牌" : parkName);
		initGoBack();
		pd = new CustomProgressDialog(this);
		lvPlates = (ListView) findViewById(R.id.lv_park_plates);
		tvNoPlate = (TextView) findViewById(R.id.tv_no_park_plate);
		btnAddPlate = (Button) findViewById(R.id.btn_add_park_plate);
		btnAddPlate.setOnClickListener(this);
		// ArrayAdapter over carList itself, so clearing and refilling carList and then calling
		// notifyDataSetChanged updates the rows; getView is overridden to show only the plate
		// number of each AppCar.
		plateAdapter = new ArrayAdapter<AppCar>(this, R.layout.item_park_plate_list, carList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_park_plate_list, parent, false);
				}
				((TextView) convertView.findViewById(R.id.tv_park_plate)).setText(getItem(position).getPlateNo());
				return convertView;
			}
		};
		lvPlates.setAdapter(plateAdapter);
		lvPlates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ParkPlateListActivity.this, ParkChangePlateActivity.class);
				// Reads the plate by position from carList, which the adapter shows in the same
				// order.
				intent.putExtra("plate", carList.get(position).getPlateNo());
				intent.putExtra("parkID", parkID);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate also covers the first display, since onResume
		// follows onCreate.
		queryPlates();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_park_plate) {
			Intent intent = new Intent(this, ParkAddPlateActivity.class);
			intent.putExtra("parkID", parkID);
			intent.putExtra("parkUserID", parkUserID);
			startActivity(intent);
		}
	}

	/**
	 * 查询用户在本停车场登记的车辆
	 */
	private void queryPlates() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userID", Integer.toString(UserConfig.getUserID()));
		map.put("parkID", Integer.toString(parkID));
		pd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.getMyStockCarsByPark(), map, new NetUtil.NetListenerR() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ResultInfo response) {
				pd.hide();
				// Cleared before checking the result, so a failed response empties the list and
				// shows the no-plate text.
				carList.clear();
				if (response != null && response.isSuccess() && response.getData() != null
						&& response.getData().get("appCars") != null) {
					carList.addAll((List<AppCar>) response.getData().get("appCars"));
				} else if (response != null && response.getMessage() != null && !response.getMessage().isEmpty()) {
					showToast(response.getMessage());
				}
				plateAdapter.notifyDataSetChanged();
				tvNoPlate.setVisibility(carList.isEmpty() ? View.VISIBLE : View.GONE);
				// The park user ID lookup uses the first plate only, and is skipped when the user
				// has no plates at this park.
				if (!carList.isEmpty()) {
					queryParkUserID(carList.get(0).getPlateNo());
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String message) {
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
	 * 查询用户在本停车场的车场用户ID，添加车牌时提交
	 */
	private void queryParkUserID(String plate) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parkID", Integer.toString(parkID));
		map.put("plate", plate);
		// Sends an empty phone when no user or no phone number is stored.
		map.put("phone", UserConfig.getUser() == null || UserConfig.getUser().getTelNo() == null ? "" : UserConfig.getUser().getTelNo());
		NetUtil.request(this, NetUrl.getParkUserIdURL(), map, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo response) {
				if (response != null && response.isSuccess() && response.getData() != null
						&& response.getData().get("parkuserid") != null) {
					try {
						// The value is turned into text and parsed; for example "57" gives 57,
						// while text that is not an integer sets the ID to 0.
						parkUserID = Integer.parseInt(String.valueOf(response.getData().get("parkuserid")));
					} catch (NumberFormatException e) {
						parkUserID = 0;
					}
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String message) {
			}
		}, null);
	}

	@Override
	protected void onDestroy() {
		// Dismissed rather than hidden, since the network callbacks only hide the dialog.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
