/*
 * Shows parks near the user's stored coordinates and returns the one tapped. onCreate builds the
 * list and its adapter over parkList, then calls queryParks, which sends the search with an empty
 * keyword and the longitude and latitude from UserConfig. The response callback refills parkList
 * in place, refreshes the adapter and toggles the empty-state text. Tapping a row finishes the
 * screen with RESULT_OK and puts the Park, read from the row view's secondparm tag, under the
 * "park" extra.
 */
package cn.com.pelrara.mobilepark.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

/**
 * 选择停车场：列出当前位置附近的停车场，点击一行后返回 RESULT_OK，extra "park" 为所选 Park
 */
public class NearParkListActivity extends BaseActivity {

	private static final String TAG = NearParkListActivity.class.getSimpleName();

	private ListView lvPark;
	private TextView tvNoPark;
	private CustomProgressDialog pd;
	/**
	 * Backing list handed to the adapter; queryParks clears and refills this same object rather
	 * than replacing it, then calls notifyDataSetChanged.
	 */
	private List<Park> parkList = new ArrayList<Park>();
	private NearParkAdapter parkAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.near_park_list_activity);
		setPageTitle("选择停车场");
		initGoBack();
		pd = new CustomProgressDialog(this);
		lvPark = (ListView) findViewById(R.id.lv_near_park);
		tvNoPark = (TextView) findViewById(R.id.tv_no_near_park);
		parkAdapter = new NearParkAdapter(this, parkList);
		// The adapter is given the same coordinates that queryParks sends as coordX and coordY.
		parkAdapter.setLongitude(UserConfig.getLongtitude());
		parkAdapter.setLatitude(UserConfig.getLatitude());
		lvPark.setAdapter(parkAdapter);
		lvPark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Park park = (Park) view.getTag(R.string.secondparm);
				// Rows with no Park in the secondparm tag are ignored and the screen stays open.
				if (park == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("park", park);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		queryParks();
	}

	private void queryParks() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("keyword", "");
		map.put("coordX", Double.toString(UserConfig.getLongtitude()));
		map.put("coordY", Double.toString(UserConfig.getLatitude()));
		map.put("userID", Integer.toString(UserConfig.getUserID()));
		pd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.getNewSearchParksUrl(), map, new NetUtil.NetListenerR() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ResultInfo response) {
				pd.hide();
				// The list is cleared before the success check, so a failed or empty response
				// leaves the list empty and the no-park text visible; only the error and third
				// callbacks leave the previous rows in place.
				parkList.clear();
				if (response != null && response.isSuccess() && response.getData() != null
						&& response.getData().get("list") != null) {
					parkList.addAll((List<Park>) response.getData().get("list"));
				} else if (response != null && response.getMessage() != null && !response.getMessage().isEmpty()) {
					showToast(response.getMessage());
				}
				parkAdapter.notifyDataSetChanged();
				tvNoPark.setVisibility(parkList.isEmpty() ? View.VISIBLE : View.GONE);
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

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here because the network callbacks only hide it.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
