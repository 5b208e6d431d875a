/*
 * Collects the optional billing details for an invoice (registered address, registered phone, bank
 * and bank account) and hands them back to the activity that started it. onCreate binds the views,
 * then initData reads the four values from the launching intent and pre-fills each non-empty one,
 * and initView wires the back action and the OK button. On OK the phone number is checked and, if
 * it passes, all four texts are returned under the same extra keys with RESULT_OK and the screen
 * closes.
 */
package cn.com.pelrara.mobilepark.invoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.util.RegularExpression;

import com.umeng.analytics.MobclickAgent;

public class InvoiceMoreInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page name reported to the analytics page start and end calls.
     */
    private static final String TAG = InvoiceMoreInfoActivity.class.getSimpleName();

    @BindView(R.id.et_invoice_address)
    EditText et_invoice_address;
    @BindView(R.id.et_invoice_telno)
    EditText et_invoice_telno;
    @BindView(R.id.et_invoice_bank)
    EditText et_invoice_bank;
    @BindView(R.id.et_invoice_bank_num)
    EditText et_invoice_bank_num;
    @BindView(R.id.btn_ok)
    Button btn_ok;

    /**
     * Read from the intent with default 0; only the value 0 leads to a page title being set.
     */
    private int invoiceBillType=0;
    private String banker;
    private String regAddress;
    private String regTel;
    private String bankNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invoice_request_more_inifo);
        // Binding has to happen before initData, which writes into the bound fields; called later,
        // those fields would still be null.
        ButterKnife.bind(this);
        initData();
        initView();
    }


    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        // 保证 onPageEnd 在onPause 之前调用,因为 onPause
        // 中会保存信息
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        initGoBack();
        btn_ok.setOnClickListener(this);

    }

    private void initData(){
        invoiceBillType = this.getIntent().getIntExtra("invoiceBillType", 0);
        if (invoiceBillType == 0){
            setPageTitle("路边停车账单开票");
        }
        banker=this.getIntent().getStringExtra("invoiceBank");
        regAddress=this.getIntent().getStringExtra("invoiceAddress");
        bankNum=this.getIntent().getStringExtra("invoiceBankCount");
        regTel=this.getIntent().getStringExtra("invoiceRegTel");
        // Null or empty extras leave the field as laid out, so a first visit opens with empty
        // inputs.
        if (banker!=null&&!banker.isEmpty()){
            et_invoice_bank.setText(banker);
        }
        if (regAddress!=null&&!regAddress.isEmpty()){
            et_invoice_address.setText(regAddress);
        }
        if (regTel!=null&&!regTel.isEmpty()){
            et_invoice_telno.setText(regTel);
        }
        if (bankNum!=null&&!bankNum.isEmpty()){
            et_invoice_bank_num.setText(bankNum);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_ok:
                if (invalid()) {
                    // Every field is returned, even empty ones, so the caller receives a cleared
                    // value as an empty string.
                    Intent intent = new Intent();
                    intent.putExtra("invoiceAddress",et_invoice_address.getText().toString());
                    intent.putExtra("invoiceRegTel",et_invoice_telno.getText().toString());
                    intent.putExtra("invoiceBank",et_invoice_bank.getText().toString());
                    intent.putExtra("invoiceBankCount",et_invoice_bank_num.getText().toString());
                    this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                break;
        }
    }

    /**
     * Returns true when the input may be submitted. The phone field is optional: empty text
     * passes, and only non-empty text must satisfy RegularExpression.isTeleNo; otherwise a toast
     * asks for a correct number and false keeps the screen open.
     */
    private boolean invalid(){


        if (et_invoice_telno.getText().toString()!=null&&!et_invoice_telno.getText().toString().isEmpty()&&!RegularExpression.isTeleNo(et_invoice_telno.getText().toString()) ){
            showToast("请填写正确的手机号");
            return false;
        }
        return true;
    }
}
