/*
 * Shows the signed-in user's cars in a pull-to-refresh list and lets the user lock, unlock, unbind
 * or certify each car through server requests. queryList is the hub: it runs on resume, on
 * pull-to-refresh, on the retry panel, on any of five app broadcasts, and after every lock and
 * unbind outcome. It refills appCarList, which the CarAdapter shares, and copies the result into
 * the cached UserConfig user. Adapter taps come back through onUserClick and onUserLongClick. A
 * lock tap on a car whose certification bit is unset opens a slide-in certification panel; that
 * panel starts either a certificate lookup or an identity-auth screen.
 */
package cn.com.pelrara.mobilepark.mycar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.account.PlateAddActivity;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppCarCertificate;
import cn.com.pelrara.mobilepark.bo.AppMyCarParkInfo;
import cn.com.pelrara.mobilepark.bo.AppNewAuthType;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.certificate.CarCertificateActivity;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.msg.MsgDAO;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.mobilepark.park.OnUserLongClickListener;
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.XListView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own views and as the click and long-click listener for the
 * adapter rows, so a single instance handles both kinds of events.
 */
public class MyCarListActivity extends BaseActivity implements OnClickListener, OnUserClickListener, OnUserLongClickListener {

    private static final String TAG = MyCarListActivity.class.getSimpleName();

    /**
     * The same list instance is handed to CarAdapter in initView, so every clear, add or remove
     * here must be followed by notifyDataSetChanged, and the field must never be reassigned or the
     * adapter would keep showing the old list.
     */
    private List<AppCar> appCarList = new ArrayList<AppCar>();
    private List<AppMyCarParkInfo> carParkList = new ArrayList<AppMyCarParkInfo>();
    /**
     * Progress dialog used only by queryList; the non-cancelable notCancelPd covers lock, unbind,
     * delete, auto-lock and certificate requests so they cannot be dismissed mid-request.
     */
    private CustomProgressDialog pd;
    private BroadcastReceiver receiver = null;
    /**
     * Written by unbound and read back in its response callback instead of the method parameter,
     * so it always holds the plate of the most recently started unbind.
     */
    private String unBandPlate = "";
    private CustomProgressDialog notCancelPd;

    /**
     * curPlate and isClick together stop lockOrUnLockCar from starting a second certification
     * lookup for the same plate while getAuthInfo is still waiting; both are set in getAuthInfo
     * and isClick is cleared in its callbacks.
     */
    private String curPlate = ""; // 当前车牌
    private int curCarID = -1;
    private boolean isClick = false;

    @BindView(R.id.btn_add_plate)
    Button btnAddPlate;
    @BindView(R.id.rl_open_auto_lock)
    RelativeLayout rlOpenAutoLock;
    @BindView(R.id.ll_autolock_ok)
    LinearLayout llAutoLockOk;
    @BindView(R.id.ll_autolock_cancel)
    LinearLayout llAutoLockCancel;
    @BindView(R.id.ll_car_owner_certify)
    LinearLayout llCarOwnerertify;
    @BindView(R.id.ll_other_certify)
    LinearLayout llOtherCertify;
    @BindView(R.id.rl_certify_notice)
    RelativeLayout rlCertifyNotice;
    @BindView(R.id.ll_notice_cancel)
    LinearLayout llNoticeCancel;

    @BindView(R.id.xListView)
    XListView xListView;
    @BindView(R.id.ll_no_net)
    LinearLayout llNoNet;
    @BindView(R.id.ll_no_plate)
    LinearLayout llNoPlate;

    private CarAdapter myCarAdapter;

    /**
     * initView must run before initData, because initData registers listeners on myCarAdapter,
     * which only exists once initView has created it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_car_list);
        ButterKnife.bind(this);

        initView();
        initData();
        registerReceivers();
    }

    /**
     * A launch extra of 2 under KEY_FROM_ROUTE_TO_MAIN asks the home activity held by the
     * application to refresh its view; any other value, including the default 0 when the extra is
     * absent, skips this.
     */
    private void initData() {
        int from = getIntent().getIntExtra("KEY_FROM_ROUTE_TO_MAIN", 0);
        if (from == 2) {
            PelraraApplication.getInstance().homeActivity.updateView();
        }
        myCarAdapter.setOnUserClickListener(this);
        myCarAdapter.setOnUserLongClickListener(this);
    }


