/*
 * Lets the user hand a parking coupon, received in the launching intent's extras, to another
 * person as either a transfer or a loan. The recipient's phone number and plate are typed in,
 * through a custom plate keyboard, or filled from a scanned QR code that is DES-encrypted.
 * initData reads the mode and the coupon, and verify checks the inputs against the signed-in
 * user's own number and cars. changePlateRequest then posts the change and closes the screen with
 * RESULT_OK whenever the server returns a result. A broadcast receiver, registered in onCreate and
 * removed in onDestroy, handles two result actions, one of which may ask for confirmation before
 * sending the same request.
 */
package cn.com.pelrara.mobilepark.coupon;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppParkeleDiscont;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserQrCodeInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.qrcode.CaptureActivity;
import cn.com.pelrara.util.DES;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.InputPlateView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 停车券转赠 转借
 */
public class CouponGiveActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final String TAG = CouponGiveActivity.class.getSimpleName();


    private EditText etTelNo;
    private AppParkeleDiscont coupon;
    private Button bSubmit;
    private String telNo;
    private CustomProgressDialog pd;
    private CustomProgressDialog notCancelPd;
    private BroadcastReceiver receiver = null;
    private String plate;
    private int showType = 0;//0转赠 1转借
    /**
     * Derived from showType in initData as 1 or 2, and sent as the request's type parameter; it
     * also picks which success message is shown.
     */
    private int curType = 1;// 1 转赠 2转借
    private TextView tvCouponCode;

    @BindView(R.id.ip_view)
    InputPlateView ip_view;
    @BindView(R.id.iv_close)
    ImageButton ivClose;
    @BindView(R.id.ll_keyboard)
    LinearLayout llKeyboard;
    /**
     * Request code for CaptureActivity; onActivityResult matches it to route the scanned QR
     * payload.
     */
    private static final int PERSON_SCAN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coupon_give_a);
        // Binding has to happen before initView, which uses ip_view, ivClose and llKeyboard and
        // would otherwise hit null fields.
        ButterKnife.bind(this);
        // initView runs first because initData writes to tvCouponCode and bSubmit, which are
        // looked up there.
        initView();

        initData();

        registerReceivers();
    }

    private void initView() {
        initGoBack();
        setBtnRight(R.drawable.icon_yare, (View v) -> {
            scanPerson();
        });
        tvCouponCode = findViewById(R.id.tvCouponCode);
        etTelNo = (EditText) findViewById(R.id.coupon_give_telphone);
        bSubmit = (Button) findViewById(R.id.bSubmit);
        bSubmit.setOnClickListener(this);
        ivClose.setOnClickListener(this);


        pd = new CustomProgressDialog(this);
        // notCancelPd covers the change request and cannot be dismissed by the user, so the screen
        // stays blocked until one of the request callbacks hides it; pd is the cancellable dialog
        // hidden by the car-state broadcast.
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);

        String firstPlate = "";
        // An empty stored prefix falls back to a fixed default province character for the plate
        // view.
        if ("".equalsIgnoreCase(UserConfig.getPlateFirst())) {
            firstPlate = "鄂";
        } else {
            firstPlate = UserConfig.getPlateFirst();
        }
        ip_view.setPlate(firstPlate);
        // Links the plate view to the llKeyboard container, which the close button and the back
        // key hide again.
        ip_view.initWork(this, llKeyboard);
    }

    private void scanPerson() {
        String[] perms = {Manifest.permission.CAMERA};
        // Already have permission, do the thing
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent realNameAction = new Intent(this, CaptureActivity.class);
            startActivityForResult(realNameAction, PERSON_SCAN);
        } else {
            // Ask for one permission
            String tipMsg = "扫码功能需要相机权限，请授予权限";
            EasyPermissions.requestPermissions(this, tipMsg, REQUEST_CAMERA, perms);
        }
    }


    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle !=null) {
            // When the key is missing, the default of 0 selects transfer mode.
            showType = bundle.getInt("showType",0);
        }
        // 获取传过来的参数 转赠或转借
        if (showType == 0) {
            setPageTitle("转赠停车券");
            curType = 1;
        } else  {
            setPageTitle("转借停车券");
            curType = 2;
        }

        // Without a coupon, the submit button is hidden; submit also returns early on a null
        // coupon, so no request can be built.
        if (bundle != null && bundle.getSerializable("coupon") != null) {
            coupon = (AppParkeleDiscont) bundle.getSerializable("coupon");
            tvCouponCode.setText(coupon.getDiscountCode());
        } else {
            bSubmit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bSubmit:
                submit(v);
                break;
            case R.id.iv_close:
                llKeyboard.setVisibility(View.GONE);
                ip_view.setKeyboardShow(false);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only closes an open plate keyboard and consumes the event; a later
        // press leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ip_view.isKeyboardShow()) {
                llKeyboard.setVisibility(View.GONE);
                ip_view.setKeyboardShow(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void submit(View v) {
        if (coupon == null) {
            return;
        }
        // In each branch the literal type equals curType, since initData only ever sets curType to
        // 1 or 2. The coupon's current plate is sent as the old plate and the entered plate as the
        // new one.
        if (verify()) {
            if (curType == 1) {
                changePlateRequest(1, coupon.getIssueID(), telNo, coupon.getPlate(), plate);
            } else {
                changePlateRequest(2, coupon.getIssueID(), telNo, coupon.getPlate(), plate);
            }
        }
    }

    private boolean verify() {
        // As a side effect, the checks store telNo and plate in fields that submit and the
        // broadcast confirmation dialog reuse later.
        telNo = etTelNo.getText().toString();

        if (telNo == null || telNo.length() == 0) {
            showToast("手机号码为空");
            return false;
        }
        if (!RegularExpression.isTeleNo(telNo)) {
            showToast("手机号码格式错误");
            return false;
        }
        plate = ip_view.getPlate();
        if (StringUtil.isNull(plate)) {
            showToast("请填写车牌。");
            return false;
        }
        // In plate mode 1 the plate must have at least 8 characters; for example, a 7-character
        // entry stops here with a prompt to finish the plate.
        if (ip_view.getPlateMode() == 1 && plate.length() < 8) {
            showToast("请填写完整车牌。");
            return false;
        }
        if (plate != null && plate.length() != 0 && !RegularExpression.isPlate(plate, ip_view.getPlateMode())) {
            showToast("车牌号:" + plate + "格式错误，请重新填写。");
            return false;
        }
        // The recipient must differ from the signed-in user, compared case-insensitively against
        // the user's own phone number.
        if (telNo.equalsIgnoreCase(UserConfig.getUser().getTelNo())) {
            showToast("请填写他人手机号");
            return false;
        }
        // Each car bound to the signed-in user is checked, and a plate matching any of them,
        // ignoring case, is rejected.
        for (int i = 0; i < UserConfig.getUser().getCars().size(); i++) {
            if (((AppCar) UserConfig.getUser().getCars().get(i)).getPlateNo().equalsIgnoreCase(plate)) {
                showToast("请填写非本人绑定的车牌");
                return false;
            }
        }

        return true;
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        // One action carries a car-state result and the other carries the result of a coupon
        // change.
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_COUNPON_CAR_STATE_FORGIVE");
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CHANGE_COUPON_FOR_GIVE");
        receiver = new BroadcastReceiver() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                if ("cn.com.pelrara.changzhoupark.BROADCAST_GET_COUNPON_CAR_STATE_FORGIVE".equals(intent.getAction())) {
                    pd.hide();
                    ResultInfo resultInfo = (ResultInfo) intent.getSerializableExtra("result");
                    // A successful result with IsInPark above 0 opens a confirm dialog, where the
                    // positive button sends the change and the negative button does nothing. A
                    // value of 0 or less sends the change straight away, and a failure shows the
                    // server message or a network error.
                    if (resultInfo != null && resultInfo.isSuccess() && resultInfo.getData().containsKey("IsInPark")) {
                        int carParkCode = (int) resultInfo.getData().get("IsInPark");
                        if (carParkCode > 0) {
                            new AlertDialog.Builder(CouponGiveActivity.this, R.style.AlertDialog).setTitle("继续操作").setMessage("车牌" + coupon.getPlate() + "在停车场中，是否继续操作").setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changePlateRequest(curType, coupon.getIssueID(), telNo, coupon.getPlate(), plate);
                                    dialog.dismiss();

                                }
                            }).setNegativeButton(R.string.button_negative, null).create().show();
                        } else {
                            changePlateRequest(curType, coupon.getIssueID(), telNo, coupon.getPlate(), plate);
                        }
                    } else if (resultInfo != null) {
                        showToast(resultInfo.getMessage());
                    } else {
                        showToast("网络请求异常,请重试");
                    }
                } else if ("cn.com.pelrara.changzhoupark.BROADCAST_CHANGE_COUPON_FOR_GIVE".equals(intent.getAction())) {
                    // This branch mirrors the changePlateRequest response callback: any non-null
                    // result closes the screen with RESULT_OK, while a null result keeps it open
                    // so the user can retry.
                    notCancelPd.hide();
                    ResultInfo resultInfo = (ResultInfo) intent.getSerializableExtra("result");
                    if (resultInfo != null && resultInfo.isSuccess()) {
                        if (curType == 1) {
                            showToast("转赠成功");

                        } else {
                            showToast("转借成功");
                        }
                        Intent i = new Intent();
                        CouponGiveActivity.this.setResult(RESULT_OK, i);
                        finish();
                    } else if (resultInfo != null) {
                        Intent i = new Intent();
                        CouponGiveActivity.this.setResult(RESULT_OK, i);
                        finish();
                        showToast(resultInfo != null && resultInfo.getMessage() != null && !resultInfo.getMessage().isEmpty() ? resultInfo.getMessage() : "请求失败");
                    } else {
                        showToast("网络请求异常,请重试");
                    }
                }
            }
        };
        registerAppReceiver(receiver, intentFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the activity goes away so that their windows are not left
        // attached to a destroyed activity.
        if (pd != null) {
            pd.dismiss();
        }
        if (notCancelPd != null) {
            notCancelPd.dismiss();
        }
        if (notCancelPd != null) {
            notCancelPd.dismiss();
        }

        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Ends the page-level analytics timing that onResume starts, so every visible period is
        // recorded as a pair.
        MobclickAgent.onPageEnd(TAG); // 手动统计页面
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 手动统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERSON_SCAN && resultCode == RESULT_OK) {
            // The scanned text is decrypted with DES.getKey and parsed by gson into
            // UserQrCodeInfo; a null or empty payload is ignored.
            String parserInfo = data.getStringExtra("parserInfo");
            if (parserInfo != null && !"".equalsIgnoreCase(parserInfo)) {
                try {
                    parserInfo = DES.decrypt(parserInfo, DES.getKey());
                    UserQrCodeInfo qrCodeInfo = DataAccessFacade.gson.fromJson(parserInfo, UserQrCodeInfo.class);
                    if (qrCodeInfo != null) {
                        // The phone number is always filled in. With exactly one plate it is set
                        // directly; with several, a single-choice dialog sets the plate only when
                        // an item is tapped, and Cancel leaves the current plate unchanged.
                        etTelNo.setText(qrCodeInfo.getTelNO());
                        if (qrCodeInfo.getPlates() != null) {
                            if (qrCodeInfo.getPlates().size() == 1) {
                                String plate = (String) qrCodeInfo.getPlates().get(0);
                                ip_view.setPlate(plate);
                            } else if (qrCodeInfo.getPlates().size() > 1) {
                                final String[] bindPlates = new String[qrCodeInfo.getPlates().size()];
                                for (int i = 0; i < qrCodeInfo.getPlates().size(); i++) {
                                    bindPlates[i] = (String) qrCodeInfo.getPlates().get(i);
                                }

                                new AlertDialog.Builder(this, R.style.AlertDialog).setTitle("请选择车牌").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(bindPlates, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String plate = bindPlates[which];
                                        ip_view.setPlate(plate);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
                            }
                        }
                    }
                } catch (IOException e) {
                    // Any failure in decrypting or parsing the payload ends the same way, with the
                    // user told that the QR code cannot be recognised.
                    e.printStackTrace();
                    showToast("二维码无法识别");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("二维码无法识别");
                }
            }

        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // A return carrying REQUEST_CAMERA and RESULT_OK retries the scan, and scanPerson
            // checks the permission again before opening the camera.
            scanPerson();
        }
    }

    /**
     * 车牌更换
     */
    private void changePlateRequest(int type, int issueID, String telno, String oldplate, String newplate) {
        // Each of the three callbacks below hides this non-cancellable dialog, whether the request
        // succeeds, fails, or the network check fails.
        notCancelPd.show(getResources().getString(R.string.pd_sumbit));
        Map<String, String> params = new HashMap<>();
        params.put("issueID", issueID + "");
        params.put("oldPlate", oldplate);
        params.put("newPlate", newplate);
        params.put("telNO", telno);
        params.put("type", type + "");
        // Every value is sent as a string; numeric fields are turned into text by concatenating
        // with an empty string.
        params.put("userID", UserConfig.getUserID() + "");


        NetUtil.request(CouponGiveActivity.this, 0, NetUrl.changeCouponURL(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo response) {
                notCancelPd.hide();
                if (response != null && response.isSuccess()) {
                    if (curType == 1) {
                        showToast("转赠成功");

                    } else {
                        showToast("转借成功");
                    }
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                } else if (response != null) {
                    // A failed but non-null response still closes with RESULT_OK, then shows the
                    // server message, or a generic failure text when the message is null or empty.
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                    showToast(response != null && response.getMessage() != null && !response.getMessage().isEmpty() ? response.getMessage() : "请求失败");
                } else {
                    showToast("网络请求异常,请重试");
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String error) {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");

            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                notCancelPd.hide();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i(TAG, "已获取相机权限");
        scanPerson();

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i(TAG, "拒绝权限请求 ");
        String tipMsg = "如果不打开权限则无法使用该功能,点击确定去打开权限";
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle("权限已经被您拒绝").setRationale(tipMsg).setRequestCode(REQUEST_CAMERA).build().show();
        }

    }


    /**
     * Shared by the runtime permission request and the app-settings dialog, so both paths can lead
     * back to scanPerson.
     */
    public static final int REQUEST_CAMERA = 10002;
}
