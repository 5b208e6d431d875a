/*
 * Shows the signed-in user's bills in four tabs (not finished, finished, canceled, unpaid) and
 * lets the user open, delete or settle them. onResume and the broadcast receiver drive loading:
 * showTab asks the server whether unpaid records exist and then adjustView restyles the tabs,
 * while getDatas picks queryList for the three bill tabs or queryUnpayList for the unpaid tab. The
 * field orderState holds the selected tab and is read by every network callback, so each tab
 * switch cancels pending requests before starting a new one. In the unpaid tab, adapter checkbox
 * callbacks feed countRecordIdList, and dealUnpay passes the selected records, their IDs and their
 * total to OrderUnPayActivity.
 */
package cn.com.pelrara.mobilepark.order;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.mobilepark.park.OnUserLongClickListener;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceOrderDetailActivity;
import cn.com.pelrara.mobilepark.person.MyParkSpaceOrderActivity;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.TongAnimationDrawable;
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

/**
 * 查询账单（包括未缴费）
 */
public class OrderListActivity extends BaseActivity implements
        View.OnClickListener, OnUserClickListener, OnUserLongClickListener {
    /**
     * Chosen by queryList from its offset: offset 0 gives TYPE_LOAD, which clears the list before
     * adding rows, and any other offset gives TYPE_MORE, which appends.
     */
    public static final int TYPE_LOAD = 1;
    public static final int TYPE_MORE = 2;
    /**
     * Page size sent as "rows" when queryList is called with rows of zero or less, which is what
     * every call in this class does.
     */
    public static final int PAGENUM = 15;
    private static final int CONTEXTMENU_DELETE = 0;
    private static final String TAG = OrderListActivity.class.getSimpleName();
    /**
     * Tab codes kept in orderState. The first three are sent to the server as "orderStatus" and
     * are checked against each returned bill's status, while ORDER_UNPAY routes loading to
     * queryUnpayList.
     */
    private static final int ORDER_NOT_FINISH = -1;
    private static final int ORDER_FINISHED = 3;
    private static final int ORDER_CANCELED = 4;
    private static final int ORDER_UNPAY = 5;
    /**
     * List of bills for the three bill tabs, filled by queryList; xlv_unpay below shows unpaid
     * records and is filled by queryUnpayList.
     */
    @BindView(R.id.xListView)
    XListView xListView;
    @BindView(R.id.xlv_unpay)
    XListView xlv_unpay;
    @BindView(R.id.ll_order_not_finish)
    LinearLayout llOrderNotFinish;
    @BindView(R.id.ll_order_finished)
    LinearLayout llOrderFinished;
    @BindView(R.id.ll_order_canceled)
    LinearLayout llOrderCanceled;
    @BindView(R.id.ll_order_unpay)
    LinearLayout llOrderUnpay;
    @BindView(R.id.tv_order_not_finish)
    TextView tvOrderNotFinish;
    @BindView(R.id.tv_order_finished)
    TextView tvOrderFinished;
    @BindView(R.id.tv_order_canceled)
    TextView tvOrderCanceled;
    @BindView(R.id.tv_order_unpay)
    TextView tvOrderUnpay;
    @BindView(R.id.ll_select_pay)
    LinearLayout ll_select_pay;
    @BindView(R.id.cb_select)
    CheckBox cb_select;
    @BindView(R.id.ll_page_loading)
    LinearLayout ll_page_loading;
    @BindView(R.id.iv_page_loading)
    ImageView iv_page_loading;
    @BindView(R.id.tv_desc)
    TextView tv_desc;
    @BindView(R.id.ll_xlist)
    LinearLayout ll_xlist;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.tv_money)
    TextView tv_money;
    @BindView(R.id.tv_right_button)
    TextView tv_right_button;
    @BindView(R.id.rlyNoOrder)
    LinearLayout rlyNoOrder;
    @BindView(R.id.ll_unpay_xlist)
    LinearLayout ll_unpay_xlist;
    @BindView(R.id.rlyOrderNoNet)
    LinearLayout rlyOrderNoNet;
    /**
     * Shared loading dialog, shown before most requests and hidden in each of their callbacks;
     * onDestroy dismisses it and sets it to null.
     */
    private CustomProgressDialog cpd;
    private OrderAdapter orderAdapter;
    private OrderListUnpayAdapter orderUnpayAdapter;
    private BroadcastReceiver receiver = null;
    /**
     * Row count the server reports for the current tab. Load-more stays enabled while shown rows
     * plus hiddenNum are fewer than this.
     */
    private int totalNum = 0;
    /**
     * Rows received but not shown because their total is not above zero. The count is kept so the
     * next page's offset still matches what the server has already sent.
     */
    private int hiddenNum = 0;
    /**
     * Backing list of orderAdapter. It is cleared on each first-page load and on every failure,
     * and it grows with each further page.
     */
    private List<AppBill> orderStateList = new ArrayList<AppBill>();
    /**
     * Backing list of orderUnpayAdapter. Its indices line up with the adapter's checkResult array,
     * which countRecordIdList relies on.
     */
    private List<UnpayRecord> orderUnpayLst = Collections.synchronizedList(new ArrayList<UnpayRecord>());
    /**
     * Unpaid records the user has selected for settlement. It is rebuilt by countRecordIdList or
     * holds one record for a single-record payment, and it is passed as the "unpayList" extra.
     */
    private List<UnpayRecord> unpayLst = Collections.synchronizedList(new ArrayList<UnpayRecord>());
    /**
     * Record IDs of the entries in unpayLst, in the same order; dealUnpay joins them into the
     * "unpayRecordIDs" extra.
     */
    List<String> unpayRecordIdList = new ArrayList<String>();
    /**
     * Handed to orderUnpayAdapter in initView so the adapter can fill and use it; no method here
     * reads it.
     */
    List<CheckBox> unpayRecordCheckBoxList = new ArrayList<CheckBox>();
    /**
     * Sum of the "should" amounts of the selected records, formatted to two decimals for tv_money
     * and for the "unpayTotal" extra.
     */
    private BigDecimal unpayTotal = new BigDecimal(BigInteger.ZERO);
    /**
     * Read from the intent. When it is 1, queryList sends the plate and a fixed orderStatus of "1"
     * instead of the selected tab code.
     */
    private int showType = 0;
    private String plate = "";
    /**
     * Selected tab, set from the "orderState" extra (default -1) and changed by tab clicks and by
     * adjustView.
     */
    private int orderState = -1;
    /**
     * Dialog that cannot be cancelled, used only while a delete request is running.
     */
    private CustomProgressDialog notCancelPd;
    private boolean hasUnpay = false;// 是否有欠单
    /**
     * Selection mode of the unpaid list: 0 means plain list and 1 means checkboxes are shown.
     * rightBtnClick, onUserClick type 21 and qianfeiBackInit keep it in step with the right
     * button's label.
     */
    private int curState = 0;
    /**
     * Lets the first queryList skip showing cpd, because initView has already shown it.
     */
    private boolean firstInit = true;

    View.OnClickListener rightListener;

    /**
     * Right title button in the unpaid tab. It switches checkbox selection mode on or off, and
     * both ways it clears the current selection so no earlier choice is carried over.
     */
    private View.OnClickListener rightBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 获取右边按钮状态
            int currentState = 0;
            // The mode is read from the button's own tag, so an untagged button counts as mode 0
            // and enters selection on the first click.
            if (v.getTag() != null) {
                currentState = (int) v.getTag();
            }
            if (currentState == 0) { // 点击后的效果
                setBtnRightText("取消", 1);
                orderUnpayAdapter.setShowCheck(true);
                ll_select_pay.setVisibility(View.VISIBLE);
                // The select-all checkbox and its label show only when the adapter says select-all
                // is allowed.
                if (orderUnpayAdapter.isCanShowSelectAll()) {
                    tv_desc.setVisibility(View.VISIBLE);
                    cb_select.setVisibility(View.VISIBLE);
                } else {
                    tv_desc.setVisibility(View.GONE);
                    cb_select.setVisibility(View.GONE);
                }
                curState = 1;
                unpayLst.clear();
                unpayRecordIdList.clear();
            } else if (currentState == 1) {
                setBtnRightText("选择", 0);
                // Leaving selection mode resets the adapter's check states before hiding the
                // checkboxes, so entering the mode again starts with nothing checked.
                orderUnpayAdapter.rollBackState();
                orderUnpayAdapter.setShowCheck(false);
                ll_select_pay.setVisibility(View.GONE);
                curState = 0;
                unpayLst.clear();
                unpayRecordIdList.clear();
            }
        }
    };

    /**
     * Order matters here: views and adapters must be bound before initView uses them, and intent
     * extras are read before onResume, whose first getDatas call uses orderState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_list_a);
        ButterKnife.bind(this);
        // initView also shows the loading dialog that the first queryList or showTab callback
        // hides.
        initView();
        initData();
        registerReceivers();
    }

    /**
     * Reads showType (default 0), plate (may be null) and orderState (default -1, the not-finished
     * tab) from the launching intent.
     */
    private void initData() {
        showType = getIntent().getIntExtra("showType", 0);
        plate = getIntent().getStringExtra("plate");
        orderState = getIntent().getIntExtra("orderState", -1);
    }

    /**
     * Wires tab and retry clicks to onClick, sets up both lists and their refresh listeners, and
     * sets the starting view state: bill list visible, unpaid list and empty or no-network panels
     * hidden, right button hidden (visibility 8 is View.GONE).
     */
    private void initView() {
        setPageTitle(getResources().getString(R.string.title_OrderList));
        initGoBack();
        rlyNoOrder.setOnClickListener(this);
        rlyOrderNoNet.setOnClickListener(this);
        llOrderNotFinish.setOnClickListener(this);
        llOrderFinished.setOnClickListener(this);
        llOrderCanceled.setOnClickListener(this);
        llOrderUnpay.setOnClickListener(this);


        // 初始化停车列表
        xListView.setPullLoadEnable(false);
        // Load-more starts off and is turned on by queryList only when the server reports more
        // rows than received.
        xListView.setPullRefreshEnable(true);
        orderAdapter = new OrderAdapter(this, orderStateList);
        orderAdapter.setOnOrderUserClickListener(this);
        xListView.setAdapter(orderAdapter);
        xListView.setXListViewListener(new LogXListViewListener());
        xListView.setRefreshTime("从未");

        // 初始化未缴费列表
        orderUnpayAdapter = new OrderListUnpayAdapter(this, orderUnpayLst);
        // The adapter gets this shared list to fill, and checkbox taps come back through
        // onUserClick.
        orderUnpayAdapter.setUnpayRecordCheckBoxList(unpayRecordCheckBoxList);
        orderUnpayAdapter.setOnUserClickListener(this);
        xlv_unpay.setXListViewListener(new UnPayListViewListener());
        xlv_unpay.setPullLoadEnable(false);
        xlv_unpay.setPullRefreshEnable(true);
        xlv_unpay.setAdapter(orderUnpayAdapter);

        cpd = new CustomProgressDialog(this);
        rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealUnpay();
            }
        };
        // Sets the right button's label and rightBtnClick, then hides the button; queryUnpayList
        // shows it only when unpaid records are listed.
        setBtnRightBtn("选择", rightBtnClick);
        setBtnRightBtnVisible(8);
        ll_unpay_xlist.setVisibility(View.GONE);
        ll_xlist.setVisibility(View.VISIBLE);
        rlyNoOrder.setVisibility(View.GONE);
        rlyOrderNoNet.setVisibility(View.GONE);
        tv_right_button.setOnClickListener(this);
        // Select-all checkbox. Checking it always selects every row. Unchecking clears every row
        // only when the tag is null, which marks a user tap; countRecordIdList sets tag 1 before
        // unchecking it by code, so a single row being unticked does not clear the rest.
        cb_select
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            orderUnpayAdapter.setAllSelect(isChecked);
                        } else {
                            // 仅在用户点击时全部为false
                            if (buttonView.getTag() == null) {
                                orderUnpayAdapter.setAllSelect(isChecked);
                            }
                        }
                        // The tag is reset after every change so the next user tap is treated as
                        // one again.
                        cb_select.setTag(null);
                    }
                });

        // Not cancelable, so the delete request cannot be left running behind a dismissed dialog.
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);
        // Shown once at startup and hidden by whichever first callback (queryList, queryUnpayList
        // or showTab) returns.
        cpd.show(getResources().getString(
                R.string.xlistview_header_hint_loading));
        ll_page_loading.setVisibility(View.GONE);
    }

    /**
     * Dispatches a load for the selected tab. For the bill tabs it always queries the first page.
     * For the unpaid tab it queries only when isShowDialog is true, so onResume's call with false
     * leaves the unpaid list to be loaded through showTab and adjustView.
     */
    private void getDatas(boolean isShowDialog) {
        if (orderState != ORDER_UNPAY) {
            queryList(0, 0, orderState);
        } else {
            if (isShowDialog) {
                queryUnpayList();
            }
        }
    }

    //显示欠单tab
    public void showTab() {
        // Asks the server whether the user has any unpaid record. Every outcome (success, error or
        // no network) reveals the content, stops the loading animation, hides cpd and calls
        // adjustView. Only a successful reply that contains "hasUnpay" changes hasUnpay, so
        // failures keep the last known value.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        NetUtil.request(this, NetUrl.getHasUnpay(), params,
                new NetUtil.NetListenerR() {

                    @Override
                    public void onResponse(ResultInfo ri) {
                        ll_content.setVisibility(View.VISIBLE);
                        ll_page_loading.setVisibility(View.GONE);
                        cpd.hide();
                        TongAnimationDrawable.stopAnimation();
                        if (ri.isSuccess()) {
                            if (ri.getData().containsKey("hasUnpay")) {
                                // A value of 0 means no unpaid records and any other value means
                                // some exist; the value is cast straight to Integer.
                                if ((Integer) ri.getData().get("hasUnpay") == 0) {
                                    hasUnpay = false;
                                } else {
                                    hasUnpay = true;
                                }
                            }
                        }
                        // Called on success and on failure alike, so the tabs always follow the
                        // current hasUnpay value.
                        adjustView();
                    }
                }, new NetUtil.NetListenerError() {

                    @Override
                    public void onErrorResponse(String msg) {
                        ll_content.setVisibility(View.VISIBLE);
                        ll_page_loading.setVisibility(View.GONE);
                        TongAnimationDrawable.stopAnimation();
                        cpd.hide();
                        adjustView();
                    }
                }, new OnNetCheckListener() {

                    @Override
                    public void netCheckER() {
                        ll_content.setVisibility(View.VISIBLE);
                        ll_page_loading.setVisibility(View.GONE);
                        TongAnimationDrawable.stopAnimation();
                        cpd.hide();
                        adjustView();

                    }
                });

    }

    /**
     * Restyles the tab strip from hasUnpay and orderState. The unpaid tab is shown or hidden, and
     * the finished tab gets a different background depending on whether the unpaid tab is next to
     * it. It can also start a load: with unpaid records on the unpaid tab it loads that list, and
     * without them it moves the user off the unpaid tab.
     */
    private void adjustView() {
        if (hasUnpay) {// 有欠单
            llOrderUnpay.setVisibility(View.VISIBLE);
            llOrderUnpay.setBackgroundResource(R.drawable.tab_bg_r_g);
            tvOrderUnpay.setTextColor(getResources().getColor(
                    R.color.txt_grey6));
            // The finished tab is highlighted only when it is selected; otherwise it is drawn
            // unselected.
            if (orderState == ORDER_FINISHED) {
                llOrderFinished.setBackgroundResource(R.drawable.tab_bg_c_b);
                tvOrderFinished.setTextColor(getResources().getColor(
                        R.color.white));
            } else {

                llOrderFinished.setBackgroundResource(R.drawable.tab_bg_c_g);
                tvOrderFinished.setTextColor(getResources().getColor(
                        R.color.txt_grey6));
                if (orderState == ORDER_UNPAY) {
                    llOrderUnpay.setBackgroundResource(R.drawable.tab_bg_r_b);
                    tvOrderUnpay.setTextColor(getResources().getColor(
                            R.color.white));
                    // This is how the unpaid tab reloads after onResume, since getDatas(false)
                    // skips it there.
                    getDatas(true);
                }
            }
        } else { // 无欠单
            if (orderState == ORDER_FINISHED) {
                llOrderFinished.setBackgroundResource(R.drawable.tab_bg_r_b);
                tvOrderFinished.setTextColor(getResources().getColor(
                        R.color.white));
            } else {
                llOrderFinished.setBackgroundResource(R.drawable.tab_bg_r_g);
                tvOrderFinished.setTextColor(getResources().getColor(
                        R.color.txt_grey6));

                if (orderState == ORDER_UNPAY) {
                    // No unpaid records remain but the unpaid tab is still selected. The user is
                    // moved to the not-finished tab (-1), the selection UI is reset, and that
                    // tab's first page is loaded.
                    orderState = -1;
                    llOrderNotFinish.setBackgroundResource(R.drawable.tab_bg_l_b);
                    tvOrderNotFinish.setTextColor(getResources().getColor(
                            R.color.white));
                    ll_unpay_xlist.setVisibility(View.GONE);
                    ll_xlist.setVisibility(View.GONE);
                    rlyNoOrder.setVisibility(View.VISIBLE);
                    rlyOrderNoNet.setVisibility(View.GONE);
                    setBtnRightBtnVisible(8);
                    qianfeiBackInit();
                    getDatas(true);
                }
            }

            // Hidden only after the branch above, so the user is moved off the tab before it
            // disappears.
            llOrderUnpay.setVisibility(View.GONE);
        }
    }

    /**
     * 查询账单
     */
    private void queryList(int offset, int rows, final int status) {
        // Only the bill list is shown. The status argument is not read; the tab code comes from
        // the orderState field.
        ll_unpay_xlist.setVisibility(View.GONE);
        ll_xlist.setVisibility(View.VISIBLE);
        // offset 0 means a fresh first page (clear the list), and any other offset appends.
        // Example: onLoadMore after 13 shown rows and 2 hidden passes offset 15, giving TYPE_MORE.
        int queryType = TYPE_LOAD;
        if (offset == 0) {
            queryType = TYPE_LOAD;
        } else {
            queryType = TYPE_MORE;
        }
        final int queryType2 = queryType;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("offset", Integer.toString(offset));
        // The callers here pass 0, so PAGENUM (15) rows are requested each time.
        if (rows <= 0) {
            rows = PAGENUM;
        }
        params.put("rows", rows + "");
        // With showType 1 the query is for one plate and a fixed status of "1"; otherwise the
        // selected tab's code is sent.
        if (showType == 1) {
            params.put("plate", plate);
            params.put("orderStatus", "1");
        } else {
            params.put("orderStatus", Integer.toString(orderState));
        }
        // The first request reuses the dialog that initView already showed; later requests show it
        // themselves.
        if (firstInit) {
            firstInit = false;
        } else {
            cpd.show(getResources().getString(
                    R.string.xlistview_header_hint_loading));
        }
        NetUtil.request(this, NetUrl.getOrdersURL(), params,
                new NetUtil.NetListenerR() {

                    @Override
                    public void onResponse(ResultInfo ri) {
                        // Success branch: read totalNum, then use "billList" if present, otherwise
                        // treat the result as empty. A failed result clears the list and shows the
                        // no-network panel when nothing is left.
                        cpd.hide();
                        if (ri.isSuccess()) {
                            if (ri.getData().containsKey("totalNum")) {
                                totalNum = (int) ri.getData().get("totalNum");
                            }
                            if (ri.getData().containsKey("billList")) {
                                // The data map's billList is cast straight to List<AppBill>, so
                                // the server layer must have parsed it into AppBill objects.
                                List<AppBill> tempList = (List<AppBill>) ri
                                        .getData().get("billList");
                                // Drops a non-empty reply whose first bill does not belong to the
                                // selected tab: statuses 1 or 2 for tab -1, 3 for tab 3, 4 for tab
                                // 4. A reply for any other orderState, such as 5, is always
                                // dropped. This keeps a late reply for a tab the user has left
                                // from filling the current list.
                                if (tempList.size() > 0) {
                                    if ((orderState != ORDER_NOT_FINISH
                                            || tempList.get(0).getStatus() != 1 && tempList
                                            .get(0).getStatus() != 2)
                                            && (orderState != ORDER_FINISHED || tempList
                                            .get(0).getStatus() != 3)
                                            && (orderState != ORDER_CANCELED || tempList
                                            .get(0).getStatus() != 4)) {
                                        return;
                                    }
                                }
                                // First page only: clear the rows and the hidden count, and stamp
                                // the pull-to-refresh time.
                                if (queryType2 == TYPE_LOAD) {
                                    orderStateList.clear();
                                    hiddenNum = 0;
                                    Date currentTime = new Date();
                                    xListView.setRefreshTime(currentTime);
                                }
                                // Bills whose total is not above zero are counted in hiddenNum
                                // instead of shown. Example: 15 rows where 2 have a total of 0 add
                                // 13 rows and raise hiddenNum by 2.
                                int payNumZero = 0;
                                if (tempList.size() > 0) {
                                    for (int i = 0; i < tempList.size(); i++) {
                                        if (tempList
                                                .get(i)
                                                .getTotal()
                                                .compareTo(new BigDecimal(0)) > 0) {
                                            orderStateList.add(tempList.get(i));
                                        } else {
                                            payNumZero++;
                                        }
                                    }
                                }
                                hiddenNum += payNumZero;
                                orderAdapter.notifyDataSetChanged();
                                // Load-more is offered while rows received are fewer than the
                                // server's total. Example: totalNum 40 after one page gives 13 + 2
                                // = 15 < 40, so it is enabled; at 40 of 40 it is turned off.
                                // Pull-to-refresh stays on either way.
                                if ((orderStateList.size()
                                        + hiddenNum) < totalNum) {// 可以加载
                                    xListView.setPullLoadEnable(true);
                                    xListView.setPullRefreshEnable(true);
                                } else {
                                    xListView.setPullLoadEnable(false);
                                    xListView.setPullRefreshEnable(true);
                                }
                                if (orderStateList.size() > 0) {
                                    ll_xlist.setVisibility(View.VISIBLE);
                                    ll_unpay_xlist.setVisibility(View.GONE);
                                    rlyNoOrder.setVisibility(View.GONE);
                                    rlyOrderNoNet.setVisibility(View.GONE);
                                } else {// 没有订单
                                    ll_unpay_xlist.setVisibility(View.GONE);
                                    ll_xlist.setVisibility(View.GONE);
                                    rlyNoOrder.setVisibility(View.VISIBLE);
                                    rlyOrderNoNet.setVisibility(View.GONE);
                                }
                            } else {
                                // A successful reply without "billList" counts as no bills: the
                                // list is cleared, so the empty panel is always what is shown
                                // here.
                                orderStateList.clear();
                                orderAdapter.notifyDataSetChanged();
                                if (orderStateList.size() > 0) {
                                    ll_xlist.setVisibility(View.VISIBLE);
                                    ll_unpay_xlist.setVisibility(View.GONE);
                                    rlyNoOrder.setVisibility(View.GONE);
                                    rlyOrderNoNet.setVisibility(View.GONE);
                                } else {// 没有订单
                                    ll_xlist.setVisibility(View.GONE);
                                    ll_unpay_xlist.setVisibility(View.GONE);
                                    rlyNoOrder.setVisibility(View.VISIBLE);
                                    rlyOrderNoNet.setVisibility(View.GONE);
                                }

                                xListView.setPullLoadEnable(false);
                            }
                        } else {
                            // The list was just cleared, so the size check always takes the
                            // no-network branch and the toast branch is not reached.
                            orderStateList.clear();
                            orderAdapter.notifyDataSetChanged();
                            if (orderStateList.size() == 0) {
                                ll_xlist.setVisibility(View.GONE);
                                rlyNoOrder.setVisibility(View.GONE);
                                rlyOrderNoNet.setVisibility(View.VISIBLE);
                                ll_unpay_xlist.setVisibility(View.GONE);
                            } else {
                                showToast("数据请求失败!");
                            }

                        }
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                    }

                }, new NetUtil.NetListenerError() {

                    @Override
                    public void onErrorResponse(String msg) {
                        // Timeout or server error: the list is cleared, both refresh spinners are
                        // stopped, and the no-network panel is shown, which retries through
                        // onClick when tapped.
                        orderStateList.clear();
                        orderAdapter.notifyDataSetChanged();
                        cpd.hide();
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        ll_xlist.setVisibility(View.GONE);
                        rlyNoOrder.setVisibility(View.GONE);
                        rlyOrderNoNet.setVisibility(View.VISIBLE);
                        ll_unpay_xlist.setVisibility(View.GONE);
                        showToast("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {

                    @Override
                    public void netCheckER() {
                        // Network check failed before sending: same reset as the error path, but
                        // with no toast.
                        orderStateList.clear();
                        orderAdapter.notifyDataSetChanged();
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        ll_xlist.setVisibility(View.GONE);
                        rlyNoOrder.setVisibility(View.GONE);
                        rlyOrderNoNet.setVisibility(View.VISIBLE);
                        ll_unpay_xlist.setVisibility(View.GONE);
                        cpd.hide();
                    }
                });
    }

    /**
     * 查询欠单列表
     */
    private void queryUnpayList() {
        // Highlights the unpaid tab, switches to the unpaid list view and fetches every unpaid
        // record in one request, parsed into UnpayRecord through the TypeToken. There is no
        // paging: refresh and load-more both call this again.
        llOrderNotFinish.setBackgroundResource(R.drawable.tab_bg_l_g);
        llOrderFinished.setBackgroundResource(R.drawable.tab_bg_c_g);
        llOrderCanceled.setBackgroundResource(R.drawable.tab_bg_c_g);
        llOrderUnpay.setBackgroundResource(R.drawable.tab_bg_r_b);
        tvOrderNotFinish.setTextColor(getResources().getColor(R.color.txt_grey6));
        tvOrderFinished.setTextColor(getResources().getColor(R.color.txt_grey6));
        tvOrderCanceled.setTextColor(getResources().getColor(R.color.txt_grey6));
        tvOrderUnpay.setTextColor(getResources().getColor(R.color.white));
        ll_xlist.setVisibility(View.GONE);
        ll_unpay_xlist.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        cpd.show(getResources().getString(
                R.string.xlistview_header_hint_loading));
        // The extra argument 0 is passed to NetUtil.request as it stands; the delete request
        // passes 1 in the same place.
        NetUtil.request(OrderListActivity.this, 0, NetUrl.getUnpayList(), params,
                new TypeToken<List<UnpayRecord>>() {
                }.getType(), new NetUtil.NetListenerL() {

                    @Override
                    public <T> void onResponse(List<T> lst, String msg) {
                        cpd.hide();
                        // Old records are cleared only when there were some, so the refresh time
                        // is stamped only when reloading a list that was not empty.
                        if (orderUnpayLst != null && orderUnpayLst.size() > 0) {
                            orderUnpayLst.clear();
                            Date currentTime = new Date();
                            xlv_unpay.setRefreshTime(currentTime);
                        }
                        // A null list is treated as no unpaid records: the empty panel is shown
                        // and showTab rechecks hasUnpay, which may move the user off this tab
                        // through adjustView.
                        if (lst == null) {
                            ll_xlist.setVisibility(View.GONE);
                            ll_unpay_xlist.setVisibility(View.GONE);
                            orderUnpayAdapter.updateData(orderUnpayLst, 1);
                            rlyNoOrder.setVisibility(View.VISIBLE);
                            rlyOrderNoNet.setVisibility(View.GONE);
                            showTab();
                            return;
                        } else {
                            // The reply is used only if the unpaid tab is still selected, since
                            // the user may have switched tabs while it was loading.
                            if (orderState == ORDER_UNPAY) {
                                if (lst != null && lst.size() >= 1) {
                                    ll_xlist.setVisibility(View.GONE);
                                    // Records are added to the adapter's shared list, and the
                                    // right button (visibility 0) is shown. qianfeiBackInit then
                                    // clears any selection left from before so the adapter's check
                                    // states match the new rows.
                                    orderUnpayLst.addAll((List<UnpayRecord>) lst);
                                    ll_unpay_xlist.setVisibility(View.VISIBLE);
                                    setBtnRightBtnVisible(0);
                                    qianfeiBackInit();
                                    orderUnpayAdapter.updateData(orderUnpayLst, 1);
                                    rlyNoOrder.setVisibility(View.GONE);
                                    rlyOrderNoNet.setVisibility(View.GONE);
                                } else {
                                    ll_xlist.setVisibility(View.GONE);
                                    ll_unpay_xlist.setVisibility(View.GONE);
                                    orderUnpayAdapter.updateData(orderUnpayLst, 1);
                                    rlyNoOrder.setVisibility(View.VISIBLE);
                                    rlyOrderNoNet.setVisibility(View.GONE);
                                    setBtnRightBtnVisible(8);
                                    qianfeiBackInit();
                                    showTab();
                                }
                            } else {
                                // The reply came after the user left the unpaid tab. The unpaid
                                // list and the select button are hidden and the no-network panel
                                // is shown in their place.
                                ll_unpay_xlist.setVisibility(View.GONE);
                                orderUnpayAdapter.updateData(orderUnpayLst, 1);
                                rlyNoOrder.setVisibility(View.GONE);
                                rlyOrderNoNet.setVisibility(View.VISIBLE);
                                ll_xlist.setVisibility(View.GONE);
                                setBtnRightBtnVisible(8);
                                qianfeiBackInit();
                            }
                        }
                        xlv_unpay.stopRefresh();
                        xlv_unpay.stopLoadMore();
                    }
                }, new NetUtil.NetListenerError() {

                    @Override
                    public void onErrorResponse(String msg) {
                        // On failure the selection UI is reset and the right button is hidden, so
                        // no settlement can start from an out-of-date list.
                        cpd.hide();
                        xlv_unpay.stopRefresh();
                        xlv_unpay.stopLoadMore();
                        ll_unpay_xlist.setVisibility(View.GONE);
                        rlyNoOrder.setVisibility(View.GONE);
                        rlyOrderNoNet.setVisibility(View.VISIBLE);
                        ll_xlist.setVisibility(View.GONE);
                        setBtnRightBtnVisible(8);
                        qianfeiBackInit();
                        showToast("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {

                    @Override
                    public void netCheckER() {
                        // Network check failed: same reset as the error path, with no toast.
                        xlv_unpay.stopRefresh();
                        xlv_unpay.stopLoadMore();
                        ll_unpay_xlist.setVisibility(View.GONE);
                        rlyNoOrder.setVisibility(View.GONE);
                        rlyOrderNoNet.setVisibility(View.VISIBLE);
                        ll_xlist.setVisibility(View.GONE);
                        setBtnRightBtnVisible(8);
                        qianfeiBackInit();
                        cpd.hide();
                    }
                });
    }

    /**
     * Refresh reloads the first page. Load-more asks for the rows after those already received.
     */
    class LogXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            queryList(0, 0, orderState);
        }

        @Override
        public void onLoadMore() {
            // The next page starts at the number of rows already received, shown or hidden.
            queryList(orderStateList.size() + hiddenNum, 0, orderState);
        }
    }

    /**
     * The unpaid list has no paging, so refresh and load-more both reload the whole list.
     */
    class UnPayListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            queryUnpayList();
        }

        @Override
        public void onLoadMore() {
            queryUnpayList();
        }
    }

    /**
     * Reloads on bill changes announced by broadcast. A cancel-order broadcast reloads only if its
     * "result" extra is a successful ResultInfo, a bill-finish broadcast always reloads, and the
     * two message actions only recheck the unpaid tab through showTab.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_ORDER");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_UNPAY_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LULU_NORMAL_MSG");
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                // getDatas(true) reloads whichever tab is selected, including the unpaid one.
                if ("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_ORDER".equals(intent
                        .getAction())) {
                    ResultInfo ri = (ResultInfo) intent
                            .getSerializableExtra("result");
                    if (ri != null && ri.isSuccess()) {
                        getDatas(true);
                    }
                } else if ("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH"
                        .equals(intent.getAction())) {
                    getDatas(true);
                } else if ("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_UNPAY_MSG".equals(intent.getAction())
                        || "cn.com.pelrara.changzhoupark.BROADCAST_LULU_NORMAL_MSG".equals(intent.getAction())) {
                    showTab();
                }
            }
        };
        // Registered through the base activity's registerAppReceiver and removed in onDestroy with
        // unregisterReceiver.
        registerAppReceiver(receiver, filter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(receiver);
    }

    /**
     * The receiver is removed and requests under this class's simple name are cancelled before the
     * dialogs are dismissed; cpd is also set to null.
     */
    @Override
    protected void onDestroy() {
        unregisterReceivers();
        NetUtil.cancel(OrderListActivity.class.getSimpleName());
        if (notCancelPd != null) {
            notCancelPd.dismiss();
        }
        if (cpd != null) {
            cpd.dismiss();
            cpd = null;
        }
        TongAnimationDrawable.stopAnimation();
        super.onDestroy();
    }

    /**
     * MobclickAgent page and session tracking is kept paired with onResume.
     */
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Each resume refreshes the bill tabs and rechecks hasUnpay. For the unpaid tab,
     * getDatas(false) does nothing and showTab then reloads it through adjustView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDatas(false);
        showTab();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * The back control just finishes this activity.
     */
    @Override
    public void goBack(View v) {
        finish();
    }

    /**
     * Long-press callback from OrderAdapter; the bill comes from the view's R.string.secondparm
     * tag and the call returns early without one. Type 1 opens a detail screen chosen by bill type
     * (1, 9, 20, 8 or 10 go to OrderDetailActivity, 4 to MyParkSpaceOrderActivity with showType 1,
     * and 5, 6, 7, 12 or 13 to ParkingSpaceOrderDetailActivity). Any other bill type opens
     * nothing.
     */
    @Override
    public void onUserLongClick(View v, int longClickType) {
        if (v.getTag(R.string.secondparm) == null) {
            return;
        }
        if (longClickType == 1) {
            AppBill tempBO = (AppBill) v.getTag(R.string.secondparm);
            if (tempBO.getType() == 1 || tempBO.getType() == 9
                    || tempBO.getType() == 20) {
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("bill",
                        (AppBill) v.getTag(R.string.secondparm));
                startActivity(intent);
            } else if (tempBO.getType() == 4) {
                Intent intent = new Intent(this, MyParkSpaceOrderActivity.class);
                intent.putExtra("showType", 1);
                intent.putExtra("bill", (AppBill) v.getTag(R.string.secondparm));
                startActivity(intent);
            } else if (tempBO.getType() == 5 || tempBO.getType() == 6
                    || tempBO.getType() == 7 || tempBO.getType() == 12 || tempBO.getType() == 13) {
                Intent intent = new Intent(this, ParkingSpaceOrderDetailActivity.class);
                intent.putExtra("bill", (AppBill) v.getTag(R.string.secondparm));
                startActivity(intent);
            } else if (tempBO.getType() == 8 || tempBO.getType() == 10) {
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("bill", (AppBill) v.getTag(R.string.secondparm));
                startActivity(intent);
            }
        } else if (longClickType == 2) {
            // Type 2 offers deletion, and only for bills with status 3 or 4; deleteAppbill checks
            // the same statuses again.
            final AppBill tempBO = (AppBill) v.getTag(R.string.secondparm);
            if (tempBO != null
                    && (tempBO.getStatus() == 3 || tempBO.getStatus() == 4)) {
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setTitle("删除账单提醒")
                        .setMessage("是否确定删除此账单？")
                        .setPositiveButton(R.string.button_positive,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        deleteAppbill(tempBO);
                                    }
                                }
                        )
                        .setNegativeButton(R.string.button_negative, null)
                        .create().show();
            }
        }
    }

    /**
     * Handles retry panels, tab switches and the settle button. Each tab switch runs only when the
     * tab is not already selected, and it cancels pending requests so an old reply cannot land in
     * the new tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the empty panel and the no-network panel act as retry buttons for the selected
            // tab.
            case R.id.rlyNoOrder:
            case R.id.rlyOrderNoNet:
                if (orderState != ORDER_UNPAY) {
                    queryList(0, 0, orderState);
                } else {
                    queryUnpayList();
                }
                break;
            case R.id.ll_order_not_finish:
                // Switching to a bill tab cancels pending requests, clears the rows, loads page
                // one, turns load-more off and hides the settle bar. The other tabs' backgrounds
                // depend on hasUnpay because the unpaid tab may or may not be shown beside them.
                if (orderState != ORDER_NOT_FINISH) {
                    orderState = ORDER_NOT_FINISH;
                    llOrderNotFinish.setBackgroundResource(R.drawable.tab_bg_l_b);
                    llOrderFinished.setBackgroundResource(R.drawable.tab_bg_r_g);
                    tvOrderNotFinish.setTextColor(getResources().getColor(
                            R.color.white));
                    tvOrderFinished.setTextColor(getResources().getColor(
                            R.color.txt_grey6));
                    tvOrderCanceled.setTextColor(getResources().getColor(
                            R.color.txt_grey6));
                    if (hasUnpay) {// 有欠单
                        llOrderFinished
                                .setBackgroundResource(R.drawable.tab_bg_c_g);
                        llOrderCanceled
                                .setBackgroundResource(R.drawable.tab_bg_c_g);
                        llOrderUnpay
                                .setBackgroundResource(R.drawable.tab_bg_r_g);
                        tvOrderUnpay.setTextColor(getResources().getColor(
                                R.color.txt_grey6));
                    } else { // 无欠单
                        llOrderFinished
                                .setBackgroundResource(R.drawable.tab_bg_r_g);
                        llOrderCanceled
                                .setBackgroundResource(R.drawable.tab_bg_r_g);
                    }
                    NetUtil.cancel(OrderListActivity.class.getSimpleName());
                    orderStateList.clear();
                    orderAdapter.notifyDataSetChanged();
                    queryList(0, 0, orderState);
                    xListView.setPullLoadEnable(false);
                    setBtnRightBtnVisible(8);
                    ll_select_pay.setVisibility(View.GONE);
                }
                break;

            case R.id.ll_order_finished:
                if (orderState != ORDER_FINISHED) {
                    orderState = ORDER_FINISHED;
                    llOrderNotFinish
                            .setBackgroundResource(R.drawable.tab_bg_l_g);
                    llOrderFinished
                            .setBackgroundResource(R.drawable.tab_bg_c_b);
                    tvOrderNotFinish.setTextColor(getResources().getColor(
                            R.color.txt_grey6));
                    tvOrderFinished.setTextColor(getResources().getColor(
                            R.color.white));
                    tvOrderCanceled.setTextColor(getResources().getColor(
                            R.color.txt_grey6));
                    if (hasUnpay) {// 有欠单
                        llOrderFinished
                                .setBackgroundResource(R.drawable.tab_bg_c_b);
                        llOrderCanceled
                                .setBackgroundResource(R.drawable.tab_bg_c_g);
                        llOrderUnpay
                                .setBackgroundResource(R.drawable.tab_bg_r_g);
                        tvOrderUnpay.setTextColor(getResources().getColor(
                                R.color.txt_grey6));
                    } else { // 无欠单
                        llOrderFinished
                                .setBackgroundResource(R.drawable.tab_bg_r_b);
                        llOrderCanceled
                                .setBackgroundResource(R.drawable.tab_bg_r_g);
                    }
                    NetUtil.cancel(OrderListActivity.class.getSimpleName());
                    orderStateList.clear();
                    orderAdapter.notifyDataSetChanged();
                    xListView.setPullLoadEnable(false);
                    queryList(0, 0, orderState);
                    setBtnRightBtnVisible(8);
                    ll_select_pay.setVisibility(View.GONE);
                }

                break;

            case R.id.ll_order_canceled:
                if (orderState != ORDER_CANCELED) {
                    orderState = ORDER_CANCELED;
                    llOrderNotFinish
                            .setBackgroundResource(R.drawable.tab_bg_l_g);
                    llOrderFinished
                            .setBackgroundResource(R.drawable.tab_bg_c1_g);
                    tvOrderNotFinish.setTextColor(getResources().getColor(
                            R.color.txt_grey6));
                    tvOrderFinished.setTextColor(getResources().getColor(
                            R.color.txt_grey6));
                    tvOrderCanceled.setTextColor(getResources().getColor(
                            R.color.white));
                    if (hasUnpay) {// 有欠单
                        llOrderCanceled
                                .setBackgroundResource(R.drawable.tab_bg_c_b);
                        llOrderUnpay
                                .setBackgroundResource(R.drawable.tab_bg_r_g);
                        tvOrderUnpay.setTextColor(getResources().getColor(
                                R.color.txt_grey6));
                    } else { // 无欠单
                        llOrderCanceled
                                .setBackgroundResource(R.drawable.tab_bg_r_b);
                    }

                    NetUtil.cancel(OrderListActivity.class.getSimpleName());
                    orderStateList.clear();
                    orderAdapter.notifyDataSetChanged();
                    xListView.setPullLoadEnable(false);
                    queryList(0, 0, orderState);
                    setBtnRightBtnVisible(8);
                    ll_select_pay.setVisibility(View.GONE);
                }
                break;

            // Only orderState and the request are changed here; queryUnpayList restyles the tabs
            // itself.
            case R.id.ll_order_unpay:
                if (orderState != ORDER_UNPAY) {
                    orderState = ORDER_UNPAY;
                    NetUtil.cancel(OrderListActivity.class.getSimpleName());
                    queryUnpayList();
                }
                break;
            case R.id.tv_right_button:
                // The settle button needs at least one selected record; unpayLst is filled by
                // countRecordIdList on checkbox callbacks.
                if (unpayLst.size() < 1) {
                    showToast("您还没有选择");
                    return;
                }
                dealUnpay();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the selection from the adapter's checkResult array, where 1 marks a checked row at
     * the same index in orderUnpayLst, then updates the settle label, the total and the select-all
     * box. Example: checkResult [1,0,1] with should amounts 3.50 and 2.00 selects two records,
     * shows "结算(2)" and "5.50".
     */
    protected void countRecordIdList() {
        unpayLst.clear();
        unpayRecordIdList.clear();
        unpayTotal = new BigDecimal(BigInteger.ZERO);
        // Loops over the adapter's checkResult array and indexes orderUnpayLst by the same
        // position, so the two must have the same length.
        for (int i = 0; i < orderUnpayAdapter.checkResult.length; i++) {
            if (orderUnpayAdapter.checkResult[i] == 1) {
                unpayLst.add(orderUnpayLst.get(i));
                unpayRecordIdList.add(orderUnpayLst.get(i).getRecordID() + "");
                // The running total is summed through double values and wrapped in a new
                // BigDecimal on each step.
                unpayTotal = new BigDecimal(unpayTotal.doubleValue()
                        + orderUnpayLst.get(i).getShould().doubleValue());
            }
        }
        if (unpayLst.size() > 0) {
            tv_right_button.setText(String.format("结算(%d)", unpayLst.size()));
            tv_money.setText(String.format("%.2f", unpayTotal));
        } else {
            tv_right_button.setText("结算");
            tv_money.setText(String.format("%.2f", unpayTotal));
        }
        // Tag 1 marks the following uncheck as coming from code, so the checkbox listener does not
        // clear every row when only some are unticked.
        if (!orderUnpayAdapter.isAllSelected()) {
            cb_select.setTag(1);
        }
        // Select-all stays checked only while the adapter reports every row as selected.
        cb_select.setChecked(orderUnpayAdapter.isAllSelected());
    }

    // 欠费情况下回到初始态
    private void qianfeiBackInit() {
        // Returns the unpaid tab to plain-list mode: select label with mode 0, curState 0,
        // select-all unchecked, adapter checkboxes hidden and reset, settle bar hidden.
        setBtnRightText("选择", 0);
        curState = 0;
        cb_select.setChecked(false);
        orderUnpayAdapter.setShowCheck(false);
        orderUnpayAdapter.rollBackState();
        ll_select_pay.setVisibility(View.GONE);
    }

    /**
     * Callback from the unpaid adapter. Types 12 and 20 pay one record at once (12 reads it from
     * the view tag, 20 from the R.string.secondparm tag); types 10 and 11 recount the selection;
     * type 21 enters selection mode with the pressed row checked. Any other type does nothing.
     */
    @Override
    public void onUserClick(View v, int onClickType) {
        if (onClickType == 12) {
            if (v.getTag() == null) {
                return;
            }
            unpayLst.clear();
            UnpayRecord unpayBo = (UnpayRecord) v.getTag();
            unpayLst.add(unpayBo);
            Intent it = new Intent(this, OrderUnPayActivity.class);
            it.putExtra("unpayList", (Serializable) unpayLst);
            it.putExtra("unpayRecordIDs", unpayBo.getRecordID() + "");
            // The single record's amount becomes the total. setScale(2, 4) rounds half-up to two
            // decimals, so 3.456 is sent as "3.46".
            unpayTotal = unpayBo.getShould();
            it.putExtra("unpayTotal",
                    String.format("%s", unpayTotal.setScale(2, 4)));
            startActivity(it);
        } else if (onClickType == 10 || onClickType == 11) {  //欠单结算
            // Recomputed from the adapter's check states on every tick or untick, not changed step
            // by step.
            countRecordIdList();
        } else if (onClickType == 20) {// 结算单个
            // Same as type 12 except that the record is read from the R.string.secondparm tag.
            if (v.getTag(R.string.secondparm) == null) {
                return;
            }
            unpayLst.clear();
            UnpayRecord unpayBo = (UnpayRecord) v.getTag(R.string.secondparm);
            unpayLst.add(unpayBo);
            Intent it = new Intent(this, OrderUnPayActivity.class);
            it.putExtra("unpayList", (Serializable) unpayLst);
            it.putExtra("unpayRecordIDs", unpayBo.getRecordID() + "");
            unpayTotal = unpayBo.getShould();
            it.putExtra("unpayTotal",
                    String.format("%s", unpayTotal.setScale(2, 4)));
            startActivity(it);
        } else if (onClickType == 21) { // 进入多选状态
            // Type 21 takes the pressed row's index from the R.id.tag_third tag and returns
            // without it. The settle bar is set up only when not already in selection mode, so a
            // long press while selecting just adds that row.
            if (v.getTag(R.id.tag_third) == null) {
                return;
            }
            int index = (Integer) v.getTag(R.id.tag_third);
            if (curState == 0) {
                setBtnRightText("取消", 1);
                curState = 1;
                ll_select_pay.setVisibility(View.VISIBLE);
                if (orderUnpayAdapter.isCanShowSelectAll()) {
                    tv_desc.setVisibility(View.VISIBLE);
                    cb_select.setVisibility(View.VISIBLE);
                } else {
                    tv_desc.setVisibility(View.GONE);
                    cb_select.setVisibility(View.GONE);
                }
            }
            orderUnpayAdapter.setShowCheck(true);
            List<Integer> position = new ArrayList<Integer>();
            position.add(index);
            // Marks only the pressed row; the adapter is expected to report back through a type 10
            // or 11 callback to update the totals.
            orderUnpayAdapter.setCheckSelectedData(position);

        }
    }

    /**
     * 结算
     */
    private void dealUnpay() {
        // Opens the payment screen with the selected records, their IDs and the rounded total. It
        // relies on countRecordIdList having filled unpayLst, unpayRecordIdList and unpayTotal.
        Intent it = new Intent(this, OrderUnPayActivity.class);
        it.putExtra("unpayList", (Serializable) unpayLst);
        String unpayRecordIDs = "";
        // One ID is sent as it is, and several are each followed by a comma: ["7","9"] gives
        // "7,9," and an empty list gives "".
        if (unpayRecordIdList != null) {
            if (unpayRecordIdList.size() == 1) {
                unpayRecordIDs = unpayRecordIdList.get(0);
            } else {
                for (int i = 0; i < unpayRecordIdList.size(); i++) {
                    unpayRecordIDs += unpayRecordIdList.get(i) + ",";
                }
            }
        }
        it.putExtra("unpayRecordIDs", unpayRecordIDs);
        // Rounded half-up to two decimals, as in the single-record path.
        it.putExtra("unpayTotal",
                String.format("%s", unpayTotal.setScale(2, 4)));
        startActivity(it);
    }

    /**
     * Deletes a finished or canceled bill (status 3 or 4) on the server while the non-cancelable
     * dialog is shown; other bills are ignored.
     */
    private void deleteAppbill(AppBill bill) {
        if (bill != null && (bill.getStatus() == 3 || bill.getStatus() == 4)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userID", Integer.toString(UserConfig.getUserID()));
            params.put("isOffLineBill", bill.getIsOffLineBill() + "");
            params.put("appBillID", bill.getAppBillID() + "");
            notCancelPd.show("删除中");
            // The extra argument 1 is passed to NetUtil.request as it stands; it differs from the
            // 0 used for the unpaid list.
            NetUtil.request(this, 1, NetUrl.getDeleteBillUrl(), params,
                    new NetUtil.NetListenerR() {

                        @Override
                        public void onResponse(ResultInfo ri) {
                            notCancelPd.hide();
                            if (ri.isSuccess()) {
                                showToast("删除成功");
                            } else {
                                if (ri != null && ri.getMessage() != null
                                        && !ri.getMessage().isEmpty()) {
                                    showToast(ri.getMessage());
                                } else {
                                    showToast("删除失败");
                                }
                            }
                            // The first page of the selected tab is reloaded after success or
                            // failure, but not after a timeout or a failed network check.
                            queryList(0, 0, orderState);
                        }
                    }, new NetUtil.NetListenerError() {
                        @Override
                        public void onErrorResponse(String msg) {
                            // Timeout and failed network check give the same toast and leave the
                            // list as it is.
                            notCancelPd.hide();
                            showToast("连接超时，请稍后重试");
                        }
                    }, new OnNetCheckListener() {
                        public void netCheckER() {
                            notCancelPd.hide();
                            showToast("连接超时，请稍后重试");
                        }
                    });
        }
    }

}