    private void initView() {
        setPageTitle(getResources().getString(R.string.title_MyPlate));
        initGoBack();
        // The title-bar right button and btn_add_plate both open PlateAddActivity; the new plate
        // shows up through the queryList call in onResume when the user comes back.
        setBtnRight(R.drawable.icon_t, new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MyCarListActivity.this, PlateAddActivity.class);
                startActivity(intent);
            }
        });
        llNoNet.setOnClickListener(this);
        btnAddPlate.setOnClickListener(this);
        llAutoLockOk.setOnClickListener(this);
        llAutoLockCancel.setOnClickListener(this);
        myCarAdapter = new CarAdapter(this, appCarList);
        xListView.setAdapter(myCarAdapter);
        // Load-more is disabled because queryList always fetches the full list, which is why
        // CarListViewListener.onLoadMore is empty.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(new CarListViewListener());
        xListView.setRefreshTime("从未");
        pd = new CustomProgressDialog(this);
        llCarOwnerertify.setOnClickListener(this);
        llNoticeCancel.setOnClickListener(this);
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);
    }

    /**
     * Fetches the user's cars (including shared ones) and picks exactly one of three views: the
     * list when cars exist, the no-plate panel when the server returns none, or the no-net panel
     * when the request fails.
     */
    private void queryList() {
        // The parameter map is built before the running check, so an activity that is no longer
        // running sends no request and shows no dialog.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userID", UserConfig.getUserID() + "");
        if (!PelraraApplication.isRunning(this)) {
            return;
        }
        // The dialog is shown only while its context is still running and the activity is not
        // finishing, so a broadcast arriving during teardown does not open a dialog on a dying
        // window.
        if (pd != null && pd.getContext() != null && PelraraApplication.isRunning(pd.getContext()) && !isFinishing()) {
            pd.show(getResources().getString(R.string.pd_query));
        }
        NetUtil.request(this, NetUrl.getMyCarsWithShareURL(), map, new NetUtil.NetListenerR() {
            public void onResponse(ResultInfo response) {
                pd.hide();
                xListView.stopRefresh();
                if (response != null && response.isSuccess()) {
                    if (response.getData().containsKey("appCarsWithShare")) {
                        // The payload is used as a raw List and added straight into appCarList, so
                        // its items must already be AppCar objects as deserialised by NetUtil.
                        List list = (List) response.getData().get("appCarsWithShare");
                        // The old contents are always cleared before the new list is added, so a
                        // refresh replaces the list instead of appending to it; an empty server
                        // list leaves appCarList empty and leads to the no-plate panel.
                        if (appCarList != null && appCarList.size() > 0) {
                            appCarList.clear();
                        }
                        if (list != null && list.size() > 0) {
                            appCarList.addAll(list);
                        }
                        if (appCarList != null && appCarList.size() > 0) {
                            xListView.setVisibility(View.VISIBLE);
                            llNoPlate.setVisibility(View.GONE);
                            llNoNet.setVisibility(View.GONE);
                        } else {
                            xListView.setVisibility(View.GONE);
                            llNoPlate.setVisibility(View.VISIBLE);
                            llNoNet.setVisibility(View.GONE);
                        }
                        // Each fresh car inherits lastOrderInfo from the cached car with the same
                        // plate, compared case-insensitively; for example, a cached "ab123"
                        // carrying order info passes it to a returned "AB123". This merge has to
                        // read user.getCars() before the clear below wipes it.
                        UserBO user = UserConfig.getUser();
                        if (appCarList != null && appCarList.size() > 0) {
                            for (int j = 0; j < appCarList.size(); j++) {
                                for (int i = 0; i < user.getCars().size(); i++) {
                                    if (appCarList.get(j).getPlateNo().equalsIgnoreCase(user.getCars().get(i).getPlateNo())) {
                                        appCarList.get(j).setLastOrderInfo(user.getCars().get(i).getLastOrderInfo());
                                        break;
                                    }
                                }
                            }

                        }
                        // The cached user's car list is then replaced by the merged server list,
                        // so other screens reading UserConfig see the same cars as this page.
                        user.getCars().clear();
                        user.getCars().addAll(appCarList);
                        UserConfig.setUser(user);

                        myCarAdapter.notifyDataSetChanged();
                    } else {
                        appCarList.clear();
                        myCarAdapter.notifyDataSetChanged();
                        xListView.setVisibility(View.GONE);
                        llNoPlate.setVisibility(View.VISIBLE);
                        llNoNet.setVisibility(View.GONE);
                    }
                } else {
                    // On an unsuccessful response the list is emptied first, so the size check
                    // that follows finds no cars and the no-net panel appears in place of the
                    // list.
                    if (appCarList != null) {
                        appCarList.clear();
                    }
                    myCarAdapter.notifyDataSetChanged();
                    if (appCarList != null && appCarList.size() == 0) {
                        xListView.setVisibility(View.GONE);
                        llNoPlate.setVisibility(View.GONE);
                        llNoNet.setVisibility(View.VISIBLE);
                    } else {
                        showToast("网络请求失败!");
                    }
                }
            }
        }, new NetUtil.NetListenerError() {
            // A transport error shows the no-net panel plus a timeout toast; the netCheckER
            // callback below shows the same panel without a toast.
            public void onErrorResponse(String msg) {
                pd.hide();
                xListView.stopRefresh();
                xListView.setVisibility(View.GONE);
                llNoPlate.setVisibility(View.GONE);
                llNoNet.setVisibility(View.VISIBLE);
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener() {
            public void netCheckER() {
                xListView.stopRefresh();
                xListView.setVisibility(View.GONE);
                llNoPlate.setVisibility(View.GONE);
                llNoNet.setVisibility(View.VISIBLE);
                pd.hide();
            }
        });
    }

    /**
     * 注册广播接收者(车辆操作信息)
     */
    private void registerReceivers() {
        // Every one of these five actions triggers a full queryList, so any car, lock,
        // authorisation or sharing change broadcast elsewhere in the app refreshes this list while
        // the activity is alive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG");
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG");
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG");
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG");
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG");
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                // The action check repeats the filter's five actions, so an intent outside that
                // set is logged but never triggers a refresh.
                if ("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG".equals(intent.getAction()) || "cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG".equals(intent.getAction()) ||
                        "cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG".equals(intent.getAction()) || "cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG".equals(intent.getAction()) ||
                        "cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG".equals(intent.getAction())) {
                    queryList();
                }
            }
        };
        registerAppReceiver(receiver, intentFilter);
    }

    /**
     * Called only from onDestroy, pairing with the registration made in onCreate.
     */
    private void unregisterReceivers() {
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_plate:
                startActivity(new Intent(this, PlateAddActivity.class));
                break;
            case R.id.ll_autolock_ok:
                // 设置自动锁车
                setAutoLock(1);
                break;
            case R.id.ll_autolock_cancel:
                // Dismissing the auto-lock prompt stores the current time as the start of the
                // no-notice period; after a lock succeeds, the prompt reappears only when
                // UserConfig.isOverNoNoticeTime() is true.
                UserConfig.setNoNoticeStartTime(new Date().getTime());
                rlOpenAutoLock.setVisibility(View.GONE);
                rlOpenAutoLock.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.footer_disappear));
                break;
            case R.id.ll_car_owner_certify: // 车主认证
                // The tag is the AppCar that getAuthInfo attached to this button; without it there
                // is no car to look up, so the click is ignored.
                if (v.getTag() == null)
                    return;

                final AppCar car = (AppCar) v.getTag();
                rlCertifyNotice.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(this,
                        R.anim.footer_disappear);
                // The certificate lookup starts only after the hide animation finishes, so the
                // panel is gone before the progress dialog and the next screen appear; if the
                // animation cannot be loaded, the lookup starts at once.
                if (animation != null) {
                    rlCertifyNotice.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getCertificateCar(car.getPlateNo(), car.getCarID());
                        }
                    });
                } else {
                    getCertificateCar(car.getPlateNo(), car.getCarID());
                }
                break;
            case R.id.ll_notice_cancel: // 取消
                rlCertifyNotice.setVisibility(View.GONE);
                rlCertifyNotice.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.footer_disappear));
                break;
            // The no-net panel doubles as a tap-to-retry button.
            case R.id.ll_no_net:
                queryList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made in screens opened from here, such as an
        // added plate, car details or certification.
        queryList();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before the window goes away, and the receiver is removed so
        // broadcasts no longer call queryList on a destroyed activity.
        if (pd != null) {
            pd.dismiss();
        }
        if (notCancelPd != null) {
            notCancelPd.dismiss();
        }
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * The adapter reports the action by id: 1 is the lock toggle (car stored in the plain view
     * tag), 2 opens car details and 3 deletes; for ids 2 and 3 the car is stored under the
     * R.string.secondparm tag key.
     */
    @Override
    public void onUserClick(View v, int id) {
        if (id == 1) {
            final AppCar car = (AppCar) v.getTag();
            if (car == null) return;

            // 锁车中或解锁中
            if (car.getIsLock() == 3 ||
                    car.getIsLock() == 2) {
                return;
            }

            // Only isLock 1 (locked) produces an unlock request (flag 0); every other settled
            // value, such as 0, produces a lock request (flag 1).
            int operateFlag = 1;
            if (car.getIsLock() == 1) {    //已锁状态（执行解锁操作）
                operateFlag = 0;
            }
            lockOrUnLockCar(car, operateFlag);
        } else if (id == 2) {
            final AppCar car = (AppCar) v.getTag(R.string.secondparm);
            Intent intent = new Intent(this, CarDetailInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("carInfo", car);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (id == 3) {
            final AppCar car = (AppCar) v.getTag(R.string.secondparm);
            if (car == null || StringUtil.isNull(car.getPlateNo()))
                return;

            deleteCar(car.getPlateNo());
        }

    }

    /**
     * Sends the same unbind request as unbound but without a confirmation dialog; on success it
     * edits only the cached user and lets the queryList refetch rebuild appCarList.
     */
    public void deleteCar(String plateNo) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("userID", UserConfig.getUserID() + "");
        map.put("plate", plateNo);
        map.put("plateOperationType", "2");
        notCancelPd.show("正在删除车辆...");

        NetUtil.request(this, NetUrl.unbindCarURL(), map,
                new NetUtil.NetListenerR() {
                    public void onResponse(ResultInfo response) {
                        notCancelPd.hide();
                        if (response != null && response.isSuccess()) {
                            showToast("车辆解除绑定成功");

                            // Removes the first cached car whose plate matches case-insensitively,
                            // writes the user back, deletes that plate's service messages, and
                            // announces the removal through two broadcasts before refreshing.
                            List<AppCar> cars = UserConfig.getUser().getCars();
                            if (cars != null && cars.size() > 0) {
                                for (int i = 0; i < UserConfig.getUser().getCars().size(); i++) {
                                    if (UserConfig.getUser().getCars().get(i).getPlateNo().equalsIgnoreCase(plateNo)) {
                                        UserBO user = UserConfig.getUser();
                                        user.getCars().remove(i);
                                        UserConfig.setUser(user);
                                        break;
                                    }
                                }
                            }
                            MsgDAO.deleteServiceItemByPlate(plateNo);
                            sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_PLATE_SUCCESS"));
                            sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE_SUCCESS"));
                            queryList();
                        } else if (response != null) {
                            // Prefers the server's non-empty message; a null response gets a fixed
                            // failure text instead.
                            showToast(response.getMessage() != null && !response
                                    .getMessage().isEmpty() ? response
                                    .getMessage() : "车辆删除失败");
                        } else {
                            showToast("车辆删除失败。");
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    public void onErrorResponse(String msg) {
                        notCancelPd.hide();
                        showToast("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {
                    public void netCheckER() {
                        notCancelPd.hide();
                    }
                });
    }

    /**
     * Reached only from the confirmation dialog in onUserLongClick; plateOperationType 2 is the
     * same value deleteCar sends to the same URL.
     */
    private void unbound(String plateNo) {

        unBandPlate = plateNo;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userID", UserConfig.getUserID() + "");
        map.put("plate", plateNo);
        map.put("plateOperationType", "2");
        notCancelPd.show("正在解绑定...");

        NetUtil.request(this, NetUrl.unbindCarURL(), map,
                new NetUtil.NetListenerR() {
                    public void onResponse(ResultInfo response) {
                        notCancelPd.hide();
                        if (response != null && response.isSuccess()) {

                            // On success the plate is removed from both the cached user and
                            // appCarList, each matched case-insensitively, so the row disappears
                            // at once; queryList then fetches the server's list to confirm.
                            List<AppCar> cars = UserConfig.getUser().getCars();
                            if (cars != null && cars.size() > 0) {
                                for (int i = 0; i < UserConfig.getUser().getCars().size(); i++) {
                                    if (UserConfig.getUser().getCars().get(i).getPlateNo().equalsIgnoreCase(unBandPlate)) {
                                        UserBO user = UserConfig.getUser();
                                        user.getCars().remove(i);
                                        UserConfig.setUser(user);
                                        break;
                                    }
                                }
                            }

                            if (appCarList != null && appCarList.size() > 0) {
                                for (int i = 0; i < appCarList.size(); i++) {
                                    if (appCarList.get(i).getPlateNo().equalsIgnoreCase(unBandPlate)) {
                                        appCarList.remove(i);
                                        myCarAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            showToast("车辆解除绑定成功");
                            queryList();
                            MsgDAO.deleteServiceItemByPlate(unBandPlate);
                            sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_PLATE_SUCCESS"));
                            sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE_SUCCESS"));
                        } else {
                            // The null check is inside the condition, so a null response falls
                            // through to the fixed failure text instead of throwing.
                            showToast(response != null && response.getMessage() != null && !"".equalsIgnoreCase(response
                                    .getMessage()) ? response.getMessage() :
                                    "车辆解除绑定失败");
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    public void onErrorResponse(String msg) {
                        notCancelPd.hide();
                        showToast("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {
                    public void netCheckER() {
                        notCancelPd.hide();
                    }
                });
    }

    /**
     * 锁车/解锁
     */
    private void lockOrUnLockCar(final AppCar car, final int OperateFlag) {
        // When the certification bit is unset, no lock request is sent; the certification panel is
        // shown instead through getAuthInfo, and a repeat tap on the same plate while that lookup
        // is pending only shows a "please wait" toast.
        if (car == null) return;
        int state = car.getCarState();
        final String plateNumber = car.getPlateNo();
        final int parkId = car.getParkID();
        if (BitUtils.getBitValue(state, 2) != 1) {//判断是否已完成车主认证
            if (isClick && curPlate.equalsIgnoreCase(plateNumber)) {
                showToast("正在请求中，请稍候...");
                return;
            }
            getAuthInfo(car);
            return;
        }
        // The row found by an exact, case-sensitive plate match is set to 2 (unlocking) or 3
        // (locking) before the request, so the adapter can show progress and onUserClick rejects
        // further taps; the queryList in every callback below brings back the server's real state.
        for (int i = 0; i < appCarList.size(); i++) {
            if (appCarList.get(i).getPlateNo().equals(plateNumber)) {
                if (OperateFlag == 0) {//解锁
                    appCarList.get(i).setIsLock(2);
                } else if (OperateFlag == 1) {//上锁
                    appCarList.get(i).setIsLock(3);
                }
                break;
            }
        }

        myCarAdapter.notifyDataSetChanged();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userID", UserConfig.getUserID() + "");
        map.put("parkID", parkId + "");
        map.put("plate", plateNumber);
        // lockflag follows the rule in the inline comment: 1 locks, 0 unlocks; the same flag
        // chooses the dialog text below.
        map.put("lockflag", OperateFlag + ""); //锁车状态标志（1.锁车,0 解锁）

        if (OperateFlag == 1) {
            notCancelPd.show("正在锁车中...");
        } else if (OperateFlag == 0) {
            notCancelPd.show("正在解锁中...");
        }

        NetUtil.requestWithNewPolicy(this, 0,
                NetUrl.lockCardURL(), map,
                new NetUtil.NetListenerR() {
                    public void onResponse(ResultInfo response) {
                        notCancelPd.hide();
                        if (response != null && response.isSuccess()) {
                            if (OperateFlag == 1) {
                                showToast("锁车成功！");
                                // After a successful lock, the auto-lock prompt slides in only
                                // when BitUtils.getBitValue(extraState, 1) is 0 and the no-notice
                                // period set by ll_autolock_cancel has passed.
                                int flag = UserConfig.getUser().getExtraState();
                                if (BitUtils.getBitValue(flag, 1) == 0 && UserConfig.isOverNoNoticeTime()) {
                                    rlOpenAutoLock.setVisibility(View.VISIBLE);
                                    rlOpenAutoLock.startAnimation(AnimationUtils.loadAnimation(MyCarListActivity.this,
                                            R.anim.footer_appear));
                                }

                            } else if (OperateFlag == 0) {
                                showToast("解锁成功！");
                            }

                            // Other screens learn about a successful lock or unlock through this
                            // broadcast; it is not one of the actions this activity's own receiver
                            // listens for.
                            sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_SUCCESS"));
                        } else {
                            showToast(response != null && response.getMessage() != null && !"".equalsIgnoreCase(response.getMessage()) ? response.getMessage() : "请求失败");
                        }

                        // Runs after success and failure alike, and the error and netCheck
                        // callbacks below do the same, so the optimistic in-progress state is
                        // always replaced by a fresh list.
                        queryList();
                    }
                }, new NetUtil.NetListenerError() {
                    public void onErrorResponse(String msg) {
                        notCancelPd.hide();
                        showToast("连接超时，请稍后重试");
                        queryList();
                    }
                }, new OnNetCheckListener() {
                    public void netCheckER() {
                        notCancelPd.hide();
                        queryList();
                    }
                });
    }

    /**
     * Pull-to-refresh simply reruns queryList, whose callbacks call stopRefresh to end the pull
     * animation.
     */
    class CarListViewListener implements XListView.IXListViewListener {

        public void onRefresh() {
            queryList();
        }

        public void onLoadMore() {

        }

    }

    /**
     * Only long-click id 0 is handled: a locked car (isLock 1) is refused with a toast, and any
     * other car gets a confirmation dialog whose positive button calls unbound.
     */
    @Override
    public void onUserLongClick(View v, int id) {
        final AppCar car = (AppCar) v.getTag(R.string.secondparm);
        if (car == null) return;

        if (id == 0) {
            if (car.getIsLock() == 1) {//已经锁车状态不能再删除
                showToast("请先解锁，当解锁后才能进行删除的操作");
                return;
            }

            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setTitle("删除车辆提醒")
                    .setMessage("是否确定删除此车辆？")
                    .setPositiveButton(R.string.button_positive,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    unbound(car.getPlateNo());
                                }
                            }).setNegativeButton(R.string.button_negative, null)
                    .create().show();
        }
    }

    /**
     * The on/off state sent to the server is the raw flag, while the value stored locally
     * afterwards is decided by BitUtils.getBitValue(flag, 1); the only caller passes 1.
     */
    private void setAutoLock(int flag) {
        boolean on = false;
        if (BitUtils.getBitValue(flag, 1) == 1) {
            on = true;
        }
        final boolean isLock = on;
        Map<String, String> map = new HashMap<String, String>();
        map.put("value", flag + "");

        // The network is checked before the dialog opens, so with no connection nothing is shown
        // but the no-net toast; the null netCheck listener passed below relies on this check.
        if (!PelraraApplication.isNetworkAvailable(this)) {
            showToast(getResources().getString(R.string.no_net));
            return;
        }
        notCancelPd.show(getResources().getString(R.string.pd_handle));
        NetUtil.request(this, 0, NetUrl.autoLockCarURL(),
                map, ResultInfo.class, new NetUtil.NetListenerT() {
                    public <T> void onResponse(T response) {

                        notCancelPd.hide();
                        // The prompt is hidden on any response, success or not, so it never stays
                        // open after the user has answered it.
                        if (rlOpenAutoLock.getVisibility() == View.VISIBLE) {
                            rlOpenAutoLock.setVisibility(View.GONE);
                            rlOpenAutoLock.startAnimation(AnimationUtils.loadAnimation(MyCarListActivity.this, R.anim.footer_disappear));
                        }
                        ResultInfo respInfo = (ResultInfo) response;
                        if (respInfo == null || !respInfo.isSuccess() || UserConfig.getUser() == null) {
                            return;
                        }
                        UserBO user = UserConfig.getUser();
                        // The whole extraState is replaced with 1 or 0 rather than a single bit
                        // being changed, and it is stored only when the response succeeded and a
                        // cached user exists.
                        if (isLock) {
                            user.setExtraState(1);
                        } else {
                            user.setExtraState(0);
                        }
                        UserConfig.setUser(user);
                    }
                }, new NetUtil.NetListenerError() {
                    public void onErrorResponse(String msg) {
                        notCancelPd.hide();
                        showToast("连接超时，请稍后重试");
                    }
                }, null);
    }

    /**
     * Rebuilds the rows of the certification panel, one clickable row per auth type; the auth type
     * and the car are stored as view tags so the shared click handler can read them when the row
     * is tapped.
     */
    private void createIdentifyView(List<AppParkAuthType> authList, final AppCar car) {
        if (authList == null)
            return;

        // Old rows are removed first, so opening the panel for a different car never shows the
        // previous car's options.
        llOtherCertify.removeAllViews();
        for (int i = 0; i < authList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.identify_name, null);
            final TextView tvCertifyName = (TextView) view.findViewById(R.id.tv_certify_name);
            view.setTag(R.id.tag_first, authList.get(i));
            view.setTag(R.id.tag_second, car);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppParkAuthType authType = (AppParkAuthType) v.getTag(R.id.tag_first);
                    AppCar CardInfo = (AppCar) v.getTag(R.id.tag_second);
                    // A row missing either tag only closes the panel.
                    if (authType == null || CardInfo == null) {
                        rlCertifyNotice.setVisibility(View.GONE);
                        rlCertifyNotice.startAnimation(AnimationUtils.loadAnimation(MyCarListActivity.this, R.anim.footer_disappear));
                        return;
                    }
                    Intent intent = new Intent(MyCarListActivity.this, IdentityAuthActivity.class);
                    Bundle bundle = new Bundle();
                    // The panel's AppParkAuthType is copied field by field into an AppNewAuthType,
                    // and the park, plate and containAuthInfo value 2 are added, which is the form
                    // IdentityAuthActivity is launched with here.
                    AppNewAuthType type = new AppNewAuthType();
                    type.setApplyKey(authType.getApplyKey());
                    type.setAuthTypeID(authType.getAuthTypeID());
                    type.setAuthTypeName(authType.getAuthTypeName());
                    type.setNoNeedPlate(authType.getNoNeedPlate());
                    bundle.putSerializable("authtype", type);
                    bundle.putInt("parkid", authType.getParkID());
                    bundle.putString("parkName", authType.getParkName());
                    bundle.putString("plate", CardInfo.getPlateNo());
                    intent.putExtra("containAuthInfo", 2);
                    intent.putExtras(bundle);
                    rlCertifyNotice.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(MyCarListActivity.this, R.anim.footer_disappear);
                    // As with owner certification, the next screen opens only after the panel's
                    // hide animation ends, or at once when no animation could be loaded.
                    if (animation != null) {
                        rlCertifyNotice.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                startActivity(intent);
                            }
                        });
                    } else {
                        startActivity(intent);
                    }
                }
            });
            // Names are shown with the "认证" suffix exactly once: a name already ending in it is
            // used as is, and any other name, such as "X", becomes "X认证".
            if (authList.get(i).getAuthTypeName().endsWith("认证")) {
                tvCertifyName.setText(authList.get(i).getAuthTypeName());
            } else {
                tvCertifyName.setText(String.format("%s认证", authList.get(i).getAuthTypeName()));
            }
            // Each row fills the width and is 48 units tall, converted by
            // PelraraApplication.getFixPx for this device.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, PelraraApplication.getFixPx(this, 48));
            llOtherCertify.addView(view, params);
        }
    }

    /*车辆认证类型*/
    private void getAuthInfo(final AppCar car) {
        // Fetches the auth types available for the car's park and plate, then always slides in the
        // certification panel, with the extra-auth section shown only when the list is non-empty.
        Map<String, String> map = new HashMap<String, String>();
        map.put("parkID", car.getParkID() + "");
        map.put("plate", car.getPlateNo());
        // The car stored here is the one the owner-certify button passes to getCertificateCar from
        // onClick, so it must be set before the panel can be shown.
        llCarOwnerertify.setTag(car);
        curPlate = car.getPlateNo();
        isClick = true;
        NetUtil.request(this, 0, NetUrl.getAuthByPlateUrl(), map, new TypeToken<List<AppParkAuthType>>() {
                }.getType(),
                new NetUtil.NetListenerL() {

                    @Override
                    public <T> void onResponse(List<T> authList, String errorCode) {
                        // isClick is cleared on both response and error, ending the duplicate-tap
                        // guard in lockOrUnLockCar.
                        isClick = false;
                        if (authList == null) {
                            llOtherCertify.setVisibility(View.GONE);
                        } else if (authList.size() > 0) {
                            llOtherCertify.setVisibility(View.VISIBLE);
                            createIdentifyView((List<AppParkAuthType>) authList, car);
                        } else {
                            llOtherCertify.setVisibility(View.GONE);
                        }
                        rlCertifyNotice.setVisibility(View.VISIBLE);
                        rlCertifyNotice.startAnimation(AnimationUtils.loadAnimation(MyCarListActivity.this,
                                R.anim.footer_appear));
                    }
                }, new NetUtil.NetListenerError() {

                    @Override
                    public void onErrorResponse(String msg) {
                        isClick = false;
                        llOtherCertify.setVisibility(View.GONE);
                        rlCertifyNotice.setVisibility(View.VISIBLE);
                        rlCertifyNotice.startAnimation(AnimationUtils.loadAnimation(MyCarListActivity.this,
                                R.anim.footer_appear));
                    }
                }, null);
    }

    /**
     * Fetches the stored certificate for a plate and opens CarCertificateActivity with the plate
     * and carID, adding the certificate only when the response carries a non-null one; a failure
     * only shows a toast.
     */
    private void getCertificateCar(final String plate, final int carID) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userID", UserConfig.getUserID() + "");
        map.put("plate", plate);
        notCancelPd.show(getResources().getString(R.string.pd_query));

        NetUtil.request(this, NetUrl.getCarCertificateURL(), map,
                new NetUtil.NetListenerR() {
                    public void onResponse(ResultInfo response) {
                        notCancelPd.hide();
                        if (response != null && response.isSuccess()) {
                            Intent intent = new Intent(MyCarListActivity.this, CarCertificateActivity.class);
                            if (response.getData().containsKey("CarCertificateData")) {
                                // The value under CarCertificateData is cast directly, so NetUtil
                                // must already have deserialised it as an AppCarCertificate.
                                AppCarCertificate carCertificate = (AppCarCertificate) response.getData().get("CarCertificateData");
                                if (carCertificate != null)
                                    intent.putExtra("KEY_CAR_CERTIFICATE", carCertificate);
                            }
                            intent.putExtra("plate", plate);
                            intent.putExtra("carID", carID);
                            startActivity(intent);
                        } else if (response != null) {
                            showToast(response.getMessage() != null && !response
                                    .getMessage().isEmpty() ? response
                                    .getMessage() : "操作请求失败");
                        } else {
                            showToast("操作请求失败!");
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    public void onErrorResponse(String msg) {
                        notCancelPd.hide();
                        showToast("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {
                    public void netCheckER() {
                        notCancelPd.hide();
                    }
                });

    }
}
