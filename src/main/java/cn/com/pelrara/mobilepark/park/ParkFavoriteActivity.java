/*
 * Shows the user's favorite parks in a pull-to-refresh list and puts parks that have a stored
 * type-2 message ahead of the others. Tapping a row fetches that park's details and opens
 * ParkDetailInforActivity. onCreate binds the views, builds hsParkID from the shared-preference
 * message index and registers a broadcast receiver. onResume asks the list to refresh, and the
 * list listener loads pages through queryList; PageListNetListenerR then fills parkFavoriteList,
 * which the adapter reads. Network failures switch to a no-network panel, and tapping that panel
 * requests the first page again.
 */
package cn.com.pelrara.mobilepark.park;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.ServiceItemIndex;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.home.MapActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.TongAnimationDrawable;
import cn.com.pelrara.util.view.XListView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ParkFavoriteActivity extends BaseActivity implements View.OnClickListener {
    private static final String HASHMAP_KEY_PARKID = "HASHMAP_KEY_PARKID";
    private static final String TAG = ParkFavoriteActivity.class.getSimpleName();
    /**
     * Page-loading dialog shown once in initView; each list callback (response, error, net-check)
     * hides it.
     */
    private CustomProgressDialog cpd;
    @BindView(R.id.btn_go_map)
    Button btnGoMap;
    @BindView(R.id.xv_park_favorite)
    XListView xvParkFavorite;
    @BindView(R.id.ll_no_favorite)
    LinearLayout llNoFavorite;
    @BindView(R.id.ll_favorite_no_net)
    LinearLayout llFavoriteNoNet;
    @BindView(R.id.ll_page_loading)
    LinearLayout ll_page_loading;
    @BindView(R.id.iv_page_loading)
    ImageView iv_page_loading;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    private BroadcastReceiver receiver = null;
    /**
     * Backing list shared with parkAdapter; a first-page response clears it and a load-more
     * response appends to it, and the adapter sees changes only after notifyDataSetChanged.
     */
    private List<Park> parkFavoriteList = new ArrayList<Park>();
    /**
     * hasMsgList and notHasMsgList are scratch lists, cleared on every list response and used only
     * to split the returned page.
     */
    private List<Park> hasMsgList = new ArrayList<Park>();
    private List<Park> notHasMsgList = new ArrayList<Park>();

    private NewParkAdapter parkAdapter;
    /**
     * Non-cancelable dialog for detail requests; all three detail callbacks hide it.
     */
    private CustomProgressDialog pd;
    /**
     * Park IDs taken from stored type-2 messages; filled once in onCreate, so it does not change
     * while this activity lives.
     */
    private HashSet<Integer> hsParkID = new HashSet<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.park_favorite_a);
        ButterKnife.bind(this);
        initView();
        initData();
        registerReceivers();
        PushAgent mPushAgent = PushAgent
                .getInstance(this);
        mPushAgent.onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads the first page.
        xvParkFavorite.startRefresh();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Analytics page end is recorded before super.onPause.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    // Collects the IDs of parks that have a stored message of type 2, so they can be listed first
    private void initData() {
        List<ServiceItemIndex> listSII = new ArrayList<ServiceItemIndex>();
        // The entry count is stored as a string, and "0" (also the fallback for parseInt) means
        // the loop below never runs.
        String spSIISize = SharedPrefTool.getValue("SP_SERVICE_INFO_INDEX", "KEY_SERVICE_INFO_INDEX_NUM", "0");
        int size = TypeConvert.parseInt(spSIISize, 0);

        // Entries are read by index, so a count of 3 reads KEY_SERVICE_INFO_INDEX_CONTENT_0, _1
        // and _2.
        for (int i = 0; i < size; i++) {
            try {
                String key = "KEY_SERVICE_INFO_INDEX_CONTENT_" + i;
                ServiceItemIndex serviceItemIndex = SharedPrefTool.getMsgIndexValue(
                        "SP_SERVICE_INFO_INDEX", key);
                if (serviceItemIndex != null && serviceItemIndex.getLatestMsg() != null
                        && serviceItemIndex.getLatestMsg().getMsgType() == 2) {
                    listSII.add(serviceItemIndex);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // One failing entry stops the scan; entries already collected are kept, and later
                // entries are skipped.
                break;
            }

        }

        if (listSII.size() > 1) {
            Collections.sort(listSII, new SortByTimeDesc());
        }
        for (int i = 0; i < listSII.size(); i++) {
            // extendValue1 of each latest message is the value later matched against
            // Park.getParkID in the list response.
            hsParkID.add(Integer.valueOf(listSII.get(i).getLatestMsg().getExtendValue1()));
        }
    }

    private void initView() {
        cpd = new CustomProgressDialog(this);
        pd = new CustomProgressDialog(this);
        pd.setCancelable(false);
        btnGoMap.setOnClickListener(this);
        llFavoriteNoNet.setOnClickListener(this);

        // Load-more stays off until a response returns a full page of PAGENUM items.
        xvParkFavorite.setPullLoadEnable(false);
        parkAdapter = new NewParkAdapter(this, parkFavoriteList);
        xvParkFavorite.setAdapter(parkAdapter);
        xvParkFavorite.setXListViewListener(new LogXListViewListener());
        xvParkFavorite.setRefreshTime("从未");
        xvParkFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a Park tag are ignored. dataType 0 looks up by numeric parkID and
                // dataType 1 by UID; any other dataType does nothing.
                if (view.getTag(R.string.secondparm) == null) return;
                if (((Park) view.getTag(R.string.secondparm)).getDataType() == 0) {
                    Park park = (Park) view.getTag(R.string.secondparm);
                    requestDetail(park.getParkID());
                } else if (((Park) view.getTag(R.string.secondparm)).getDataType() == 1) {
                    Park park = (Park) view.getTag(R.string.secondparm);
                    requestDetail(park.getUid());
                }


            }
        });
        setPageTitle("常用车场");
        initGoBack();
        cpd.show(getResources().getString(R.string.xlistview_header_hint_loading));
        ll_page_loading.setVisibility(View.GONE);
    }

    public static final int TYPE_CHOOSE = 1;
    public static final int TYPE_LOAD = 1;
    public static final int TYPE_MORE = 2;
    /**
     * PAGENUM is both the default page size and the threshold for turning load-more on.
     */
    public static final int PAGENUM = 15;

    /**
     * An offset of 0 means a first-page load that replaces the list; any other offset appends. The
     * type is stored in the response listener so the callback knows which case it is handling.
     */
    private void queryList(int offset, int rows) {
        int queryType;
        if (offset == 0) {
            queryType = TYPE_LOAD;
        } else {
            queryType = TYPE_MORE;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("offset", Integer.toString(offset));
        // A rows value of 0 or less falls back to PAGENUM; for example, onLoadMore with 20 parks
        // shown sends offset=20 and rows=15.
        rows = (rows > 0 ? rows : PAGENUM);
        params.put("rows", rows + "");
        NetUtil.request(ParkFavoriteActivity.this,
                NetUrl.getFavoriteParksURL(),
                params,
                new PageListNetListenerR(queryType),
                new PageListNetListenerE(),
                new PageListNetCheckER());
    }

    /**
     * On a timeout, the list and the empty panel are hidden and the no-network panel is shown,
     * even when parks were already loaded.
     */
    class PageListNetListenerE implements NetUtil.NetListenerError {
        @Override
        public void onErrorResponse(String requestURL) {
            ll_content.setVisibility(View.VISIBLE);
            ll_page_loading.setVisibility(View.GONE);
            TongAnimationDrawable.stopAnimation();
            cpd.hide();
            xvParkFavorite.stopRefresh();
            xvParkFavorite.stopLoadMore();
            xvParkFavorite.setVisibility(View.GONE);
            llNoFavorite.setVisibility(View.GONE);
            llFavoriteNoNet.setVisibility(View.VISIBLE);
            showToast("连接超时，请稍后重试");
        }
    }

    /**
     * Same screen state as a timeout, but without a toast.
     */
    class PageListNetCheckER implements OnNetCheckListener {
        @Override
        public void netCheckER() {
            ll_content.setVisibility(View.VISIBLE);
            ll_page_loading.setVisibility(View.GONE);
            TongAnimationDrawable.stopAnimation();
            cpd.hide();
            xvParkFavorite.stopRefresh();
            xvParkFavorite.stopLoadMore();
            xvParkFavorite.setVisibility(View.GONE);
            llNoFavorite.setVisibility(View.GONE);
            llFavoriteNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles list responses. Every path ends by stopping both refresh and load-more on the list.
     */
    class PageListNetListenerR implements NetUtil.NetListenerR {
        private int queryType;

        public PageListNetListenerR(int queryType) {
            this.queryType = queryType;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(ResultInfo result) {
            ll_content.setVisibility(View.VISIBLE);
            ll_page_loading.setVisibility(View.GONE);
            TongAnimationDrawable.stopAnimation();
            cpd.hide();
            if (result != null && result.isSuccess()) {
                if (result.getData().containsKey("list")) {
                    List<Park> list = (List<Park>) result.getData().get("list");
                    // Only a first-page load clears the accumulated list and stamps the refresh
                    // time.
                    if (queryType == TYPE_LOAD) {
                        parkFavoriteList.clear();
                        Date date = new Date();
                        xvParkFavorite.setRefreshTime(date);
                    }
                    hasMsgList.clear();
                    notHasMsgList.clear();
                    // Each group keeps server order, so a page [A, B, C] with only B in hsParkID
                    // is appended as B, A, C. Ordering is per page, so on load-more a flagged park
                    // from page 2 still comes after the earlier pages.
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (hsParkID.contains(list.get(i).getParkID())) {
                                hasMsgList.add(list.get(i));
                            } else {
                                notHasMsgList.add(list.get(i));
                            }
                        }
                        parkFavoriteList.addAll(hasMsgList);
                        parkFavoriteList.addAll(notHasMsgList);
                    }
                    // Visibility depends on the whole accumulated list, not just this page.
                    if (parkFavoriteList.size() > 0) {
                        xvParkFavorite.setVisibility(View.VISIBLE);
                        llNoFavorite.setVisibility(View.GONE);
                        llFavoriteNoNet.setVisibility(View.GONE);
                    } else {
                        xvParkFavorite.setVisibility(View.GONE);
                        llNoFavorite.setVisibility(View.VISIBLE);
                        llFavoriteNoNet.setVisibility(View.GONE);
                    }
                    parkAdapter.notifyDataSetChanged();
                    // A short page is taken as the last one. A page of exactly 15 turns load-more
                    // on, and an empty next page turns it off again.
                    if (list.size() < PAGENUM) {
                        xvParkFavorite.setPullLoadEnable(false);
                    } else {
                        xvParkFavorite.setPullLoadEnable(true);
                    }
                } else {
                    // A success without a "list" key only disables load-more and leaves the rows
                    // and panels as they were.
                    xvParkFavorite.setPullLoadEnable(false);
                }
            } else {
                // On failure, an empty screen switches to the no-network panel; otherwise the old
                // rows stay and a toast is shown.
                if (parkFavoriteList.size() == 0) {
                    xvParkFavorite.setVisibility(View.GONE);
                    llNoFavorite.setVisibility(View.GONE);
                    llFavoriteNoNet.setVisibility(View.VISIBLE);
                } else {
                    showToast("网络请求失败!");
                }
            }
            xvParkFavorite.stopRefresh();
            xvParkFavorite.stopLoadMore();
        }
    }

    class LogXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            queryList(0, 0);
        }

        @Override
        public void onLoadMore() {
            // The next offset is the number of parks already held, so the following page starts
            // after them.
            queryList(parkFavoriteList.size(), 0);
        }
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_FAVORITE_PARK");
        // A successful "result" extra reloads the first page, and a missing or failed result shows
        // the cancel-favorite failure toast.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                if (intent.getAction().equals(
                        "cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_FAVORITE_PARK")) {
                    ResultInfo result = (ResultInfo) intent
                            .getSerializableExtra("result");
                    if (result != null && result.isSuccess()) {
                        queryList(0, 0);
                    } else {
                        showToast("取消收藏失败");
                    }
                }

            }
        };
        registerAppReceiver(receiver, filter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy so none outlives the window; cpd is also
        // cleared.
        if (pd != null) {
            pd.dismiss();
        }

        if (cpd != null) {
            cpd.dismiss();
            cpd = null;
        }
        TongAnimationDrawable.stopAnimation();
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void goBack(View v) {
        finish();
    }

    /**
     * Casts both arguments to ServiceItemIndex, so it fits only lists of that type.
     */
    public class SortByTimeDesc implements Comparator<Object> {
        @Override
        public int compare(Object arg0, Object arg1) {
            ServiceItemIndex item0 = (ServiceItemIndex) arg0;
            ServiceItemIndex item1 = (ServiceItemIndex) arg1;
            if (item0 == null || item0.getLatestMsg() == null || item0.getLatestMsg().getMsgTime() == null || item1 == null || item1.getLatestMsg() == null || item1.getLatestMsg().getMsgTime() == null)
                return 0;
            // The two message times are compared in reverse order, which puts the newest
            // messages first. Pairs with a missing time compare as equal.
            return Long.compare(item1.getLatestMsg().getMsgTime().getTime(), item0.getLatestMsg().getMsgTime().getTime());
        }
    }

    /**
     * Looks up a park by numeric ID. The overload below sends UID instead; both use the same
     * endpoint and callbacks.
     */
    private void requestDetail(int parkID) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("parkID", Integer.toString(parkID));
        pd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(ParkFavoriteActivity.this,
                NetUrl.getParkInfoDetail(),
                params,
                new RequestDetailR(),
                new RequestDetailE(),
                new RequestDetailERR());

    }

    private void requestDetail(String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("UID", uid);
        pd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(ParkFavoriteActivity.this,
                NetUrl.getParkInfoDetail(),
                params,
                new RequestDetailR(),
                new RequestDetailE(),
                new RequestDetailERR());

    }

    class RequestDetailR implements NetUtil.NetListenerR {

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(ResultInfo rsultInfo) {
            pd.hide();
            // A null result, a failure, missing data or a missing "list" all give the same toast.
            if (rsultInfo == null || !rsultInfo.isSuccess() || rsultInfo.getData() == null || rsultInfo.getData().get("list") == null) {
                showToast("获取停车场详情失败");
                return;
            }
            List<Park> listData = (List<Park>) rsultInfo.getData().get("list");
            // An empty list returns without a message; the dialog is already hidden by then.
            if (listData.isEmpty()) return;
            // Only the first returned park is passed to the detail screen.
            Park park = listData.get(0);
            Intent intent = new Intent(ParkFavoriteActivity.this, ParkDetailInforActivity.class);
            intent.putExtra("park", park);
            startActivity(intent);
        }
    }

    class RequestDetailE implements NetUtil.NetListenerError {

        @Override
        public void onErrorResponse(String requestURL) {
            pd.hide();
            showToast("连接超时，请稍后重试");
        }
    }

    class RequestDetailERR implements OnNetCheckListener {

        @Override
        public void netCheckER() {
            // A net-check failure only hides the dialog and shows no toast.
            pd.hide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_map:
                startActivity(new Intent(this, MapActivity.class));
                // Finishes after opening the map, so going back from the map does not return here.
                finish();
                break;
            case R.id.ll_favorite_no_net:
                // Retries the first page; the loading dialog is not shown again, so the callback's
                // state changes are the only feedback.
                queryList(0, 0);
                break;

            default:
                break;
        }
    }
}
