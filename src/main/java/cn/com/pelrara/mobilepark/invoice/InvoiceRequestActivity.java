/*
 * Builds and submits an invoice application for a set of parking bills passed in by the caller.
 * initData reads the bill list, bill IDs and total fee from the intent and finishes the screen if
 * any is missing, and initView selects the company title type by default and shows the total. The
 * two header panels toggle invoiceHeadType, and the more-info row round-trips address, registered
 * phone, bank and account through InvoiceMoreInfoActivity and onActivityResult. On OK, invalid
 * copies the checked inputs into fields, then sentInvoiceRequest posts only the non-empty ones
 * with the user ID and closes on success.
 */
package cn.com.pelrara.mobilepark.invoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.InvoiceBill;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.mycar.CarNoticeActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: InvoiceRequestActivity
 * @Description: 提交停车票据
 */
public class InvoiceRequestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InvoiceRequestActivity.class.getSimpleName();
    /**
     * Request code matched in onActivityResult to recognise the result of InvoiceMoreInfoActivity.
     */
    private static final int MORE_INFO_REQUEST_CODE = 0x01;
    @BindView(R.id.ll_company_head)
    LinearLayout ll_company_head;
    @BindView(R.id.ll_person_head)
    LinearLayout ll_person_head;
    @BindView(R.id.tv_company)
    TextView tv_company;
    @BindView(R.id.tv_person)
    TextView tv_person;
    @BindView(R.id.cb_company_select)
    CheckBox cb_company_select;
    @BindView(R.id.cb_person_select)
    CheckBox cb_person_select;
    @BindView(R.id.et_invoice_head)
    EditText et_invoice_head;
    @BindView(R.id.et_invoice_nsrsbh)
    EditText et_invoice_nsrsbh;
    @BindView(R.id.et_invoice_telno)
    EditText et_invoice_telno;
    @BindView(R.id.et_invoice_email)
    EditText et_invoice_email;
    @BindView(R.id.btn_ok)
    Button btn_ok;
    @BindView(R.id.tv_invoice_notice)
    TextView tv_invoice_notice;
    @BindView(R.id.rl_more_info)
    RelativeLayout rl_more_info;
    @BindView(R.id.tv_invoice_money)
    TextView tv_invoice_money;
    @BindView(R.id.tv_more_info)
    TextView tv_more_info;
    private int invoiceBillType = 0;//停车票据开票
    private List<InvoiceBill> invoiceBillList = new ArrayList<>();
    /**
     * Comes from the launching intent and is sent unchanged as assoiatedType_billIDs.
     */
    private String invoiceBillIds = "";
    /**
     * Total fee text from the intent, used only for display in tv_invoice_money.
     */
    private String billToatalFee = "";

    private int invoiceHeadType = 0;//发票抬头类型 0:企业，1:个人
    private String invoiceHead = "";//发票抬头
    private String taxIdentificationNumber = ""; //纳税人识别号
    private String email = "";//邮箱
    private String recTelNo = "";//收件人电话
    /**
     * address, regisTelNo, bank and bankCount start empty and are set only in onActivityResult, so
     * they are sent only after the more-info screen returned them.
     */
    private String address = "";//注册地址
    private String regisTelNo = "";//注册电话号码
    private String bank = "";//开户银行
    private String bankCount = "";//银行账号

    /**
     * Created in initView, shown while the request runs, hidden by each network callback, and
     * dismissed and cleared in onDestroy.
     */
    private CustomProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invoice_request_activity);
        ButterKnife.bind(this);
        // initData must run before initView, which displays the billToatalFee read here.
        initData();
        initView();
        if (savedInstanceState != null) {
            if (et_invoice_email.getText().toString() != null && !et_invoice_email.getText().toString().isEmpty()) {
                savedInstanceState.putString("invoiceEmail", et_invoice_email.getText().toString());
            }
            // Each key is present only if onSaveInstanceState found that field non-empty, so a
            // missing key leaves the field blank. Restoring runs after initView so the saved text
            // is not overwritten by view setup.
            if (savedInstanceState.containsKey("invoiceHead")) {
                invoiceHead = savedInstanceState.getString("invoiceHead");
                et_invoice_head.setText(invoiceHead);
            }
            if (savedInstanceState.containsKey("invoiceNsrsbh")) {
                taxIdentificationNumber = savedInstanceState.getString("invoiceNsrsbh");
                et_invoice_nsrsbh.setText(taxIdentificationNumber);
            }
            if (savedInstanceState.containsKey("invoiceTelNo")) {
                recTelNo = savedInstanceState.getString("invoiceTelNo");
                et_invoice_telno.setText(recTelNo);
            }
            if (savedInstanceState.containsKey("invoiceEmail")) {
                email = savedInstanceState.getString("invoiceEmail");
                et_invoice_email.setText(email);
            }
        }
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
        // Clearing pd makes the null checks in the network callbacks skip the dialog once the
        // screen is gone.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }

    private void initView() {
        initGoBack();
        tv_invoice_notice.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        rl_more_info.setOnClickListener(this);
        // The company title type (invoiceHeadType 0) is the initial selection, matching the
        // field's default.
        ll_company_head.setBackgroundResource(R.drawable.invoice_type_selected);
        cb_company_select.setChecked(true);
        ll_person_head.setBackgroundResource(R.drawable.invoice_type_normal);
        cb_person_select.setChecked(false);
        ll_company_head.setOnClickListener(this);
        ll_person_head.setOnClickListener(this);
        tv_invoice_money.setText(billToatalFee);
        pd = new CustomProgressDialog(this);
    }


    private void initData() {
        invoiceBillType = this.getIntent().getIntExtra("invoiceBillType", 0);
        invoiceBillList = (List<InvoiceBill>) this.getIntent().getSerializableExtra("invoiceBillList");
        invoiceBillIds = this.getIntent().getStringExtra("invoiceBillIDS");
        billToatalFee = this.getIntent().getStringExtra("invoiceBillTOTAL");
        if (invoiceBillType == 0) {
            setPageTitle("路边停车账单开票");
        }
        // If any of the three extras is missing the screen is finished, but onCreate still
        // continues through initView.
        if (invoiceBillList == null || invoiceBillIds == null || billToatalFee == null) {
            finish();
        }
    }

    /**
     * Returns true only when the form may be submitted, checking in order: non-empty title; tax ID
     * non-empty when the company type (0) is selected; phone non-empty and matching isTeleNo;
     * email, if given, matching isEmail. The first failure shows its toast and returns false. Only
     * on success are the four inputs copied into the fields that sentInvoiceRequest reads, so it
     * must be called first. Example: with the personal type selected, an empty tax ID passes.
     */
    private boolean invalid() {

        if (et_invoice_head.getText().toString() == null || et_invoice_head.getText().toString().isEmpty()) {
            showToast("发票抬头不能为空");
            return false;
        }
        if (invoiceHeadType == 0 && (et_invoice_nsrsbh.getText().toString() == null || et_invoice_nsrsbh.getText().toString().isEmpty())) {
            showToast("纳税人识别号不能为空");
            return false;
        }
        if (et_invoice_telno.getText().toString() == null || et_invoice_telno.getText().toString().isEmpty()) {
            showToast("收件信息手机号不能为空");
            return false;
        }

        if (!RegularExpression.isTeleNo(et_invoice_telno.getText().toString())) {
            showToast("请填写正确的手机号");
            return false;
        }

        if (et_invoice_email.getText().toString() != null && !et_invoice_email.getText().toString().isEmpty()) {
            if (!RegularExpression.isEmail(et_invoice_email.getText().toString())) {
                showToast("邮箱格式不正确");
                return false;
            }
        }

        invoiceHead = et_invoice_head.getText().toString();
        taxIdentificationNumber = et_invoice_nsrsbh.getText().toString();
        email = et_invoice_email.getText().toString();
        recTelNo = et_invoice_telno.getText().toString();
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_ok:
                if (invalid()) {
                    sentInvoiceRequest();
                }
                break;
            case R.id.tv_invoice_notice:
                intent = new Intent(this, CarNoticeActivity.class);
                intent.putExtra("showType", 4);
                startActivity(intent);
                break;
            // The two header panels act as a radio pair: each click restyles both panels, labels
            // and checkboxes and sets invoiceHeadType, which invalid uses to require the tax ID
            // only for type 0.
            case R.id.ll_company_head:
                ll_company_head.setBackgroundResource(R.drawable.invoice_type_selected);
                ll_person_head.setBackgroundResource(R.drawable.invoice_type_normal);
                tv_company.setTextColor(getResources().getColor(R.color.theme_color));
                tv_person.setTextColor(0xff999999);
                cb_company_select.setChecked(true);
                cb_person_select.setChecked(false);
                invoiceHeadType = 0;
                break;
            case R.id.ll_person_head:
                ll_company_head.setBackgroundResource(R.drawable.invoice_type_normal);
                ll_person_head.setBackgroundResource(R.drawable.invoice_type_selected);
                tv_person.setTextColor(getResources().getColor(R.color.theme_color));
                tv_company.setTextColor(0xff999999);
                cb_company_select.setChecked(false);
                cb_person_select.setChecked(true);
                invoiceHeadType = 1;
                break;
            case R.id.rl_more_info:
                // Current more-info values are passed so the child screen can pre-fill them; the
                // extra keys must match those InvoiceMoreInfoActivity reads and returns. No
                // invoiceBillType is passed, so the child reads its default 0 and sets its title.
                intent = new Intent(this, InvoiceMoreInfoActivity.class);
                intent.putExtra("invoiceRegTel", regisTelNo);
                intent.putExtra("invoiceBank", bank);
                intent.putExtra("invoiceAddress", address);
                intent.putExtra("invoiceBankCount", bankCount);
                startActivityForResult(intent, MORE_INFO_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-empty inputs are saved; onCreate restores whichever keys exist.
        if (et_invoice_head.getText().toString() != null && !et_invoice_head.getText().toString().isEmpty()) {
            outState.putString("invoiceHead", et_invoice_head.getText().toString());
        }
        if (et_invoice_nsrsbh.getText().toString() != null && !et_invoice_nsrsbh.getText().toString().isEmpty()) {
            outState.putString("invoiceNsrsbh", et_invoice_nsrsbh.getText().toString());
        }
        if (et_invoice_telno.getText().toString() != null && !et_invoice_telno.getText().toString().isEmpty()) {
            outState.putString("invoiceTelNo", et_invoice_telno.getText().toString());
        }
        if (et_invoice_email.getText().toString() != null && !et_invoice_email.getText().toString().isEmpty()) {
            outState.putString("invoiceEmail", et_invoice_email.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Counts how many of the four returned values are non-empty to label the more-info row.
        int moreInfoCount = 0;
        switch (requestCode) {
            case MORE_INFO_REQUEST_CODE:
                // Leaving the child with back gives a result other than RESULT_OK, so the previous
                // values and label stay unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The returned values replace the previous ones, including empty strings,
                        // so clearing a field in the child drops it from the request.
                        address = data.getStringExtra("invoiceAddress");
                        regisTelNo = data.getStringExtra("invoiceRegTel");
                        bank = data.getStringExtra("invoiceBank");
                        bankCount = data.getStringExtra("invoiceBankCount");
                        if (address != null && !address.isEmpty()) {
                            moreInfoCount++;
                        }
                        if (regisTelNo != null && !regisTelNo.isEmpty()) {
                            moreInfoCount++;
                        }
                        if (bank != null && !bank.isEmpty()) {
                            moreInfoCount++;
                        }
                        if (bankCount != null && !bankCount.isEmpty()) {
                            moreInfoCount++;
                        }

                        // Example: address and bank filled, phone and account empty gives a count
                        // of 2 and the label 已填2项信息; with none filled the placeholder hint is
                        // shown again.
                        if (moreInfoCount > 0) {
                            tv_more_info.setText("已填" + moreInfoCount + "项信息");
                        }else{
                            tv_more_info.setText("填写购买方、备注、收款人等");
                        }

                    }
                }


                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the application as a map: userID is always included, and every other value only when
     * non-null and non-empty, so an empty optional field is omitted rather than sent blank. The
     * dialog is shown before the call and hidden in each of the three outcomes.
     */
    private void sentInvoiceRequest() {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("userID", "" + UserConfig.getUserID());
        if (invoiceBillIds != null && !invoiceBillIds.isEmpty()) {
            requestParams.put("assoiatedType_billIDs", invoiceBillIds);
        }

        if (invoiceHead != null && !invoiceHead.isEmpty()) {
            requestParams.put("invoiceTitle", invoiceHead);
        }

        if (taxIdentificationNumber != null && !taxIdentificationNumber.isEmpty()) {
            requestParams.put("taxID", taxIdentificationNumber);
        }

        if (address != null && !address.isEmpty()) {
            requestParams.put("registeredAddress", address);
        }

        if (regisTelNo != null && !regisTelNo.isEmpty()) {
            requestParams.put("registeredTel", regisTelNo);
        }

        if (bank != null && !bank.isEmpty()) {
            requestParams.put("banker", bank);
        }

        if (bankCount != null && !bankCount.isEmpty()) {
            requestParams.put("bankAccount", bankCount);
        }

        if (recTelNo != null && !recTelNo.isEmpty()) {
            requestParams.put("customerTel", recTelNo);
        }
        if (email != null && !email.isEmpty()) {
            requestParams.put("customerEmailAddress", email);
        }
        pd.show("提交中...");
        // 1: POST
        NetUtil.request(InvoiceRequestActivity.this, 1, NetUrl.getRequestInvoice(), requestParams,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        if (pd != null) pd.hide();
                        // A successful result closes the screen; otherwise the server's message is
                        // shown when present, falling back to a generic failure toast.
                        if (result != null && result.isSuccess()) {
                            showToast("申请成功");
                            finish();
                        } else {
                            showToast((result != null && result.getMessage() != null && !result.getMessage().isEmpty()) ? result.getMessage() : "申请失败");
                        }
                    }
                },
                new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String errorMessage) {
                        // A network error and a failed connectivity check both show the same retry
                        // toast.
                        showToast("连接超时，请稍后重试");
                        if (pd != null) pd.hide();
                    }
                },
                new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        showToast("连接超时，请稍后重试");
                        if (pd != null) pd.hide();
                    }
                }
        );
    }

}
