/*
 * Loads a paged list of balance changes for the parking space passed in the intent and shows them
 * in an XListView. onCreate binds the views, initView attaches an adapter to the shared
 * changeList, and initData reads the parking space and requests the first page. getChangeList
 * sends offset and row count; its callback either replaces the list (offset 0) or appends to it,
 * then picks one of three states: list shown, empty panel or no-network panel. Pull-to-refresh and
 * pull-to-load-more stay enabled only while the last page came back full, and
 * ChangeXListViewListener turns those gestures into getChangeList calls.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkingSpace;
import cn.com.pelrara.mobilepark.bo.BalanceChangeBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.person.ChangeDetailActivity;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  收支列表
 */
public class ChangeListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ChangeListActivity.class.getSimpleName();
    /**
     * Default rows per request, and also the full-page threshold: a reply with fewer than 15 rows
     * means there is nothing more to load.
     */
    private static final int PAGENUM = 15;

    @BindView(R.id.ll_no_net)
    LinearLayout llNoNet;
    @BindView(R.id.ll_no_change)
    LinearLayout llNoChange;
    @BindView(R.id.v_line)
    View vLine;

    @BindView(R.id.xlv_balance)
    XListView xlvBalance;
    private IncomeAdapter changeAdapter;
    /**
     * The adapter is built over this same list and it is changed in place, so notifyDataSetChanged
     * shows new rows. Load-more also uses its size as the next offset.
     */
    private List<BalanceChangeBO> changeList = new ArrayList<>();

    private static final int TYPE_LOAD = 1;
    private static final int TYPE_MORE = 2;
    private static final int TYPE_ALL = 2;
    /**
     * Set in initData; getChangeList reads its IDs, so no request may be sent while it is null.
     */
    private AppParkingSpace parkingSpace = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_list);
        ButterKnife.bind(this);
        initView();
        initData();
    }


    private void initView() {
        setPageTitle(getResources().getString(R.string.title_change));
        initGoBack();
        // Both pull gestures stay off until a full first page has arrived.
        xlvBalance.setPullLoadEnable(false);
        xlvBalance.setPullRefreshEnable(false);
        changeAdapter = new IncomeAdapter(this, changeList);
        xlvBalance.setAdapter(changeAdapter);
        xlvBalance.setXListViewListener(new ChangeXListViewListener());
        xlvBalance.setRefreshTime("从未");
        xlvBalance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows whose view carries nothing under the secondparm tag open no detail screen.
                if(view.getTag(R.string.secondparm)==null)return;
                Intent intent = new Intent(ChangeListActivity.this,ChangeDetailActivity.class);
                intent.putExtra("changeDetail", (BalanceChangeBO) view.getTag(R.string.secondparm));
                startActivity(intent);
            }
        });
    }

    private void initData() {
        parkingSpace = (AppParkingSpace) getIntent().getSerializableExtra("parkingSpace");
        // With no parking space in the intent nothing is requested, and the panels keep their
        // layout defaults.
        if(parkingSpace==null)return;
        getChangeList(0,0);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_no_net://重新联网
                // Retrying from the no-network panel reloads from the first page.
                getChangeList(0,0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 支持分页获取收支列表。
     * @param offset 分页偏移量 0为第一页.
     */
    private void getChangeList(final int offset, final int pageNum) {
        // Offset 0 means replace, anything else means append. For example, with 30 rows held,
        // load-more sends offset 30 and the rows are appended.
        final int queryType = offset == 0 ? TYPE_LOAD : TYPE_MORE;
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("offset", Integer.toString(offset));
        // A pageNum of 0 or less falls back to PAGENUM. Every call in this class passes 0, so rows
        // is always 15.
        params.put("rows", pageNum<=0?(Integer.toString(PAGENUM)):(""+pageNum));
        params.put("parkID",""+parkingSpace.getParkID());
        params.put("parkingSpaceID",""+parkingSpace.getParkingSpaceID());
        NetUtil.request(this, NetUrl.getChangList(), params,
                new NetUtil.NetListenerR() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(ResultInfo result) {
                        // A failure while nothing is listed swaps to the no-network panel. If rows
                        // are already shown, they are kept and only a toast appears.
                        if (result == null || !result.isSuccess()) {
                            if (changeList.size() == 0) {
                                xlvBalance.setVisibility(View.GONE);
                                vLine.setVisibility(View.GONE);
                                llNoChange.setVisibility(View.GONE);
                                llNoNet.setVisibility(View.VISIBLE);
                            } else {
                                showToast("网络请求失败!");
                            }
                        } else {
                            if (result.getData().containsKey("changeList")) {
                                List<BalanceChangeBO> list = (List<BalanceChangeBO>) result.getData().get("changeList");
                                // Only a first-page load clears the list and stamps the refresh
                                // time, so a refresh replaces old rows instead of duplicating
                                // them.
                                if (queryType == TYPE_LOAD) {
                                    changeList.clear();
                                    Date nowDate = new Date();
                                    xlvBalance.setRefreshTime(nowDate);
                                }
                                if (list.size() > 0) {
                                    changeList.addAll(list);
                                }

                                // The panel choice uses the accumulated list, not just this page,
                                // so an empty later page still leaves the list visible.
                                if (changeList.size() > 0) {
                                    xlvBalance.setVisibility(View.VISIBLE);
                                    vLine.setVisibility(View.VISIBLE);
                                    llNoChange.setVisibility(View.GONE);
                                    llNoNet.setVisibility(View.GONE);
                                } else {
                                    vLine.setVisibility(View.GONE);
                                    xlvBalance.setVisibility(View.GONE);
                                    llNoChange.setVisibility(View.VISIBLE);
                                    llNoNet.setVisibility(View.GONE);
                                }
                                changeAdapter.notifyDataSetChanged();
                                // For example, 15 rows returned enables both gestures; 7 rows
                                // disables both, including pull-to-refresh.
                                if (list.size() < PAGENUM) {
                                    xlvBalance.setPullLoadEnable(false);
                                    xlvBalance.setPullRefreshEnable(false);
                                } else {
                                    xlvBalance.setPullLoadEnable(true);
                                    xlvBalance.setPullRefreshEnable(true);
                                }
                            } else {
                                // A successful reply without a changeList entry leaves the rows
                                // untouched but stops further paging.
                                xlvBalance.setPullLoadEnable(false);
                                xlvBalance.setPullRefreshEnable(false);
                            }
                        }
                        // Both indicators are stopped on every success path, whichever gesture
                        // started the request.
                        xlvBalance.stopRefresh();
                        xlvBalance.stopLoadMore();
                    }
                },
                new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String error) {
                        // Errors always toast; the panel only switches when nothing has been
                        // loaded yet.
                        if (changeList.size() == 0) {
                            xlvBalance.setVisibility(View.GONE);
                            vLine.setVisibility(View.GONE);
                            llNoChange.setVisibility(View.GONE);
                            llNoNet.setVisibility(View.VISIBLE);
                        }
                        showToast("连接超时，请稍后重试");
                        xlvBalance.stopRefresh();
                        xlvBalance.stopLoadMore();
                    }
                },
                new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {

                    }
                });
    }

    class ChangeXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            getChangeList(0,0);
        }

        @Override
        public void onLoadMore() {
            // The offset equals the number of rows already held, so the next page follows the last
            // shown row.
            getChangeList(changeList.size(),0);
        }
    }
}
