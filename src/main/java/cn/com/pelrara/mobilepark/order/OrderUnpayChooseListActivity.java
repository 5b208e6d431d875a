/*
 * Lets the user pick which unpaid parking records to settle and returns that choice to the caller.
 * onCreate binds the views, then initView creates the adapter and the button handlers before
 * initData reads the intent extras, builds one row view per record into a LinearLayout and
 * restores the earlier selection. Selection state lives in three shared pieces: the CheckBox list
 * given to the adapter, the list of selected record IDs, and the running BigDecimal total.
 * countRecordIdList rebuilds the last two from the first. Leaving through goBack or the back key
 * returns the IDs and the total with RESULT_OK.
 */
package cn.com.pelrara.mobilepark.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderUnpayChooseListActivity extends BaseActivity implements OnClickListener {
	private final static String TAG = OrderUnpayChooseListActivity.class.getSimpleName();
	Button homeRightBtn;
	@BindView(R.id.ll_unpay_list)
	LinearLayout llUnpayList;
	private UnpayItemAdapter unpayAdapter;
	/**
	 * Records shown as rows, filled only from the "unpayList" extra; row index i matches element
	 * i.
	 */
	private List<UnpayRecord> unpayLst = Collections.synchronizedList(new ArrayList<UnpayRecord>());
	/**
	 * Record IDs of checked rows, as strings. It arrives in the "unpayRecordIdList" extra and goes
	 * back under the same key; ArrayList is Serializable, so it fits in the result Bundle.
	 */
	ArrayList<String> unpayRecordIdList = new ArrayList<String>();
	/**
	 * Shared with the adapter through setUnpayRecordCheckBoxList. Every CheckBox here must carry
	 * its UnpayRecord as its tag, because initCheckBox and countRecordIdList cast the tag.
	 */
	List<CheckBox> unpayRecordCheckBoxList = new ArrayList<CheckBox>();
	/**
	 * Sum of getShould() over the checked records, returned as "unpaySelected".
	 */
	private BigDecimal unpaySelected = new BigDecimal(BigInteger.ZERO);
	/**
	 * When true, selecting is refused and a dialog offers the bill list instead.
	 */
	private boolean isCanLeaveState = false;
	/**
	 * True only while initCheckBox restores the saved checks. During that time the adapter
	 * callback for positions 8 and 9 skips countRecordIdList, which would otherwise clear
	 * unpayRecordIdList while the restore loop is still reading it.
	 */
	private boolean freshInit = false;
	private int showType = 0;
	/**
	 * True when all rows count as checked, in which case the right button reads as deselect all.
	 */
	private boolean bAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_unpay_choose_list);
		ButterKnife.bind(this);
		// initView must run first: initData uses unpayAdapter, which is created there, and would
		// throw a NullPointerException otherwise.
		initView();
		initData();

	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and initCheckBox is never reached, so the list stays
		// empty.
		if (bundle == null) {
			return;
		}
		unpayRecordIdList.clear();
		if (bundle.containsKey("unpayRecordIdList")) {
			List<String> tempList = (List<String>) bundle.getSerializable("unpayRecordIdList");
			if (tempList != null && tempList.size() > 0) {
				unpayRecordIdList.addAll(tempList);
			}

		}
		unpayLst.clear();
		if (bundle.containsKey("unpayList")) {
			List<UnpayRecord> tempList = (List<UnpayRecord>) bundle.getSerializable("unpayList");
			if (tempList != null && tempList.size() > 0) {
				unpayAdapter.notifyDataSetChanged();
				unpayLst.addAll(tempList);
				unpayRecordCheckBoxList.clear();
				if (unpayLst != null && unpayLst.size() > 0) {
					// Rows are built at once with the adapter's getView into a plain LinearLayout,
					// one view per record. Each view's tag is its record, for later clicks.
					llUnpayList.removeAllViews();
					for (int i = 0; i < unpayLst.size(); i++) {
						View subView = unpayAdapter.getView(i, null, llUnpayList);
						subView.setTag(unpayLst.get(i));
						LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						llUnpayList.addView(subView, subParam);
					}
				}
			}
		}
		if (bundle.containsKey("isCanLeaveState")) {
			isCanLeaveState = bundle.getBoolean("isCanLeaveState");
		}
		if (bundle.containsKey("showType")) {
			showType = bundle.getInt("showType");

			// showType 1 hides the park name on every row and any other supplied value shows it;
			// when the extra is absent, the adapter's own setting stands.
			if (showType == 1) {
				unpayAdapter.setShowParkName(false);
			} else {
				unpayAdapter.setShowParkName(true);
			}
		}
		initCheckBox();
	}

	private void initView() {
		setPageTitle("欠费补缴选择");
		initGoBack();

		setBtnRightBtn("取消全选", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle. For example, with bAll true a tap sets it false, relabels the button to
				// select all and unchecks every box, which also zeroes the total through
				// countRecordIdList.
				if (!isCanLeaveState) {
					if (bAll) {
						bAll = false;
						setBtnRightBtn("全选");
					} else {
						bAll = true;
						setBtnRightBtn("取消全选");
					}
					updateCheckBox(bAll);
				} else {
					// Selection is blocked here. Confirming opens OrderListActivity with
					// orderState 5 and closes this screen without setting a result; cancelling
					// does nothing.
					new AlertDialog.Builder(OrderUnpayChooseListActivity.this, R.style.AlertDialog)
							.setTitle("不能补缴欠费提醒")
							.setMessage("您的本次停车费为0，不能同时补缴欠费，欠费可在“我的账单”中单独补缴。请确认是否进入“我的账单”补缴欠费？")
							.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {

									Intent mapIntent = new Intent(OrderUnpayChooseListActivity.this,
											OrderListActivity.class);
									mapIntent.putExtra("orderState", 5);
									startActivity(mapIntent);
									finish();
								}
							}).setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create().show();
				}
			}
		});
		unpayAdapter = new UnpayItemAdapter(this, unpayLst);
		unpayAdapter.setUnpayRecordCheckBoxList(unpayRecordCheckBoxList);

		unpayAdapter.setOnUserClickListener(new OnUserClickListener() {
			@Override
			public void onUserClick(View v, int position) {
				switch (position) {
				// Positions 8 and 9 both recount the selection from the CheckBox states, unless a
				// restore is in progress.
				case 8:
				case 9:
					if (!isCanLeaveState) {
						if (!freshInit) {
							countRecordIdList();
						}
					} else {
						// Every box is cleared and the total zeroed first, so no record stays
						// selected while the dialog is shown.
						updateCheckBox(false);
						new AlertDialog.Builder(OrderUnpayChooseListActivity.this, R.style.AlertDialog)
								.setTitle("不能补缴欠费提醒")
								.setMessage("您的本次停车费为0，不能同时补缴欠费，欠费可在“我的账单”中单独补缴。请确认是否进入“我的账单”补缴欠费？")
								.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

										Intent mapIntent = new Intent(OrderUnpayChooseListActivity.this,
												OrderListActivity.class);
										mapIntent.putExtra("orderState", 5);
										startActivity(mapIntent);
										finish();
									}
								})
								.setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create().show();
					}
					break;
				case 14: {
					// The clicked view's tag holds the record; a missing tag does nothing.
					UnpayRecord record = (UnpayRecord) v.getTag();
					if (record != null) {
						Intent mapIntent = new Intent(OrderUnpayChooseListActivity.this, CarViewActivity.class);
						// With a plate image, the two URLs are joined with a comma, e.g.
						// "p.jpg,f.jpg"; otherwise only the panorama URL is sent.
						if (record.getPlateURL() != null && !record.getPlateURL().equals("")) {
							mapIntent.putExtra("imgUrls", record.getPlateURL() + "," + record.getPanoramaURL());
						} else {
							mapIntent.putExtra("imgUrls", record.getPanoramaURL());
						}

						mapIntent.putExtra("plate", record.getPlate());
						mapIntent.putExtra("isRoadside", 1);
						mapIntent.putExtra("parkID", record.getParkID());
						mapIntent.putExtra("parkingSpaceCode", record.getParkingSpaceCode());
						mapIntent.putExtra("recordTime", record.getStartTime());

						startActivity(mapIntent);
					}
				}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Checks each box whose record ID matches a saved ID (ignoring case) and adds that record's
	 * amount to the total. It then sets bAll by comparing sizes only. For example, 3 boxes and 3
	 * saved IDs give true and the deselect-all label, while 3 boxes and 2 IDs give false and
	 * select all.
	 */
	private void initCheckBox() {
		freshInit = true;
		unpaySelected = new BigDecimal(BigInteger.ZERO);
		for (CheckBox cb : unpayRecordCheckBoxList) {
			UnpayRecord record = (UnpayRecord) cb.getTag();

			for (int i = 0; i < unpayRecordIdList.size(); i++) {
				if (unpayRecordIdList.get(i).equalsIgnoreCase("" + record.getRecordID())) {
					cb.setChecked(true);
					unpaySelected = unpaySelected.add(record.getShould());
					break;
				}
			}
		}
		if (unpayRecordCheckBoxList.size() == unpayRecordIdList.size()) {
			bAll = true;
			setBtnRightBtn("取消全选");
		} else {
			bAll = false;
			setBtnRightBtn("全选");
		}
		freshInit = false;
	}

	protected void updateCheckBox(boolean isChecked) {
		for (CheckBox cb : unpayRecordCheckBoxList) {
			cb.setChecked(isChecked);
		}
		countRecordIdList();
	}

	/**
	 * Rebuilds the IDs and the total from scratch on every call, so the order of taps doesn't
	 * matter. For example, two checked records owing 5.00 and 3.50 give unpaySelected 8.50 and IDs
	 * for both.
	 */
	protected void countRecordIdList() {
		unpayRecordIdList.clear();
		unpaySelected = new BigDecimal(BigInteger.ZERO);
		for (CheckBox cb : unpayRecordCheckBoxList) {
			UnpayRecord record = (UnpayRecord) cb.getTag();
			if (cb.isChecked()) {
				unpaySelected = unpaySelected.add(record.getShould());
				unpayRecordIdList.add("" + record.getRecordID());
			} else {
				unpayRecordIdList.remove("" + record.getRecordID());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Ends the analytics page timer that onResume started under the same TAG.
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
		// Returns the current selection; the caller reads "unpayRecordIdList" and "unpaySelected"
		// from the result.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("unpayRecordIdList", unpayRecordIdList);
		bundle.putSerializable("unpaySelected", unpaySelected);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	// 监听到返回按钮点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the same result as goBack before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("unpayRecordIdList", unpayRecordIdList);
			bundle.putSerializable("unpaySelected", unpaySelected);
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
