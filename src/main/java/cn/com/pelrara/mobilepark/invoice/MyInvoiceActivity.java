/*
 * Entry page for invoices with two rows. The roadside row opens InvoiceBillListActivity with
 * invoiceBillType 0 and showType 0. The temporary-parking row opens
 * InvoiceTempBillSelectorActivity. Umeng page timing starts in onResume after super and ends in
 * onPause before super, so each start is matched by an end.
 */
package cn.com.pelrara.mobilepark.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 我的发票：路边停车账单开票、临时停车开票
 */
public class MyInvoiceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MyInvoiceActivity.class.getSimpleName();

    @BindView(R.id.rl_roadside_invoice)
    RelativeLayout rlRoadsideInvoice;
    @BindView(R.id.rl_temp_invoice)
    RelativeLayout rlTempInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the framework rejects it once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_invoice_activity);
        ButterKnife.bind(this);
        setPageTitle("我的发票");
        initGoBack();
        rlRoadsideInvoice.setOnClickListener(this);
        rlTempInvoice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_roadside_invoice:
                // The roadside list opens with invoiceBillType 0 and showType 0, whereas the
                // history screen uses showType 1 for a record's bills.
                Intent intent = new Intent(this, InvoiceBillListActivity.class);
                intent.putExtra("invoiceBillType", 0);
                intent.putExtra("showType", 0);
                startActivity(intent);
                break;
            case R.id.rl_temp_invoice:
                startActivity(new Intent(this, InvoiceTempBillSelectorActivity.class));
                break;
            default:
                break;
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
}
