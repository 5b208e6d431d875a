/*
 * Shows a paged list of parks fetched from the server and opens AddMyCardActivity for the tapped
 * park. BasePageListActivity runs the list: initList wires the XListView, the no-network view, the
 * empty view and the row layout. query(offset) fetches one page and passes the rows to onPage, and
 * bindItem fills each row with the park name and address. The chosen Park goes to the next screen
 * as the "park" intent extra.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BasePageListActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.constance.Constant;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定会员卡：选择支持会员卡的停车场，选中后进入 AddMyCardActivity
 */
public class AddCardParkListActivity extends BasePageListActivity<Park> {
    private static final String TAG = AddCardParkListActivity.class.getSimpleName();

    @BindView(R.id.xlv_park)
    XListView xlvPark;
    @BindView(R.id.ll_no_net)
    LinearLayout llNoNet;
    @BindView(R.id.ll_no_park)
    LinearLayout llNoPark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_card_park_list_activity);
        // Binding must follow setContentView, or the @BindView fields stay null because their
        // views do not exist yet.
        ButterKnife.bind(this);
        setPageTitle("选择停车场");
        initGoBack();
        // The two LinearLayouts are handed over so the base class can switch between the list, the
        // no-network state and the no-park state.
        initList(xlvPark, llNoNet, llNoPark, R.layout.item_add_card_park);
    }

    @Override
    protected void onItemClick(Park park) {
        Intent intent = new Intent(AddCardParkListActivity.this, AddMyCardActivity.class);
        // This putExtra overload accepts Park only if it is Serializable or Parcelable, so Park
        // must stay one of those for this to compile.
        intent.putExtra("park", park);
        startActivity(intent);
    }

    /**
     * 查询支持会员卡的停车场
     */
    @Override
    protected void query(final int offset) {
        Map<String, String> params = new HashMap<String, String>();
        // Every parameter is sent as text. offset and rows form the page window, with PAGENUM as
        // the page size, and the same offset is passed back to onPage together with the rows.
        params.put("userID", UserConfig.getUserID() + "");
        params.put("offset", offset + "");
        params.put("rows", PAGENUM + "");
        NetUtil.request(this, SysConfig.getServerURL() + Constant.URL_QUERY_SUPPORT_CARD_PARK, params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo info) {
                // On success a missing data map gives onPage a null list. The value under
                // KEY_PARK_LIST is cast without a check, so it must really be a List of Park.
                if (info != null && info.isSuccess()) {
                    onPage(offset, info.getData() == null ? null : (List<Park>) info.getData().get(Constant.KEY_PARK_LIST));
                    return;
                }
                // On failure the query is stopped and the no-network view is hidden because the
                // server did answer. A toast appears only when info is non-null, so a null
                // response fails silently.
                stopQuery();
                llNoNet.setVisibility(View.GONE);
                if (info != null) {
                    showToast(info.getMessage());
                }
            }
        }, pageError, pageNoNet);
    }

    @Override
    protected void bindItem(View convertView, Park park) {
        ((TextView) convertView.findViewById(R.id.tv_park_name)).setText(park.getParkName());
        ((TextView) convertView.findViewById(R.id.tv_park_address)).setText(park.getAddress());
    }

    @Override
    protected void onDestroy() {
        NetUtil.cancel(TAG);
        super.onDestroy();
    }
}
