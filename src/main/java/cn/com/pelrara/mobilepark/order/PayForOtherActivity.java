/*
 * Lets a user pay parking fees for any plate. The plate typed on the custom keyboard is validated
 * and sent with the user ID to the order query, and the response picks the next screen. dealOrder
 * checks the lists in a fixed priority: an in-lot order opens OrderPayActivity; failing that, an
 * issued bill opens OrderDetailActivity; failing that, unpaid records open OrderUnPayActivity with
 * their joined IDs and total. If none of these is present, a not-found toast appears. The showType
 * from the starting intent is passed on to the pay and unpaid screens, and the back key first
 * closes the keyboard before leaving.
 */
package cn.com.pelrara.mobilepark.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.InputPlateView;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代缴停车费：输入车牌查询，在场订单进入代客缴费，已出账单进入账单详情，只有欠费则进入补缴
 */
public class PayForOtherActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PayForOtherActivity.class.getSimpleName();

    @BindView(R.id.ip_view)
    InputPlateView ip_view;
    @BindView(R.id.ll_keyboard)
    LinearLayout llKeyboard;
    @BindView(R.id.iv_close)
    ImageButton ivClose;
    @BindView(R.id.btn_ok)
    Button btnOK;

    /**
     * Defaults to 1 when the starting intent carries no showType; it is only forwarded, never read
     * here.
     */
    private int showType = 1;
    private CustomProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay_for_other_activity);
        ButterKnife.bind(this);
        showType = getIntent().getIntExtra("showType", 1);
        setPageTitle("代缴停车费");
        initGoBack();
        pd = new CustomProgressDialog(this);
        btnOK.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        String firstPlate = "";
        // With no stored first plate character, the input starts with a fixed default prefix
        // instead.
        if ("".equalsIgnoreCase(UserConfig.getPlateFirst())) {
            firstPlate = "鄂";
        } else {
            firstPlate = UserConfig.getPlateFirst();
        }
        ip_view.setPlate(firstPlate);
        // The plate view drives the keyboard panel llKeyboard, which onClick, queryOrder and
        // onKeyDown each hide explicitly.
        ip_view.initWork(this, llKeyboard);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                queryOrder();
                break;
            case R.id.iv_close:
                llKeyboard.setVisibility(View.GONE);
                ip_view.setKeyboardShow(false);
                break;
            default:
                break;
        }
    }

    private void queryOrder() {
        final String plate = ip_view.getPlate();
        // An invalid or missing plate stops here with a toast; no request is sent and the keyboard
        // stays open.
        if (plate == null || !RegularExpression.isPlate(plate, ip_view.getPlateMode())) {
            showToast("请输入正确的车牌号");
            return;
        }
        llKeyboard.setVisibility(View.GONE);
        ip_view.setKeyboardShow(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("plate", plate);
        // Each of the three callbacks hides this dialog: the response, the error and the failed
        // network check.
        pd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.askOrderURL(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                pd.hide();
                dealOrder(resultInfo);
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String error) {
                pd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                pd.hide();
            }
        });
    }

    private void dealOrder(ResultInfo resultInfo) {
        // A null, failed or data-less result shows the server message when there is one, and a
        // generic failure toast otherwise.
        if (resultInfo == null || !resultInfo.isSuccess() || resultInfo.getData() == null) {
            showToast(resultInfo == null || resultInfo.getMessage() == null ? "查询失败" : resultInfo.getMessage());
            return;
        }
        // The order list takes priority over bills and unpaid records. Only its first entry is
        // passed, along with the whole result.
        List<OrderBO> orders = (List<OrderBO>) resultInfo.getData().get("orderList");
        if (orders != null && orders.size() > 0) {
            Intent intent = new Intent(this, OrderPayActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("showType", showType);
            intent.putExtra("order", orders.get(0));
            intent.putExtra("result", resultInfo);
            startActivity(intent);
            return;
        }
        // This is reached only when no order was found, and again only the first bill is opened.
        List<AppBill> bills = (List<AppBill>) resultInfo.getData().get("billList");
        if (bills != null && bills.size() > 0) {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("bill", bills.get(0));
            startActivity(intent);
            return;
        }
        ArrayList<UnpayRecord> unpayList = (ArrayList<UnpayRecord>) resultInfo.getData().get("unpayRecordList");
        if (unpayList != null && unpayList.size() > 0) {
            // Example: records with IDs 5 and 7 owing 3.5 and 2 give ids "5,7" and a total of 5.5,
            // formatted as "5.50".
            String ids = "";
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < unpayList.size(); i++) {
                ids += (i == 0 ? "" : ",") + unpayList.get(i).getRecordID();
                total = total.add(unpayList.get(i).getShould());
            }
            Intent intent = new Intent(this, OrderUnPayActivity.class);
            // The cast selects the Serializable overload of putExtra; the list itself is an
            // ArrayList.
            intent.putExtra("unpayList", (Serializable) unpayList);
            intent.putExtra("unpayRecordIDs", ids);
            intent.putExtra("unpayTotal", String.format("%s", total.setScale(2, BigDecimal.ROUND_HALF_UP)));
            intent.putExtra("showType", showType);
            startActivity(intent);
            return;
        }
        showToast("未查询到该车辆的停车记录");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the keyboard open only hides the keyboard and consumes the key; otherwise the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && ip_view.isKeyboardShow()) {
            llKeyboard.setVisibility(View.GONE);
            ip_view.setKeyboardShow(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Page tracking ends before the base onPause and starts after the base onResume, so each
        // pause closes the page opened by the matching resume.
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
        // Dismissing here keeps the dialog from outliving the activity when a request is still
        // pending.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
