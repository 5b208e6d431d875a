/*
 * Shows the current user's request history as a pull-to-refresh list loaded through NetUtil from
 * the help-history URL. onCreate sets up the list, its listener and adapter in initView, then
 * reads showType from the intent in initData. onResume then loads the first page, so the list
 * reloads each time the screen comes back to the foreground. queryHelpList sends an offset, a page
 * size of 10, the user ID and showType. Each of its three callbacks makes one of three panels
 * visible and hides the other two: the list, the empty-state panel or the no-network panel.
 */
package cn.com.pelrara.mobilepark.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.RequestReply;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpHistoryActivity extends BaseActivity implements View.OnClickListener {


    private static String TAG = HelpHistoryActivity.class.getName();
    /**
     * Rows shown by the list. They are given to HelpListAdapter once in initView and then cleared
     * and refilled in place by queryHelpList, which calls notifyDataSetChanged after each change.
     */
    private List<RequestReply> listData = new ArrayList<RequestReply>();
    @BindView(R.id.ll_no_net)
    LinearLayout ll_no_net;
    @BindView(R.id.ll_no_help)
    LinearLayout ll_no_help;
    @BindView(R.id.xlv_help)
    XListView xlv_help;

    @BindView(R.id.tv_no_data_tip)
    TextView tv_no_data_tip;

    private HelpListAdapter adpter;
    private CustomProgressDialog pd;

    /**
     * Sent as requestType on every query. 0 selects the help tip text in initData and any other
     * value selects the complaint tip.
     */
    private int showType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_list_activity);
        ButterKnife.bind(this);
        initView();
        // initData has to run before onResume's first query so that requestType carries the
        // intent's showType and not the default 0.
        initData();
    }

    private void initData() {
        // Falls back to 0 when the launching intent has no showType extra.
        showType = getIntent().getIntExtra("showType", 0);
        if (showType == 0) {
            tv_no_data_tip.setText("您目前还没有求助哦");
        } else {
            tv_no_data_tip.setText("您目前还没有投诉哦");
        }
    }


    private void initView() {
        initGoBack();
        setPageTitle("历史记录");
        ll_no_net.setVisibility(View.GONE);

        xlv_help.setVisibility(View.VISIBLE);

        ll_no_net.setOnClickListener(this);
        // Load-more is off here and is switched off again after every response in onResponse, so
        // onLoadMore normally never fires.
        xlv_help.setPullLoadEnable(false);
        xlv_help.setRefreshTime("从未");
        xlv_help.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                queryHelpList(0, 0);
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of rows already held, for example 10 after one full
                // page, so that page would be appended after them.
                queryHelpList(0, listData.size());
            }
        });


        pd = new CustomProgressDialog(this);
        adpter = new HelpListAdapter(this, listData);

        xlv_help.setDivider(null);
        xlv_help.setAdapter(adpter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume after onCreate, so every return to the screen reloads
        // from offset 0.
        queryHelpList(0, 0);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    //以下按钮事件
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_no_net) {
            // Tapping the no-network panel retries from the first page.
            queryHelpList(0, 0);
        }
    }

    /**
     * 获取求助列表数据，类型取自 showType
     *
     * @param type   未使用
     * @param offset 起始偏移
     */
    private void queryHelpList(final int type, final int offset) {
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("offset", offset + "");
        // Page size of 10 rows per request.
        requestData.put("rows", 10 + "");
        requestData.put("userID", UserConfig.getUserID() + "");
        requestData.put("requestType", showType + "");

        NetUtil.request(this, NetUrl.getHelpHistoryUrl(), requestData, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo result) {
                pd.hide();
                if (null != result && result.isSuccess()) {
                    // A successful reply with no data map, or with no requestList key, is shown as
                    // an empty history.
                    if (null == result.getData() || !result.getData().containsKey("requestList")) {
                        ll_no_help.setVisibility(View.VISIBLE);
                        xlv_help.setVisibility(View.GONE);
                        ll_no_net.setVisibility(View.GONE);


                    } else {
                        // Unchecked cast: the data map is assumed to hold a List of RequestReply
                        // under requestList.
                        List<RequestReply> list = (List<RequestReply>) result.getData().get("requestList");
                        if (offset == 0) {//下拉刷新
                            // Without this clear, a refresh would append the same rows again after
                            // the old ones.
                            listData.clear();
                        }
                        listData.addAll(list);

                        // An empty reply at offset 0 leaves listData empty and shows the empty
                        // panel. At a later offset the earlier rows would keep the list visible.
                        if (listData.size() < 1) {
                            ll_no_help.setVisibility(View.VISIBLE);
                            xlv_help.setVisibility(View.GONE);
                            ll_no_net.setVisibility(View.GONE);

                        } else {
                            ll_no_help.setVisibility(View.GONE);
                            xlv_help.setVisibility(View.VISIBLE);
                            ll_no_net.setVisibility(View.GONE);

                        }
                        adpter.notifyDataSetChanged();
                    }
                } else {
                    // A null result counts as a network failure, while a non-null unsuccessful
                    // result shows the empty panel.
                    if (null == result) {
                        ll_no_net.setVisibility(View.VISIBLE);
                        xlv_help.setVisibility(View.GONE);
                        ll_no_help.setVisibility(View.GONE);


                    } else {
                        ll_no_help.setVisibility(View.VISIBLE);
                        xlv_help.setVisibility(View.GONE);
                        ll_no_net.setVisibility(View.GONE);

                    }


                }
                // The refresh and load-more indicators are stopped on every onResponse path,
                // whichever gesture started the query.
                xlv_help.stopLoadMore();
                xlv_help.stopRefresh();
                xlv_help.setPullLoadEnable(false);

            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String msg) {
                // Request errors and a failed network check both switch to the no-network panel,
                // whose click handler retries.
                pd.hide();
                xlv_help.setVisibility(View.GONE);
                ll_no_help.setVisibility(View.GONE);
                ll_no_net.setVisibility(View.VISIBLE);
            }
        }, new OnNetCheckListener() {

            @Override
            public void netCheckER() {
                pd.hide();
                xlv_help.setVisibility(View.GONE);
                ll_no_help.setVisibility(View.GONE);
                ll_no_net.setVisibility(View.VISIBLE);
            }
        });
    }
}
