/*
 * Pages through the user's balance changes in a pull-to-refresh list, 15 rows at a time.
 * getChangeList takes the offset to request: refresh and the first load pass 0, which replaces the
 * list, while load-more passes the current size, which appends. Each callback stops both the
 * refresh and load-more indicators, and load-more stays enabled only while a full page comes back.
 * Rows come from IncomeAdapter, whose secondparm tag supplies the record opened in
 * ChangeDetailActivity.
 */
package cn.com.pelrara.mobilepark.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.BalanceChangeBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.parkingspace.IncomeAdapter;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.XListView;

/**
 * 余额明细：分页列出用户的余额变动（每页15条），点击一行查看详情（ChangeDetailActivity）
 */
public class RechargeListActivity extends BaseActivity {

	private static final String TAG = RechargeListActivity.class.getSimpleName();
	/**
	 * Page size sent as rows; a page shorter than this is taken as the last one.
	 */
	private static final int PAGENUM = 15;

	private XListView xlvRecharge;
	private LinearLayout llNoRecharge;
	private IncomeAdapter changeAdapter;
	private List<BalanceChangeBO> changeList = new ArrayList<BalanceChangeBO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge_list_activity);
		setPageTitle("余额明细");
		initGoBack();
		xlvRecharge = (XListView) findViewById(R.id.xlv_recharge);
		llNoRecharge = (LinearLayout) findViewById(R.id.ll_no_recharge);
		changeAdapter = new IncomeAdapter(this, changeList);
		xlvRecharge.setAdapter(changeAdapter);
		// Load-more starts disabled until the first response shows whether a full page exists.
		xlvRecharge.setPullLoadEnable(false);
		xlvRecharge.setRefreshTime("从未");
		xlvRecharge.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getChangeList(0);
			}

			@Override
			public void onLoadMore() {
				// The offset is the number of rows already shown, e.g. after two full pages the
				// next request uses offset 30.
				getChangeList(changeList.size());
			}
		});
		xlvRecharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on views without a record in the secondparm tag are ignored.
				if (view.getTag(R.string.secondparm) == null) {
					return;
				}
				Intent intent = new Intent(RechargeListActivity.this, ChangeDetailActivity.class);
				intent.putExtra("changeDetail", (BalanceChangeBO) view.getTag(R.string.secondparm));
				startActivity(intent);
			}
		});
		getChangeList(0);
	}

	private void getChangeList(final int offset) {
		Map<String, String> params = new HashMap<String, String>();
		// type, parkID and parkingSpaceID are all sent as -1 for this list.
		params.put("type", "-1");
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("offset", Integer.toString(offset));
		params.put("rows", Integer.toString(PAGENUM));
		params.put("parkID", "-1");
		params.put("parkingSpaceID", "-1");
		NetUtil.request(this, NetUrl.getChangList(), params, new NetUtil.NetListenerR() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ResultInfo result) {
				xlvRecharge.stopRefresh();
				xlvRecharge.stopLoadMore();
				// A failed result leaves the existing rows and the load-more state unchanged and
				// toasts the server message, or 查询失败 when there is none.
				if (result == null || !result.isSuccess() || result.getData() == null) {
					showToast(result != null && result.getMessage() != null ? result.getMessage() : "查询失败");
					return;
				}
				List<BalanceChangeBO> page = (List<BalanceChangeBO>) result.getData().get("changeList");
				// Only a first-page response clears the list and updates the refresh time.
				if (offset == 0) {
					changeList.clear();
					xlvRecharge.setRefreshTime(new Date());
				}
				if (page != null) {
					changeList.addAll(page);
				}
				// For example a page of 15 keeps load-more on, while a page of 9 or a null page
				// turns it off.
				xlvRecharge.setPullLoadEnable(page != null && page.size() >= PAGENUM);
				changeAdapter.notifyDataSetChanged();
				llNoRecharge.setVisibility(changeList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String message) {
				xlvRecharge.stopRefresh();
				xlvRecharge.stopLoadMore();
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				xlvRecharge.stopRefresh();
				xlvRecharge.stopLoadMore();
			}
		});
	}
}
