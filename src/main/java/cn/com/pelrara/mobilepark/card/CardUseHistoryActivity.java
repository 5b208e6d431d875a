/*
 * Shows the server-side usage history of one member card as a paged list. onCreate binds the views
 * and reads the card ID, then loads the first page. Pull-to-refresh, load-more and a tap on the
 * no-network panel all go through queryCardLogList, which replaces the list at offset 0 and
 * appends at any other offset. cardUseRecordList is the same list object the adapter reads, so it
 * is changed in place and then notifyDataSetChanged is called. Each response decides which of
 * three panels is visible (the list, the no-card panel or the no-network panel) and whether
 * load-more stays enabled.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppMemberCardUseRecord;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 会员卡使用记录界面
 * <ul>
 * <li>发送查询卡使用记录请求</li>
 * <li>展示会员卡使用记录</li>
 * <li>实现上拉刷新</li>
 * </ul>
 */
public class CardUseHistoryActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CardUseHistoryActivity.class.getSimpleName();
    /**
     * TYPE_LOAD marks a request at offset 0, whose result replaces the list; TYPE_MORE marks a
     * later page, which is appended after the records already held.
     */
    public static final int TYPE_LOAD = 1;
    public static final int TYPE_MORE = 2;
    /**
     * Page size sent as rows when the caller passes rows of 0 or less; a page shorter than this
     * turns load-more off.
     */
    public static final int PAGENUM = 15;
    @BindView(R.id.ll_no_net)
    LinearLayout llNoNet;
    @BindView(R.id.ll_no_card)
    LinearLayout llNoCard;
    @BindView(R.id.xlv_card_use_history)
    XListView xlvCardUseHistory;
    private CardUseHistoryAdapter cardUseRecordAdapter;
    /**
     * -1 means no "appMemberCardID" extra was found; while it stays negative queryCardLogList
     * returns without sending a request, so the screen keeps its initial layout.
     */
    private int memberCardID = -1;
    /**
     * The adapter gets this same instance in initView, so the list is only changed through clear
     * and addAll; a new list assigned here would not reach the adapter.
     */
    private List<AppMemberCardUseRecord> cardUseRecordList = new ArrayList<>();
    private BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_use_history_activity);
        ButterKnife.bind(this);
        initView();
        initData();
        registerReceivers();
    }

    private void initView() {
        setPageTitle(getResources().getString(R.string.title_Card_USE_HISTORY));
        initGoBack();
        llNoNet.setOnClickListener(this);
        cardUseRecordAdapter = new CardUseHistoryAdapter(this, cardUseRecordList);
        // Load-more stays off until a response brings a full page.
        xlvCardUseHistory.setPullLoadEnable(false);
        xlvCardUseHistory.setAdapter(cardUseRecordAdapter);
        xlvCardUseHistory.setXListViewListener(new CardXListViewListener());
        xlvCardUseHistory.setRefreshTime("从未");
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("appMemberCardID")) {
            memberCardID = bundle.getInt("appMemberCardID");
        }
        // Offset 0 and rows 0 ask for the first page of PAGENUM records, loaded as TYPE_LOAD.
        queryCardLogList(0, 0);
    }

    class CardXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            queryCardLogList(0, 0);
        }

        @Override
        public void onLoadMore() {
            // The next offset is the number of records already held; after two full pages of 15
            // the request asks for offset 30.
            queryCardLogList(cardUseRecordList.size(), 0);
        }
    }

    /**
     * Both callbacks finish by stopping the refresh and load-more indicators, so the list leaves
     * its loading state on success, on a failed result and on a network error.
     */
    private void queryCardLogList(final int offset, final int rows) {
        if (memberCardID < 0) {
            return;
        }
        final int queryType = offset == 0 ? TYPE_LOAD : TYPE_MORE;
        Map<String, String> param = new HashMap<>();
        param.put("userID", Integer.toString(UserConfig.getUserID()));
        param.put("offset", Integer.toString(offset));
        // rows 0 sends "15" and rows 20 sends "20".
        param.put("rows", rows <= 0 ? Integer.toString(PAGENUM) : rows + "");
        param.put("appMemberCardID", memberCardID + "");
        NetUtil.request(this, NetUrl.getCardExchangeLogURL(), param, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo response) {
                if (response != null && response.isSuccess()) {
                    // A successful response without "cardLogList" keeps the current records and
                    // panels as they are and only turns load-more off.
                    if (response.getData().containsKey("cardLogList")) {
                        List<AppMemberCardUseRecord> p = (List<AppMemberCardUseRecord>) response.getData().get("cardLogList");
                        if (queryType == TYPE_LOAD) {
                            // The list is cleared only for a first-page load, so a refresh does
                            // not duplicate records and load-more keeps the earlier pages.
                            cardUseRecordList.clear();
                            Date curDate = new Date(System.currentTimeMillis());
                            xlvCardUseHistory.setRefreshTime(curDate);
                        }
                        if (p.size() > 0) {
                            cardUseRecordList.addAll(p);
                        }
                        if (cardUseRecordList != null && cardUseRecordList.size() > 0) {
                            xlvCardUseHistory.setVisibility(View.VISIBLE);
                            llNoCard.setVisibility(View.GONE);
                            llNoNet.setVisibility(View.GONE);
                        } else {
                            xlvCardUseHistory.setVisibility(View.GONE);
                            llNoCard.setVisibility(View.VISIBLE);
                            llNoNet.setVisibility(View.GONE);
                        }
                        cardUseRecordAdapter.notifyDataSetChanged();
                        // A short page, such as 7 of 15, means no more records. A full page of 15
                        // turns load-more on even if it was the last page; the next request then
                        // returns fewer and turns it off.
                        if (p.size() < PAGENUM) {
                            xlvCardUseHistory.setPullLoadEnable(false);
                        } else {
                            xlvCardUseHistory.setPullLoadEnable(true);
                        }
                    } else {
                        // 没有数据不能上拉刷新
                        xlvCardUseHistory.setPullLoadEnable(false);
                    }
                } else {
                    // When records are already on screen they stay visible and only a toast
                    // appears. The no-network panel replaces the list only when there is nothing
                    // to show.
                    if (cardUseRecordList == null || cardUseRecordList.size() == 0) {
                        xlvCardUseHistory.setVisibility(View.GONE);
                        llNoCard.setVisibility(View.GONE);
                        llNoNet.setVisibility(View.VISIBLE);
                    } else {
                        showToast("数据请求失败!");
                    }
                }
                xlvCardUseHistory.stopRefresh();
                xlvCardUseHistory.stopLoadMore();
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String message) {
                if (cardUseRecordList == null || cardUseRecordList.size() == 0) {
                    xlvCardUseHistory.setVisibility(View.GONE);
                    llNoCard.setVisibility(View.GONE);
                    llNoNet.setVisibility(View.VISIBLE);
                }
                showToast("连接超时，请稍后重试");
                xlvCardUseHistory.stopRefresh();
                xlvCardUseHistory.stopLoadMore();
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {

            }
        });

    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
            }
        };
        registerAppReceiver(receiver, filter);
    }

    private void unregisterReceivers() {
        // Pairs with the registration made in onCreate; onDestroy calls this before
        // super.onDestroy().
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Page tracking ends here and restarts in onResume, so every visible period is counted
        // once.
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
    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The no-network panel also works as a retry button and reloads from the first page.
        if (v.getId() == R.id.ll_no_net) {
            queryCardLogList(0, 0);
        }
    }
}
