/*
 * Replaces a plate the user already has at a park. The old plate and park ID arrive as intent
 * extras, and the new plate is typed into the plate input view with a province prefix preset. On
 * submit, verify checks both plates and stores the new one in the plate field. requestChangePlate
 * then posts old and new plates together with the user ID and closes the screen only on success. A
 * non-cancelable progress dialog covers the request.
 */
package cn.com.pelrara.mobilepark.park;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.InputPlateView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ParkChangePlateActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = ParkChangePlateActivity.class.getSimpleName();
    @BindView(R.id.iv_close)
    ImageButton ivClose;
    @BindView(R.id.bSubmit)
    Button bSubmit;
    @BindView(R.id.tv_old_plate)
    TextView tv_old_plate;
    @BindView(R.id.ip_view)
    InputPlateView ip_view;
    private LayoutInflater inflater;
    private String plate;
    private CustomProgressDialog pd;

    /**
     * oldPlate is null when the "plate" extra is absent, and parkID defaults to 0 when "parkID" is
     * absent.
     */
    private String oldPlate;
    private int parkID;
    @BindView(R.id.ll_keyboard)
    LinearLayout llKeyboard;
    private static final int msgWaitTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plate_change_layout);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        setPageTitle("更换车辆");
        initGoBack();
        inflater = LayoutInflater.from(this);

        bSubmit.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        pd = new CustomProgressDialog(this);
        // Non-cancelable so the user cannot dismiss the dialog while the update request is in
        // flight.
        pd.setCancelable(false);
        // Relabels the shared plate input for the new plate; the old plate is shown separately in
        // tv_old_plate.
        ip_view.getTv_plate_input().setText("新车牌号");
        String plateFirst = "鄂";
        if (!"".equalsIgnoreCase(UserConfig.getPlateFirst())) {
            plateFirst = UserConfig.getPlateFirst();
        }
        ip_view.setPlate(plateFirst);
        ip_view.initWork(this, llKeyboard);
    }

    private void initData() {
        oldPlate = getIntent().getStringExtra("plate");
        tv_old_plate.setText(oldPlate);
        parkID = getIntent().getIntExtra("parkID", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bSubmit:
                // verify also fills the plate field, so it must pass before requestChangePlate
                // reads plate.
                if (!verify()) {
                    return;
                }
                requestChangePlate(parkID, oldPlate, plate);
                break;
            case R.id.iv_close:
                llKeyboard.setVisibility(View.GONE);
                ip_view.setKeyboardShow(false);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first hides the plate keyboard if it is showing and consumes the event; otherwise
        // the normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && ip_view.isKeyboardShow()) {
            llKeyboard.setVisibility(View.GONE);
            ip_view.setKeyboardShow(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean verify() {
        // A missing or empty old plate fails before the new plate is read at all.
        if (oldPlate != null && !"".equalsIgnoreCase(oldPlate)) {
            plate = ip_view.getPlate();
            if (StringUtil.isNull(plate)) {
                showToast("请填写车牌。");
                return false;
            }
            // Plate mode 1 needs at least 8 characters, for example a 7-character entry is
            // rejected. Then RegularExpression.isPlate checks the format for the current mode.
            if (ip_view.getPlateMode() == 1 && plate.length() < 8) {
                showToast("请填写完整车牌。");
                return false;
            }
            if (!StringUtil.isNull(plate)
                    && !RegularExpression.isPlate(plate, ip_view.getPlateMode())) {
                showToast(String.format("车牌号:%s格式错误，请重新填写。", plate));
                return false;
            }
        } else {
            showToast("旧车牌号不能为空");
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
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

    /**
     * Sends parkID, the user ID and both plates to updatePlateURL. The parameters shadow the
     * fields, so callers pass the values they verified.
     */
    private void requestChangePlate(final int parkID, String oldPlate, String newPlate) {
        Map<String, String> params = new HashMap<>();
        params.put("parkID", parkID + "");
        params.put("appUserID", UserConfig.getUserID() + "");
        params.put("oldPlate", oldPlate);
        params.put("newPlate", newPlate);
        pd.show("提交中");
        NetUtil.request(this, NetUrl.updatePlateURL(), params, new NetUtil.NetListenerR() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(ResultInfo response) {
                pd.hide();

                if (response != null && response.isSuccess()) {
                    // On success the server message is shown when non-empty, else a default
                    // success text, and the screen closes.
                    showToast(response != null && response.getMessage() != null && !response.getMessage().isEmpty() ? response.getMessage() : "更换车辆成功!");
                    finish();
                } else {
                    // A null response or a failure shows the server message when present, else a
                    // default failure text, and leaves the screen open for retry.
                    showToast(response != null && response.getMessage() != null && !response.getMessage().isEmpty() ? response.getMessage() : "更换车辆失败!");
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String message) {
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
}
