/*
 * Shows the user's invoice records as a paged list on BasePageListActivity. onCreate binds the
 * views and passes the list, its no-network and no-data views, and the row layout to initList.
 * query asks the server for PAGENUM records starting at offset and hands them back through onPage;
 * bindItem fills each row. Tapping a record opens InvoiceBillListActivity with showType 1 and that
 * record's bills.
 */
package cn.com.pelrara.mobilepark.invoice;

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
import cn.com.pelrara.mobilepark.bo.InvoiceRecord;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.constance.Constant;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.XListView;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 开票历史：点击一条记录查看其所含账单
 */
public class InvoiceHistoryActivity extends BasePageListActivity<InvoiceRecord> {

    @BindView(R.id.xlv_invoice_history)
    XListView xlvInvoiceHistory;
    @BindView(R.id.ll_no_net)
    LinearLayout llNoNet;
    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the framework rejects it once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invoice_history_activity);
        ButterKnife.bind(this);
        setPageTitle("开票历史");
        initGoBack();
        initList(xlvInvoiceHistory, llNoNet, llNoData, R.layout.item_invoice_history);
    }

    @Override
    protected void onItemClick(InvoiceRecord record) {
        Intent intent = new Intent(InvoiceHistoryActivity.this, InvoiceBillListActivity.class);
        intent.putExtra("showType", 1);
        // putExtra needs a Serializable, so the bill list is cast. The cast holds for list types
        // such as ArrayList; any other list would throw a ClassCastException here.
        intent.putExtra("invoiceBillList", (Serializable) record.getBills());
        startActivity(intent);
    }

    @Override
    protected void query(final int offset) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userID", UserConfig.getUserID() + "");
        map.put("rows", PAGENUM + "");
        map.put("offset", offset + "");
        // The TypeToken tells NetUtil to parse the reply into a List of InvoiceRecord. pageError
        // and pageNoNet are the base class's handlers for failure and for no network.
        NetUtil.request(this, 0, SysConfig.getServerURL() + Constant.URL_GET_INVOICE_HISTORY, map,
                new TypeToken<List<InvoiceRecord>>() {}.getType(), new NetUtil.NetListenerL() {
                    @Override
                    public <T> void onResponse(List<T> list, String message) {
                        // The requested offset is passed back so onPage can place this page; the
                        // unchecked cast relies on the TypeToken above.
                        onPage(offset, (List<InvoiceRecord>) list);
                    }
                }, pageError, pageNoNet);
    }

    /**
     * A null create time or fee gives empty text. The fee is rounded half-up to two decimals, so
     * 8.125 shows as "8.13元". Status 1 shows issued, and any other value shows in progress.
     */
    @Override
    protected void bindItem(View convertView, InvoiceRecord record) {
        ((TextView) convertView.findViewById(R.id.tv_invoice_title)).setText(record.getInvoiceTitle());
        ((TextView) convertView.findViewById(R.id.tv_invoice_time)).setText(
                record.getCreateTime() == null ? "" : format.format(record.getCreateTime()));
        ((TextView) convertView.findViewById(R.id.tv_invoice_fee)).setText(record.getFee() == null ? ""
                : String.format("%s元", record.getFee().setScale(2, BigDecimal.ROUND_HALF_UP)));
        ((TextView) convertView.findViewById(R.id.tv_invoice_status)).setText(
                record.getStatus() == 1 ? "已开票" : "开票中");
    }
}
