/*
 * Shows parking bills that can be invoiced and passes the chosen ones to InvoiceRequestActivity,
 * together with their joined ids and rounded total. The showType intent extra selects the mode. In
 * mode 0, bills are fetched from the server in pages into billLists, the user ticks them through
 * the adapter, and the next button starts the request screen. In mode 1, only the list passed in
 * the intent is shown, without checkboxes. After every load or selection click, countBillIdList
 * rebuilds selectedBillLists, invoiceBillIdList and selectBillTotal from the adapter's
 * checkResult. nextDeal and the summary bar read those fields.
 */
package cn.com.pelrara.mobilepark.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.InvoiceBill;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.XListView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoiceBillListActivity extends BaseActivity implements View.OnClickListener,OnUserClickListener {
	/**
	 * Page size sent as "rows" when the caller passes 0; a response shorter than this turns off
	 * pull-to-load-more.
	 */
	public final static int PAGENUM=15;
	private static final String TAG = InvoiceBillListActivity.class.getSimpleName();
	@BindView(R.id.ll_bill_bottom)
	LinearLayout ll_bill_bottom;

	@BindView(R.id.ll_bill_xlist)
	LinearLayout ll_bill_xlist;

	@BindView(R.id.ll_bill_no_data)
	LinearLayout ll_bill_no_data;

	@BindView(R.id.ll_bill_no_net)
	LinearLayout ll_bill_no_net;

	@BindView(R.id.cb_select)
	CheckBox cb_select;

	@BindView(R.id.tv_right_button)
	TextView tv_right_button;

	@BindView(R.id.xlv_bill)
	XListView xlv_bill;

	@BindView(R.id.tv_bill_num)
	TextView tv_bill_num;

	@BindView(R.id.tv_money)
	TextView tv_money;
	@BindView(R.id.tv_desc)
	TextView tv_desc;
	
	private int invoiceBillType = 0;// 发票类型
	private List<InvoiceBill> billLists = new ArrayList<InvoiceBill>();

	private InvoiceBillListAdapter invoiceBillListAdapter;
	private CustomProgressDialog pd;//加载中 提示框

	List<String> invoiceBillIdList = new ArrayList<String>();
	/**
	 * Rebuilt from scratch by countBillIdList, and replaced with a single bill by action 20 of
	 * onUserClick.
	 */
	private List<InvoiceBill> selectedBillLists = Collections.synchronizedList(new ArrayList<InvoiceBill>());// 选中的账单
	// 0: 可选账单列表, 1: 仅展示传入的账单
	private int showType = 0;
	/**
	 * Sum of the fees of the selected bills, later sent rounded to two places as the invoice
	 * total.
	 */
	private BigDecimal selectBillTotal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invoice_bill_activity);
		ButterKnife.bind(this);
		// initData must run first, because in mode 1 it replaces billLists, which initView hands
		// to the adapter.
		initData();
		initView();

	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showType == 0) {
			// Reloading on every resume refreshes the list from offset 0, so it is current again
			// after returning from the request or history screen.
			getInvoiceBills(0, 0);
		}
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		if (pd != null) {
			// Dismissing here keeps the dialog from staying attached to the destroyed activity.
			pd.dismiss();
			pd = null;
		}
		super.onDestroy();
	}

	/**
	 * 功 能: 初始化控件 参 数: 无 返 回: void
	 */
	private void initView() {
		this.initGoBack();
		pd = new CustomProgressDialog(this);
		if (showType == 0) {
			// Mode 0 wiring: history button, retry panel, pull-to-refresh list, and a select-all
			// box. All panels start hidden until the first response picks one.
			this.setBtnRight(R.drawable.history, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(InvoiceBillListActivity.this,InvoiceHistoryActivity.class));
				}
			});
			tv_right_button.setOnClickListener(this);
			ll_bill_no_net.setOnClickListener(this);
			invoiceBillListAdapter = new InvoiceBillListAdapter(this, billLists);
			invoiceBillListAdapter.setOnUserClickListener(this);
			xlv_bill.setXListViewListener(new InvoiceBillListViewListener());
			xlv_bill.setPullLoadEnable(false);
			xlv_bill.setPullRefreshEnable(true);
			xlv_bill.setAdapter(invoiceBillListAdapter);
			pd = new CustomProgressDialog(this);
			ll_bill_bottom.setVisibility(View.GONE);
			ll_bill_xlist.setVisibility(View.GONE);
			ll_bill_no_data.setVisibility(View.GONE);
			ll_bill_no_net.setVisibility(View.GONE);
			tv_right_button.setOnClickListener(this);
			cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking always selects all bills. Unchecking clears them only when the tag
					// is null; countBillIdList sets the tag to 1 before unchecking the box itself,
					// so deselecting one bill does not clear the rest.
					if(isChecked){
						invoiceBillListAdapter.setAllSelect(isChecked);
					}else{
						if (buttonView.getTag() == null) {
							invoiceBillListAdapter.setAllSelect(isChecked);
						}
					}
					// Resets the marker so the next change made by the user is handled normally.
					cb_select.setTag(null);
				}
			});
		} else if (showType == 1) {
			ll_bill_bottom.setVisibility(View.GONE);
			ll_bill_no_data.setVisibility(View.GONE);
			ll_bill_no_net.setVisibility(View.GONE);
			ll_bill_xlist.setVisibility(View.VISIBLE);
			// Mode 1 only displays the bills passed in: no checkboxes, no refresh or paging, and
			// no network load.
			invoiceBillListAdapter = new InvoiceBillListAdapter(this, billLists);
			invoiceBillListAdapter.setShowCheck(false);
			xlv_bill.setPullLoadEnable(false);
			xlv_bill.setPullRefreshEnable(false);

			xlv_bill.setAdapter(invoiceBillListAdapter);
		}

	}

	private void initData() {
		// 获取传参
		this.invoiceBillType = getIntent().getIntExtra("invoiceBillType", 0);
		// Only type 0 gets a title here; other types keep the default title unless showType is 1.
		if (this.invoiceBillType == 0) {
			this.setPageTitle("路边停车账单开票");
		}
		this.showType = getIntent().getIntExtra("showType", 0);
		if (showType == 1) {
			this.setPageTitle("所含账单");
			// The cast assumes the caller put a serializable List<InvoiceBill> under this key.
			this.billLists = (List<InvoiceBill>) getIntent().getSerializableExtra("invoiceBillList");
		}
	}

	class InvoiceBillListViewListener implements cn.com.pelrara.util.view.XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			getInvoiceBills(0, 0);
		}

		@Override
		public void onLoadMore() {
			// The current list size is the next offset. For example, after one full page of 15,
			// the next request asks for offset 15.
			getInvoiceBills(0, billLists.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bill_no_net:// 网络错误--->重试获取账单数据并刷新
			getInvoiceBills(0, 0);
			break;
		case R.id.tv_right_button:// 下一步
			// The selection must hold at least one bill, which countBillIdList keeps current.
			if (selectedBillLists.size() < 1) {
				showToast("请选择开票账单");
			} else {
				nextDeal();
			}
			break;
		}
	}

	private void getInvoiceBills(int rows, int offset) {
		Map<String, String> map = new HashMap<String, String>();
		// A rows value of 0 means use PAGENUM. For example, getInvoiceBills(0, 0) sends rows=15,
		// offset=0.
		int pageRows=PAGENUM;
		if(rows!=0){
			pageRows=rows;
		}
		map.put("userID", "" + UserConfig.getUserID());
		map.put("invoiceBillType", "" + invoiceBillType);
		map.put("rows", "" + pageRows);
		map.put("offset", "" + offset);
		pd.show("查询中");
		NetUtil.request(this, 0, NetUrl.getInvoiceBill(), map, new TypeToken<List<InvoiceBill>>(){}.getType(), new NetUtil.NetListenerL() {
			@Override
			public <T> void onResponse(List<T> arg0, String arg1) {
				if (pd != null) pd.hide();
				List<InvoiceBill> invoiceBills = (List<InvoiceBill>) arg0;
				// An offset of 0 means a refresh, so the old bills are dropped and the refresh
				// time is stamped before new data is added.
				if (offset == 0 && billLists != null && billLists.size() > 0) {
					billLists.clear();
					Date date = new Date();
					xlv_bill.setRefreshTime(date);
				}
				// A first page with a null body shows the no-data panel. It still runs the adapter
				// update and recount on the now-empty list so the totals and checkbox reset.
				if (offset == 0 & invoiceBills == null) {
					ll_bill_xlist.setVisibility(View.GONE);
					ll_bill_no_data.setVisibility(View.VISIBLE);
					ll_bill_no_net.setVisibility(View.GONE);
					xlv_bill.setPullLoadEnable(false);
					adjustData(billLists);
					invoiceBillListAdapter.updateData(billLists, 1);
					countBillIdList();
					adjustViews();
					xlv_bill.stopRefresh();
					xlv_bill.stopLoadMore();
					return;
				}
				if (invoiceBills != null && invoiceBills.size() > 0) {
					billLists.addAll(invoiceBills);
				}
				// The panel follows the accumulated list, not just this page, so an empty later
				// page keeps the existing bills visible.
				if (billLists != null && billLists.size() > 0) {
					ll_bill_xlist.setVisibility(View.VISIBLE);
					ll_bill_no_data.setVisibility(View.GONE);
					ll_bill_no_net.setVisibility(View.GONE);
					ll_bill_bottom.setVisibility(View.VISIBLE);
				} else {
					ll_bill_xlist.setVisibility(View.GONE);
					ll_bill_no_data.setVisibility(View.VISIBLE);
					ll_bill_no_net.setVisibility(View.GONE);
					ll_bill_bottom.setVisibility(View.GONE);
				}
				// Paging stays on only after a full page. For example, 15 results enable
				// load-more, while 9 or null disable it.
				if (invoiceBills == null || invoiceBills.size() < PAGENUM) {
					xlv_bill.setPullLoadEnable(false);
				} else {
					xlv_bill.setPullLoadEnable(true);
				}
				// Month headers must be recomputed over the whole list before the adapter redraws.
				// The recount then reads the adapter's refreshed check state.
				adjustData(billLists);
				invoiceBillListAdapter.updateData(billLists, 1);
				countBillIdList();
				adjustViews();
				xlv_bill.stopRefresh();
				xlv_bill.stopLoadMore();
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String arg0) {
				if (pd != null) pd.hide();
				// On a request error, the retry panel replaces every other panel, including the
				// bottom bar, and a timeout toast is shown.
				ll_bill_xlist.setVisibility(View.GONE);
				ll_bill_no_data.setVisibility(View.GONE);
				ll_bill_no_net.setVisibility(View.VISIBLE);
				ll_bill_bottom.setVisibility(View.GONE);
				xlv_bill.stopRefresh();
				xlv_bill.stopLoadMore();
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				// On a failed network check, the retry panel is shown without a toast; the bottom
				// bar keeps its current visibility.
				ll_bill_xlist.setVisibility(View.GONE);
				ll_bill_no_data.setVisibility(View.GONE);
				ll_bill_no_net.setVisibility(View.VISIBLE);
				xlv_bill.stopRefresh();
				xlv_bill.stopLoadMore();
				pd.hide();
			}
		});
	}

	@Override
	public void onUserClick(View v, int action) {
		switch (action) {
		// Actions 10 and 11 both only recompute the selection from the adapter.
		case 10:countBillIdList();
			break;
		case 11:countBillIdList();
			break;
		case 20:  //单个账单开票
			// Action 20 invoices one bill, taken from the view's secondparm tag; the click is
			// ignored if the tag is missing.
			if(v.getTag(R.string.secondparm)==null){
				return;
			}
			this.selectedBillLists.clear();
			InvoiceBill invoice = (InvoiceBill) v.getTag(R.string.secondparm);
			this.selectedBillLists.add(invoice);
			invoiceBillIdList.clear();
			// Ids take the form associatedType_billID, the same format that countBillIdList
			// builds.
			invoiceBillIdList.add(invoice.getAssoiatedType() + "_" + invoice.getBillID());
			Intent intent = new Intent(this, InvoiceRequestActivity.class);
			intent.putExtra("invoiceBillList", (Serializable)this.selectedBillLists);
			intent.putExtra("invoiceBillIDS", invoice.getAssoiatedType() + "_" + invoice.getBillID());
			selectBillTotal=invoice.getFee();
			// The total is the fee rounded half-up to two places. For example, a fee of 3.455 is
			// sent as "3.46".
			intent.putExtra("invoiceBillTOTAL", String.format("%s", selectBillTotal.setScale(2, BigDecimal.ROUND_HALF_UP)));
			intent.putExtra("invoiceBillType", this.invoiceBillType);
			this.startActivity(intent);
			break;
		case 21://列表账单选择
			if(v.getTag(R.id.tag_third)==null){
				return;
			}
			// Action 21 passes the clicked position, read from tag_third, to the adapter as a
			// one-element list.
			int position=(Integer) v.getTag(R.id.tag_third);
			List<Integer> checkSelectData=new ArrayList<Integer>();
			checkSelectData.add(position);
			invoiceBillListAdapter.setCheckSelectedData(checkSelectData);
			break;
		}

	}

	/**
	 * 功 能: 计算勾选账单的IDS以及转换BILLIDS一维度数组以及全选状态等 参 数: 无 返 回: void
	 */
	protected void countBillIdList() {
		// Index i of checkResult maps to billLists.get(i), so the adapter's array must not be
		// longer than billLists.
		this.selectedBillLists.clear();
		invoiceBillIdList.clear();
		selectBillTotal = new BigDecimal(BigInteger.ZERO);
		for (int i = 0; i < invoiceBillListAdapter.checkResult.length; i++) {
			if (invoiceBillListAdapter.checkResult[i] == 1) {
				this.selectedBillLists.add(billLists.get(i));
				invoiceBillIdList.add(billLists.get(i).getAssoiatedType() + "_" + billLists.get(i).getBillID());
				// Each checked fee is added through double arithmetic. For example, fees 2.50 and
				// 3.00 give 5.5, which is shown as "5.50".
				selectBillTotal =new BigDecimal(selectBillTotal.doubleValue() + billLists.get(i).getFee().doubleValue());
			}
		}
		if (selectedBillLists.size() > 0) {
			tv_money.setText(String.format("%.2f", selectBillTotal));
			tv_bill_num.setText(String.format("%d个账单 共", selectedBillLists.size()));
		} else {
			tv_money.setText("0");
			tv_bill_num.setText(String.format("%d个账单 共", 0));
		}
		// Tagging before setChecked(false) makes the select-all listener skip clearing all
		// selections. That way a partial deselection only unticks the box.
		if (!invoiceBillListAdapter.isAllSelected()) {
			cb_select.setTag(1);
		}
		cb_select.setChecked(invoiceBillListAdapter.isAllSelected());
	}

	/**
	 * 功 能: 下一步的操作
	 * 参 数: 无
	 * 返 回: void
	 */
	private void nextDeal() {
		// 组装BILLIDS参数 逗号分隔
		Intent intent = new Intent(this, InvoiceRequestActivity.class);
		intent.putExtra("invoiceBillList", (Serializable)this.selectedBillLists);
		// With one id, the string is that id alone. With several, every id is followed by a comma,
		// so "A_1" and "B_2" give "A_1,B_2,".
		String billIds = "";
		if(this.invoiceBillIdList!=null){
			if(this.invoiceBillIdList.size()==1){
				billIds=	this.invoiceBillIdList.get(0);
			}else{
				for (int i = 0; i < invoiceBillIdList.size(); i++) {
					billIds += invoiceBillIdList.get(i)+",";
				}
			}
		}
		intent.putExtra("invoiceBillType", invoiceBillType);
		intent.putExtra("invoiceBillIDS", billIds);
		// An empty selection would still send "0.00" here, since selectBillTotal starts at zero;
		// the button handler blocks that case.
		intent.putExtra("invoiceBillTOTAL", String.format("%s", selectBillTotal.setScale(2, BigDecimal.ROUND_HALF_UP)));//账单总额
		this.startActivity(intent);
	}
	/**
	  *   功         能:调整账单月份显示
	  *   参         数:无
	  *   返         回:void
	 */
	private void adjustData(List<InvoiceBill> billLists){
		if(billLists==null) return;
		// month starts at 0, so the first bill with a charge time always gets a header.
		// getMonth()+1 yields 1–12.
		int month=0;
		for(InvoiceBill bill:billLists){
			// A header is shown only where the month differs from the last header shown. For
			// example, Jan, Jan, Feb gives true, false, true. Bills with no charge time get no
			// header and leave month unchanged.
			if(bill.getChargeTime()!=null && bill.getChargeTime().getMonth()+1!=month){
				bill.setShowMonth(true);
				month = bill.getChargeTime().getMonth()+1;
			}else{
				bill.setShowMonth(false);
			}	
		}
	}
	/**
	  *   功         能:调整勾选所有栏位显示
	  *   参         数:无
	  *   返         回:void
	 */
	private void adjustViews(){
		// The adapter decides whether the select-all box and its label are shown, and this is
		// re-checked after every load.
		if(invoiceBillListAdapter.isCanShowSelectAll()){
			tv_desc.setVisibility(View.VISIBLE);
			cb_select.setVisibility(View.VISIBLE);
		}else{
			tv_desc.setVisibility(View.GONE);
			cb_select.setVisibility(View.GONE);
		}
	}
}
