package cn.com.pelrara.mobilepark.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.constance.Constant;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定会员卡：选择支持会员卡的停车场，选中后进入 AddMyCardActivity
 */
public class AddCardParkListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AddCardParkListActivity.class.getSimpleName();
    public static final int PAGENUM = 15;

    @BindView(R.id.xlv_park)
    XListView xlvPark;
    @BindView(R.id.ll_no_net)
    LinearLayout llNoNet;
    @BindView(R.id.ll_no_park)
    LinearLayout llNoPark;

    private List<Park> parkList = new ArrayList<Park>();
    private ParkAdapter adapter;
    private CustomProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_card_park_list_activity);
        ButterKnife.bind(this);
        setPageTitle("选择停车场");
        initGoBack();
        pd = new CustomProgressDialog(this);
        llNoNet.setOnClickListener(this);
        adapter = new ParkAdapter();
        xlvPark.setAdapter(adapter);
        xlvPark.setPullRefreshEnable(true);
        xlvPark.setPullLoadEnable(false);
        xlvPark.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                queryParkList(0);
            }

            @Override
            public void onLoadMore() {
                queryParkList(parkList.size());
            }
        });
        xlvPark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Park park = (Park) view.getTag(R.string.secondparm);
                if (park == null) {
                    return;
                }
                Intent intent = new Intent(AddCardParkListActivity.this, AddMyCardActivity.class);
                intent.putExtra("park", park);
                startActivity(intent);
            }
        });
        pd.show(getResources().getString(R.string.pd_query));
        queryParkList(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_no_net) {
            pd.show(getResources().getString(R.string.pd_query));
            queryParkList(0);
        }
    }

    /**
     * 查询支持会员卡的停车场
     */
    private void queryParkList(final int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", UserConfig.getUserID() + "");
        params.put("offset", offset + "");
        params.put("rows", PAGENUM + "");
        NetUtil.request(this, SysConfig.getServerURL() + Constant.URL_QUERY_SUPPORT_CARD_PARK, params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo info) {
                pd.hide();
                xlvPark.stopRefresh();
                xlvPark.stopLoadMore();
                llNoNet.setVisibility(View.GONE);
                if (info != null && info.isSuccess()) {
                    if (offset == 0) {
                        parkList.clear();
                    }
                    List<Park> list = null;
                    if (info.getData() != null) {
                        list = (List<Park>) info.getData().get(Constant.KEY_PARK_LIST);
                    }
                    if (list != null) {
                        parkList.addAll(list);
                    }
                    xlvPark.setPullLoadEnable(list != null && list.size() >= PAGENUM);
                    adapter.notifyDataSetChanged();
                    llNoPark.setVisibility(parkList.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (info != null) {
                    showToast(info.getMessage());
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String s) {
                pd.hide();
                xlvPark.stopRefresh();
                xlvPark.stopLoadMore();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                pd.hide();
                xlvPark.stopRefresh();
                xlvPark.stopLoadMore();
                if (parkList.isEmpty()) {
                    llNoNet.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private class ParkAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return parkList.size();
        }

        @Override
        public Object getItem(int position) {
            return parkList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AddCardParkListActivity.this).inflate(R.layout.item_add_card_park, parent, false);
            }
            Park park = parkList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_park_name)).setText(park.getParkName());
            ((TextView) convertView.findViewById(R.id.tv_park_address)).setText(park.getAddress());
            convertView.setTag(R.string.secondparm, park);
            return convertView;
        }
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
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
        }
        NetUtil.cancel(TAG);
        super.onDestroy();
    }
}
