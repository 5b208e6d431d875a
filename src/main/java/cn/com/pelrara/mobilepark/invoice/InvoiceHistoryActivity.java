package cn.com.pelrara.mobilepark.invoice;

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
import cn.com.pelrara.mobilepark.bo.InvoiceRecord;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.constance.Constant;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.XListView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 开票历史：点击一条记录查看其所含账单
 */
public class InvoiceHistoryActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InvoiceHistoryActivity.class.getSimpleName();
    public static final int PAGENUM = 15;

    @BindView(R.id.xlv_invoice_history)
    XListView xlvInvoiceHistory;
    @BindView(R.id.ll_no_net)
    LinearLayout llNoNet;
    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;

    private List<InvoiceRecord> records = new ArrayList<InvoiceRecord>();
    private HistoryAdapter adapter;
    private CustomProgressDialog pd;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invoice_history_activity);
        ButterKnife.bind(this);
        setPageTitle("开票历史");
        initGoBack();
        pd = new CustomProgressDialog(this);
        llNoNet.setOnClickListener(this);
        adapter = new HistoryAdapter();
        xlvInvoiceHistory.setAdapter(adapter);
        xlvInvoiceHistory.setPullRefreshEnable(true);
        xlvInvoiceHistory.setPullLoadEnable(false);
        xlvInvoiceHistory.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                queryHistory(0);
            }

            @Override
            public void onLoadMore() {
                queryHistory(records.size());
            }
        });
        xlvInvoiceHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InvoiceRecord record = (InvoiceRecord) view.getTag(R.string.secondparm);
                if (record == null) {
                    return;
                }
                Intent intent = new Intent(InvoiceHistoryActivity.this, InvoiceBillListActivity.class);
                intent.putExtra("showType", 1);
                intent.putExtra("invoiceBillList", (Serializable) record.getBills());
                startActivity(intent);
            }
        });
        pd.show(getResources().getString(R.string.pd_query));
        queryHistory(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_no_net) {
            pd.show(getResources().getString(R.string.pd_query));
            queryHistory(0);
        }
    }

    private void queryHistory(final int offset) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userID", UserConfig.getUserID() + "");
        map.put("rows", PAGENUM + "");
        map.put("offset", offset + "");
        NetUtil.request(this, 0, SysConfig.getServerURL() + Constant.URL_GET_INVOICE_HISTORY, map,
                new TypeToken<List<InvoiceRecord>>() {}.getType(), new NetUtil.NetListenerL() {
                    @Override
                    public <T> void onResponse(List<T> list, String message) {
                        pd.hide();
                        xlvInvoiceHistory.stopRefresh();
                        xlvInvoiceHistory.stopLoadMore();
                        llNoNet.setVisibility(View.GONE);
                        if (offset == 0) {
                            records.clear();
                        }
                        if (list != null) {
                            records.addAll((List<InvoiceRecord>) list);
                        }
                        xlvInvoiceHistory.setPullLoadEnable(list != null && list.size() >= PAGENUM);
                        adapter.notifyDataSetChanged();
                        llNoData.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String s) {
                        pd.hide();
                        xlvInvoiceHistory.stopRefresh();
                        xlvInvoiceHistory.stopLoadMore();
                        showToast("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        pd.hide();
                        xlvInvoiceHistory.stopRefresh();
                        xlvInvoiceHistory.stopLoadMore();
                        if (records.isEmpty()) {
                            llNoNet.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(InvoiceHistoryActivity.this)
                        .inflate(R.layout.item_invoice_history, parent, false);
            }
            InvoiceRecord record = records.get(position);
            ((TextView) convertView.findViewById(R.id.tv_invoice_title)).setText(record.getInvoiceTitle());
            ((TextView) convertView.findViewById(R.id.tv_invoice_time)).setText(
                    record.getCreateTime() == null ? "" : format.format(record.getCreateTime()));
            ((TextView) convertView.findViewById(R.id.tv_invoice_fee)).setText(record.getFee() == null ? ""
                    : String.format("%s元", record.getFee().setScale(2, BigDecimal.ROUND_HALF_UP)));
            ((TextView) convertView.findViewById(R.id.tv_invoice_status)).setText(
                    record.getStatus() == 1 ? "已开票" : "开票中");
            convertView.setTag(R.string.secondparm, record);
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
        super.onDestroy();
    }
}
