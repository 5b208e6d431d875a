/*
 * Shows the locally stored message list, lets the user delete entries one at a time or in bulk,
 * and turns a tapped message into a follow-up action. Depending on the message, that action opens
 * a park, bill, coupon, parking-space or in-park map screen, or locks or unlocks a car. The list
 * is reloaded from MsgDAO through queryList, which starts a GetMsgAysn task. onCreate loads it
 * once, onResume starts a pull refresh that first asks the server for unread messages, and most of
 * the registered app broadcasts trigger another reload. Taps reach onUserClick from the adapter
 * and are dispatched by click action and then, in itemClickDoWithData, by message type. Overlay
 * panels (unlock tip, certify notice, auto-lock prompt) share fields such as curPlate, curParkID
 * and curClickSpace between the click that opens them and the later confirm.
 */
package cn.com.pelrara.mobilepark.msg;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseFragmentActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppAuthMsg;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppCarAuthMsg;
import cn.com.pelrara.mobilepark.bo.AppCarCertificate;
import cn.com.pelrara.mobilepark.bo.AppDisCountMsg;
import cn.com.pelrara.mobilepark.bo.AppMsgDetail;
import cn.com.pelrara.mobilepark.bo.AppNewAuthType;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.AppParkeleDiscont;
import cn.com.pelrara.mobilepark.bo.AppParkingSpace;
import cn.com.pelrara.mobilepark.bo.AppParkingSpaceMsg;
import cn.com.pelrara.mobilepark.bo.AppParkingSpaceRentMsg;
import cn.com.pelrara.mobilepark.bo.CarMsg;
import cn.com.pelrara.mobilepark.bo.CheckVisitorMsg;
import cn.com.pelrara.mobilepark.bo.LockCarMsg;
import cn.com.pelrara.mobilepark.bo.LongRentFee;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ParkMsg;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceNoticeMsg;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceOrder;
import cn.com.pelrara.mobilepark.bo.ParkingSpacePoint;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceReservationMsg;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpaceMsg;
import cn.com.pelrara.mobilepark.bo.ReplyHelpMsg;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.RoadsideUnpayMsg;
import cn.com.pelrara.mobilepark.bo.ServiceItemBO;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.certificate.CarCertificateActivity;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.coupon.NewCouponDetailActivity;
import cn.com.pelrara.mobilepark.findcar.FindCarUtil;
import cn.com.pelrara.mobilepark.findcar.ParkMapActivity;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.mobilepark.mycar.MyCarListActivity;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.OrderDetailActivity;
import cn.com.pelrara.mobilepark.order.OrderPayActivity;
import cn.com.pelrara.mobilepark.order.OrderUnPayActivity;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.mobilepark.park.ParkDetailInforActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkSpaceRentActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceLongPayActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceOrderDetailActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpacePayActivity;
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import cn.com.pelrara.mobilepark.person.MyParkSpaceActivity;
import cn.com.pelrara.mobilepark.person.MyParkSpaceRenewActivity;
import cn.com.pelrara.mobilepark.setting.HelpActivity;
import cn.com.pelrara.mobilepark.setting.HelpHistoryActivity;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.XListView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgActivity extends BaseFragmentActivity implements android.view.View.OnClickListener, OnUserClickListener
{
    // 通知接收
    private BroadcastReceiver receiver = null;
    /**
     * Backing list shared by reference with MsgItemAdapter. GetMsgAysn clears and refills it on
     * the main thread, and the adapter's selection array is read by index against it in deleteMsg,
     * so positions in both must match.
     */
    private List<ServiceItemBO> showListData = Collections.synchronizedList(new ArrayList<ServiceItemBO>());
    /**
     * Message code that the delete worker thread posts to handle once the MsgDAO deletes are done.
     */
    private static final int SERVICE_DELETE = 1;
    private static final int CONTEXTMENU_DELETE = 0;
    private static final String TAG = MsgActivity.class.getSimpleName();
    private int listNum = 0;
    // 解锁菜单对话框
    @BindView(R.id.rl_unlock_dialog)
    RelativeLayout unlockTip;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.ll_ok)
    LinearLayout llOK;
    @BindView(R.id.ll_cancel)
    LinearLayout llCancel;
    /**
     * Plate and park ID of the lock message that opened the unlock tip. They are set in
     * itemClickDoWithData for msgType 12 and read when the user confirms with ll_ok, so a second
     * lock message overwrites the pending target.
     */
    private String curPlate = "";
    private int curParkID = 0;
    // 列表控件
    @BindView(R.id.lstv_service)
    XListView msgListView;
    /**
     * Renders showListData and reports row taps back through onUserClick. It also owns delete mode
     * and the per-row selection flags.
     */
    private MsgItemAdapter adapter;
    /**
     * Mirror of adapter.isSelectAll(), kept in step by changeSelectAllState and the select-all
     * toggle. When true, the delete thread clears the whole store instead of deleting the chosen
     * rows.
     */
    private boolean isSelectAll = false;

    /**
     * Set to true when getAuthInfo sends its request and back to false in both of that request's
     * callbacks.
     */
    private boolean isClick = false;// 当前是否弹出认证信息框
    /**
     * Plate of the car whose lock attempt led to the certify notice, recorded by getAuthInfo.
     */
    private String clickMsgPlate = "";// 点击消息弹出认证信息框的车牌号
    @BindView(R.id.rl_auth_notice)
    RelativeLayout rlCertifyNotice;
    @BindView(R.id.ll_car_owner_certify)
    LinearLayout llCarOwnerertify;
    @BindView(R.id.ll_other_auth)
    LinearLayout llOtherCertify;
    @BindView(R.id.ll_autolock_ok)
    LinearLayout llAutoLockOk;
    @BindView(R.id.ll_autolock_cancel)
    LinearLayout llAutoLockCancel;
    @BindView(R.id.rl_autolock_dialog)
    RelativeLayout rlOpenAutoLock;
    @BindView(R.id.ll_notice_cancel)
    LinearLayout llNoticeCancel;
    /**
     * Dialog for the in-park map lookup started by a msgType 28 tap. It is hidden in the map
     * download-success and check-fail broadcast cases, not by a request callback.
     */
    private CustomProgressDialog pd;
    /**
     * Non-cancelable progress dialog shown by every network follow-up and by bulk delete. Each
     * success, error and net-check callback hides it again.
     */
    private CustomProgressDialog notCancelPd;

    // 自定义menu
    @BindView(R.id.tv_select_all)
    TextView tvSelectAll;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.ll_no_msg)
    LinearLayout ll_no_msg;

    @BindView(R.id.ll_delete_button)
    RelativeLayout ll_delete_button;

    /**
     * Order matters here. bind must come before initView because initView wires the bound views.
     * initView creates the adapter and dialogs that the receiver and the first load's
     * onPostExecute use, so it must run before registerReceivers and initData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.service);
        ButterKnife.bind(this);
        initView();
        registerReceivers();
        initData();
    }

    /**
     * @throws
     * @Title: registerReceivers
     * @Description: 注册广播接收器
     */
    private void registerReceivers()
    {
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        // Every action registered here is also listed in the switch below. An action added only to
        // the filter would reach the default case and do nothing.
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARK_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VISITOR");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GUANZHU_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BANGDINGPLATE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE_SUCCESS");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_FULL_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WITHDRAW_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_NEAR_OVERTIME_RECEIVE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_ALREADY_OVERTIME_RECEIVE_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_REPLY_HELP");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PATROL_PROBLEM");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LONG_RENT_XU");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_TEN_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_FIFTEEN_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_UNPAY_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_AUTH_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_NORMAL_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LULU_NORMAL_MSG");
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Most actions only reload the local list, because the message was stored before
                // the broadcast. Car entry, map download success and map check failure get extra
                // handling.
                switch (intent.getAction())
                {
                    case "cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG":      //车牌共享
                    case "cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_WITHDRAW_MSG":       //提现申请通知
                    case "cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VISITOR":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_BANGDINGPLATE_MSG":  //帮绑车申请
                    case "cn.com.pelrara.changzhoupark.BROADCAST_GUANZHU_MSG":        //关注
                    case "cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG":        //有车辆锁定
                    case "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARK_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS"://取消收藏停车场成功
                    case "cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE_SUCCESS": //解绑车牌成功
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_MSG": // 停车位消息
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_FULL_MSG":
                    // 车位分享相关消息
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG": //预约已经被取消
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG"://预约即将超时
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG"://预约已经超时
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG": //预约成功
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_NEAR_OVERTIME_RECEIVE_MSG"://预约即将超时
                    case "cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_ALREADY_OVERTIME_RECEIVE_MSG"://预约已经超时
                    case "cn.com.pelrara.changzhoupark.BROADCAST_REPLY_HELP":// 回复求助
                    case "cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG":// 最新停车券
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PATROL_PROBLEM":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_LONG_RENT_XU": // 车位续租
                    case "cn.com.pelrara.changzhoupark.BROADCAST_CAR_AUTH_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_TEN_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_FIFTEEN_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_UNPAY_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_NORMAL_MSG":
                    case "cn.com.pelrara.changzhoupark.BROADCAST_LULU_NORMAL_MSG":
                        // initData ends in queryList, which cancels any load still running, so a
                        // burst of broadcasts leaves only the newest load to fill the list.
                        initData();
                        break;
                    case "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG": //车辆入场
                        // Besides reloading, a car-entry broadcast may carry the reservation
                        // message as the "msgData" extra. Stay info is stored only when bit 12 of
                        // its parkAppState is 1 and the park ID is 3000238.
                        initData();
                        if (intent.getSerializableExtra("msgData") != null)
                        {
                            ParkingSpaceReservationMsg parkingMsg = (ParkingSpaceReservationMsg) intent.getSerializableExtra("msgData");
                            if (BitUtils.getBitValue(parkingMsg.getParkAppState(), 12) == 1 && parkingMsg.getParkID() == 3000238)
                            {
                                SysConfig.setStayInfo(3000238, parkingMsg.getPlate(), parkingMsg.getRegionName(), parkingMsg.getParkingSpaceCode());
                            }
                        }
                        break;
                    case "cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS": //区域地图下载成功
                        //显示区域地图
                        pd.hide();
                        getPointRequest();
                        break;
                    case "cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL":
                        // The failure toast is shown only while this activity is the top one, so a
                        // failed map check started from another screen is ignored here.
                        if (!PelraraApplication.isTopActivity(MsgActivity.this, MsgActivity.class.getName()))
                        {
                            return;
                        }
                        pd.hide();
                        showToast("场内地图查询失败");
                        break;
                    default:
                        break;
                }
            }
        };

        // Registered through the base class's registerAppReceiver. onDestroy releases it with
        // unregisterReceivers, so the receiver lives exactly as long as the activity.
        registerAppReceiver(receiver, filter);
    }

    /**
     * @throws
     * @Title: unregisterReceivers
     * @Description: 取消注册广播接收器
     */
    private void unregisterReceivers()
    {
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume, so each visible period is reported as
        // one page session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Starts the list's pull-to-refresh on every resume. The refresh listener set in initView
        // is UnReadMsgListViewListener, which fetches unread messages and then reloads the local
        // list.
        msgListView.startRefresh();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy()
    {
        // Dialogs still attached when the activity's window goes away cause a leaked-window error,
        // so both are dismissed before super.onDestroy.
        if (pd != null)
        {
            pd.dismiss();
        }
        if (notCancelPd != null)
        {
            notCancelPd.dismiss();
        }
        if (getMsgAysn != null)
        {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the pending load
            // no longer touches this activity's views or list.
            getMsgAysn.cancel(true);
            getMsgAysn = null;
        }
        if (deleteThread != null)
        {
            deleteThread.interrupt();
            deleteThread = null;
        }
        PelraraApplication.getInstance().destoryData();
        // Must pair with the registration in registerReceivers. Without it, later broadcasts would
        // reach a destroyed activity and call initData on it.
        unregisterReceivers();
        super.onDestroy();
    }



    private void initView()
    {
        // Created before any broadcast can arrive, because the map broadcast cases call pd.hide()
        // without a null check.
        pd = new CustomProgressDialog(this);
        llAutoLockOk.setOnClickListener(this);
        llAutoLockCancel.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        // Delete stays unclickable until onUserClick with action 2 sees at least one selected row.
        tvDelete.setClickable(false);
        unlockTip.setOnClickListener(this);
        // listview
        msgListView.setDividerHeight(0);
        LinearLayout.LayoutParams listViewParam = (LinearLayout.LayoutParams) msgListView.getLayoutParams();
        listViewParam.setMargins(0, 0, 0, 0);
        msgListView.setLayoutParams(listViewParam);

        // Pull-down refresh is enabled and pull-up load-more is disabled, so in practice only
        // onRefresh fires on the listener.
        msgListView.setXListViewListener(new UnReadMsgListViewListener());
        msgListView.setPullLoadEnable(false);
        msgListView.setPullRefreshEnable(true);

        // The adapter gets the same showListData instance, so updateData after a refill only needs
        // to redraw.
        adapter = new MsgItemAdapter(MsgActivity.this, showListData);
        adapter.setOnUserClickListener(this);
        msgListView.setAdapter(adapter);
        // 标题
        setPageTitle(getResources().getString(R.string.title_msg));

        // 返回
        initGoBack();

        ll_delete_button.setOnClickListener(this);

        //事件
        setBtnRightBtn("取消", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                adapter.setShowDeleteFlag(false);
                switchSate();
                ll_delete_button.setVisibility(View.GONE);
            }
        });

        // The delete icon enters delete mode and shows the bottom bar. It refreshes the select-all
        // label so it matches the adapter's current selection.
        setBtnRight(R.drawable.delete_b, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                adapter.setShowDeleteFlag(true);
                switchSate();
                changeSelectAllState();
                ll_delete_button.setVisibility(View.VISIBLE);
            }
        });

        // The right title button starts hidden; GetMsgAysn.onPostExecute calls setbackSate when
        // the list has items and setRightInVisible when it is empty.
        setRightInVisible();

        llOK.setOnClickListener(this);
        llCancel.setOnClickListener(this);
        llCarOwnerertify.setOnClickListener(this);
        llNoticeCancel.setOnClickListener(this);

        // Made non-cancelable so it stays up until a request callback or the delete handler hides
        // it.
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);
    }

    /**
     * @throws
     * @Title: changeSelectAllState
     * @Description: 改变全选按钮的状态
     */
    private void changeSelectAllState()
    {
        // Sets the label to "全部取消" when every row is selected and "全部选择" otherwise, and copies
        // that state into isSelectAll. deleteMsg's worker uses isSelectAll to choose between a
        // full wipe and per-item deletes.
        if (adapter.isSelectAll())
        {
            tvSelectAll.setText("全部取消");
            isSelectAll = true;
        }
        else
        {
            tvSelectAll.setText("全部选择");
            isSelectAll = false;
        }
    }

    @Override
    public void onClick(View v)
    {

        // Handles the activity's own buttons. The item rows report through onUserClick instead.
        switch (v.getId())
        {
            case R.id.ll_autolock_cancel:
                // Records now as the start of the "don't remind" period.
                // UserConfig.isOverNoNoticeTime gates every later showing of the auto-lock prompt.
                UserConfig.setNoNoticeStartTime(new Date().getTime());
                rlOpenAutoLock.setVisibility(View.GONE);
                rlOpenAutoLock.startAnimation(AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_disappear));
                break;
            case R.id.ll_autolock_ok: //自动锁车
                // Sends value 1 to the auto-lock endpoint. setAutoLock hides the prompt once the
                // server answers.
                setAutoLock(1);
                break;
            case R.id.ll_cancel:
                unlockTip.setVisibility(View.GONE);
                unlockTip.startAnimation(AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_disappear));
                break;
            case R.id.ll_car_owner_certify:
            {
                // The tag is the CarMsg that getAuthInfo stored. Without a prior failed lock there
                // is no tag, and the click is ignored.
                if (v.getTag() == null)
                {
                    return;
                }
                final CarMsg car = (CarMsg) v.getTag();
                rlCertifyNotice.setVisibility(View.GONE);
                // The certificate lookup is started from onAnimationEnd, so the notice finishes
                // sliding out first. If no animation could be loaded, it starts at once.
                Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_disappear);
                if(null!=footerMagessage)
                {
                    rlCertifyNotice.startAnimation(footerMagessage);
                    footerMagessage.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            getCertificateCar(car.getPlate(), car.getCarID());
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }
                    });
                }
                else
                {
                    getCertificateCar(car.getPlate(), car.getCarID());
                }
                break;
            }
            case R.id.ll_notice_cancel:
                rlCertifyNotice.setVisibility(View.GONE);
                rlCertifyNotice.startAnimation(AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_disappear));
                break;
            case R.id.ll_ok: //解锁
                // Confirms the unlock tip. It uses the plate and park stored when the tip was
                // opened; lockflag 0 selects the unlock texts in unlockCar.
                unlockCar(curPlate, curParkID, 0);
                break;
            case R.id.tv_delete:
                deleteMsg();
                break;
            case R.id.tv_select_all:
                // Toggles all rows. changeSelectAllState then re-reads the adapter, so the label
                // and isSelectAll follow what the adapter really holds.
                if (adapter.isSelectAll())
                {
                    adapter.setAllSelect(false);
                    isSelectAll = false;
                }
                else
                {
                    adapter.setAllSelect(true);
                    isSelectAll = true;
                }

                changeSelectAllState();
                break;
            default:
                break;
        }

    }

    /**
     * Worker that performs the MsgDAO deletes off the main thread. A new delete interrupts and
     * replaces the previous reference.
     */
    Thread deleteThread = null;

    /**
     * @throws
     * @Title: deleteMsg
     * @Description: 删除消息
     */
    private void deleteMsg()
    {
        // Checks that there is data and at least one selected row, snapshots the selected items,
        // then deletes them on a worker thread. The result comes back through handle as
        // SERVICE_DELETE. An empty list or an all-false selection only shows a toast, and a null
        // selection array returns silently.
        if (null == showListData || showListData.size() < 1)
        {
            showToast("数据为空");
            return;
        }
        // One flag per adapter row, in the same order as showListData.
        boolean[] selectResult = adapter.getSelectResult();
        if (selectResult == null)
        {
            return;
        }
        boolean isNoSelect = true;
        for (boolean isSel : selectResult)
        {
            if (isSel == true)
            {
                isNoSelect = false;
                break;
            }
        }
        if (isNoSelect)
        {
            showToast("请选择需要删除的消息");
            return;
        }

        final List<ServiceItemBO> selectedItems = new ArrayList<ServiceItemBO>();
        // The loop stops at the shorter of the two lengths. For example, 5 flags against a 3-item
        // list checks only indices 0 to 2, so a stale, longer selection array cannot index past
        // the list.
        for (int i = 0; i < selectResult.length && i < showListData.size(); i++)
        {
            if (selectResult[i])
            {
                selectedItems.add(showListData.get(i));
            }
        }
        // The dialog is shown before the thread starts and is hidden by the SERVICE_DELETE
        // handler.
        notCancelPd.show("删除中");
        if (deleteThread != null)
        {
            deleteThread.interrupt();
            deleteThread = null;
        }
        deleteThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // When select-all is on, the store is wiped with deleteAllServiceItem, and
                // selectedItems is not consulted.
                if (!isSelectAll)
                {
                    // The selected items were taken from showListData on the UI thread before
                    // this thread started, so a later reload does not change them.
                    for (ServiceItemBO item : selectedItems)
                    {
                        MsgDAO.deleteServiceItem(item.getSavepos());
                    }
                }
                else
                {
                    MsgDAO.deleteAllServiceItem();
                }
                // The UI follow-up must run on the main thread, so the worker posts a message
                // instead of touching views.
                Message m = new Message();
                m.what = SERVICE_DELETE;
                handle.sendMessage(m);
            }
        });
        deleteThread.start();
    }
    /**
     * Created with the no-argument Handler constructor while the activity is constructed on the
     * main thread, so handleMessage runs there.
     */
    private Handler handle = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SERVICE_DELETE:
                    // After deleting, the dialog closes, delete mode is left and the list is
                    // reloaded from the store.
                    notCancelPd.hide();
                    adapter.setShowDeleteFlag(false);

                    ll_delete_button.setVisibility(View.GONE);

                    queryList(0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reloads the list. When the launching intent carries KEY_FROM_ROUTE_TO_MAIN = 1 and the home
     * activity exists, its bottom bar is refreshed first. It is called from onCreate and from most
     * broadcasts.
     */
    private void initData()
    {
        // The extra is read from the original launch intent on every call, including the calls
        // caused by broadcasts.
        int mIsService = getIntent().getIntExtra("KEY_FROM_ROUTE_TO_MAIN", 0);
        if (1 == mIsService)
        {
            //刷新底部工具条
            if (PelraraApplication.getInstance().homeActivity != null)
            {
                PelraraApplication.getInstance().homeActivity.updateView();
            }
        }
        queryList(0, 0);
    }

    GetMsgAysn getMsgAysn = null;

    /**
     * Loads stored service items from MsgDAO in doInBackground, off the main thread, and applies
     * them to showListData and the views in onPostExecute on the main thread.
     */
    class GetMsgAysn extends AsyncTask<Void, Void, Object>
    {
        private int startPos;
        private int pageNum;
        private int type;
        private int parkID;

        public GetMsgAysn(int startPos, int pageNum, int type, int parkID)
        {
            this.startPos = startPos;
            this.pageNum = pageNum;
            this.type = type;
            this.parkID = parkID;
        }

        @Override
        protected Object doInBackground(Void... params)
        {

            return MsgDAO.getServiceItem(0);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if (MsgActivity.this == null)
            {
                return;
            }
            // A non-null result replaces the list contents. An empty result switches to the "no
            // messages" panel and hides the list and the right title button; a non-empty one does
            // the reverse.
            if (result != null)
            {
                List<ServiceItemBO> list = (List<ServiceItemBO>) result;

                if (showListData.size() > 0)
                {
                    showListData.clear();
                }

                if (list.size() > 0)
                {
                    showListData.addAll(list);
                    setbackSate();
                    ll_no_msg.setVisibility(View.GONE);
                    msgListView.setVisibility(View.VISIBLE);
                }
                else
                {
                    setRightInVisible();
                    ll_no_msg.setVisibility(View.VISIBLE);
                    msgListView.setVisibility(View.GONE);
                }
                // Called in both branches, so the adapter redraws after the list is cleared as
                // well as after it is filled.
                adapter.updateData(showListData);
            }
            else
            {
                // With a null result, the list is cleared and the empty panel shown only while
                // listNum is 0.
                if (listNum == 0)
                {
                    showListData.clear();
                    setRightInVisible();
                    ll_no_msg.setVisibility(View.VISIBLE);
                    msgListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Cancels any load in flight and starts a new GetMsgAysn. type becomes 2 when both arguments
     * are 0: queryList(0, 0) builds GetMsgAysn(0, 0, 2, -1).
     */
    private void queryList(int pagePos, int pageNum)
    {
        int type = 1;
        if (pagePos == 0 && pageNum == 0)
        {
            type = 2;
        }
        if (getMsgAysn != null)
        {
            getMsgAysn.cancel(true);
            getMsgAysn = null;
        }
        getMsgAysn = new GetMsgAysn(pagePos, pageNum, type, -1);
        getMsgAysn.execute();
    }

    /**
     * @throws
     * @Title: recieveUnReadMsg
     * @Description: 获取未读消息列表
     */
    private void recieveUnReadMsg()
    {
        // Asks the server for messages newer than the last read message ID. It needs a logged-in
        // user and a non-empty device token and returns silently otherwise. A non-empty result
        // goes to doWithUnReadMsg; every other response path reloads the local list and stops the
        // refresh and load-more indicators.
        String deviceToken = "";
        if (!UserConfig.getDeviceToken().isEmpty())
        {
            deviceToken = UserConfig.getDeviceToken();
        }
        if (deviceToken.isEmpty())
        {
            deviceToken = UserConfig.getDeviceToken();
        }

        if (!UserConfig.isLogin())
        {
            return;
        }
        if (deviceToken == null || deviceToken.isEmpty())
        {
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("deviceToken", deviceToken);
        // lastMsgID is sent so the server returns only messages after it, and platform is sent as
        // the fixed value "1".
        param.put("lastMsgID", UserConfig.getLastReadMsgID() + "");
        param.put("platform", "1");
        NetUtil.request(this, 0, NetUrl.getMsgUnReadUrl(), param, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                if (data != null && data.isSuccess())
                {
                    if (data.getData() == null || !data.getData().containsKey("msgList"))
                    {
                        queryList(0, 0);
                        msgListView.stopRefresh();
                        msgListView.stopLoadMore();
                        return;
                    }
                    List msgList = (List) data.getData().get("msgList");
                    // The refresh time shown on the list is updated only when the response
                    // contains a "msgList" key.
                    Date curDate = new Date();
                    msgListView.setRefreshTime(curDate);
                    msgListView.stopRefresh();
                    msgListView.stopLoadMore();
                    if (msgList == null || msgList.size() <= 0)
                    {
                        queryList(0, 0);
                        return;
                    }
                    // A non-empty list goes to PelraraApplication.doWithUnReadMsg, and this method
                    // does not requery the local list in that case.
                    PelraraApplication.getInstance().doWithUnReadMsg(msgList);
                }
                else
                {
                    queryList(0, 0);
                    msgListView.stopRefresh();
                    msgListView.stopLoadMore();
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                queryList(0, 0);
                msgListView.stopRefresh();
                msgListView.stopLoadMore();
            }
        }, null);
    }

    /**
     * <p>
     * Title: onUserClick
     * </p>
     * <p>
     * Description: 用户在Item中的点击事件响应
     * </p>
     *
     * @param view
     * @param clickAction
     * @see cn.com.pelrara.mobilepark.park.OnUserClickListener#onUserClick(android.view.View, int)
     */
    @Override
    public void onUserClick(View view, int clickAction)
    {
        // Dispatches on the action code the adapter passes. The row's payload comes from
        // view.getTag(), or for actions 20 and 21 from the R.string.secondparm tag. Each branch
        // returns silently when that tag is missing.
        if (clickAction == 1)
        {
            if (view.getTag() == null)
            {
                return;
            }
            // Action 1 republishes the tagged rentable space.
            RentableParkingSpace parkingSpace = (RentableParkingSpace) view.getTag();
            publishRent(parkingSpace);
        }
        else if (clickAction == 2)
        {
            // Action 2 means a row's selection changed. Delete is enabled with the theme color
            // only while at least one row is selected, otherwise it is greyed out and unclickable.
            if (adapter.isHasOneSelected())
            {
                tvDelete.setTextColor(getResources().getColor(R.color.theme_color));
                tvDelete.setEnabled(true);
                tvDelete.setClickable(true);
            }
            else
            {
                tvDelete.setTextColor(getResources().getColor(R.color.graywhite));
                tvDelete.setEnabled(false);
                tvDelete.setClickable(false);
            }
            changeSelectAllState();
        }
        else if (clickAction == 14)
        {
            if (view.getTag() == null)
            {
                return;
            }
            // Action 14 opens the message's URL and title in MsgDetailActivity.
            AppMsgDetail itemdata = (AppMsgDetail) view.getTag();
            {
                Intent i = new Intent(this, MsgDetailActivity.class);
                i.putExtra("contentUrl", itemdata.getUrl());
                i.putExtra("contentTittle", itemdata.getTitle());
                startActivity(i);
            }
        }
        else if (clickAction == 13)
        {
            if(view.getTag()==null)
            {
                return;
            }
            CarMsg carMsg=(CarMsg)view.getTag();
            onHelp(carMsg);
        }
        else if (clickAction == 3)
        {
            if (view.getTag() == null)
            {
                return;
            }
            // Action 3 locks the tagged car (lockflag 1). On a failure that reports "owner", this
            // overload opens the certify notice.
            CarMsg carMsg = (CarMsg) view.getTag();
            unlockCar(carMsg, 1);
        }
        else if (clickAction == 16)//寻找车场位置
        {
            if (view.getTag() == null)
            {
                return;
            }
            // Action 16 hands the message's coordinates to PelraraApplication.gotoPlace.
            CheckVisitorMsg carMsg = (CheckVisitorMsg) view.getTag();
            PelraraApplication.gotoPlace(carMsg.getCoordinateX(),carMsg.getCoordinateY(),this);
        }
        else if (clickAction == 20)
        {
            if (view.getTag(R.string.secondparm) == null)
            {
                return;
            }
            // Action 20 deletes one stored item after a confirmation dialog. Unlike bulk delete,
            // the DAO call runs on the main thread inside the dialog callback, and the list is
            // reloaded right after.
            final ServiceItemBO tempBO = (ServiceItemBO) view.getTag(R.string.secondparm);
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setTitle("删除消息提醒").setMessage("是否确定删除此消息？")
                    .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            MsgDAO.deleteServiceItem(tempBO.getSavepos());
                            queryList(0, 0);
                        }
                    })
                    .setNegativeButton(R.string.button_negative, null).create()
                    .show();
        }
        else if (clickAction == 21)
        {
            if (view.getTag(R.string.secondparm) == null)
            {
                return;
            }
            // Action 21 is a plain tap on a row; the stored item is interpreted by its message
            // type.
            itemClickDoWithData((ServiceItemBO) view.getTag(R.string.secondparm));
        }
    }

    /**
     * Chooses the follow-up by msgType, parsing msgObject JSON into the type that message carries.
     * Types with no branch, and branches whose parse returns null, do nothing.
     */
    private void itemClickDoWithData(ServiceItemBO itemdata)
    {
        if (itemdata.getMsgType() == 2)
        {
            // For type 2, subtypes 2 and 4 are skipped. Others open the detail URL only when the
            // parsed ParkMsg has a non-empty one.
            if (itemdata.getMsgSubType() != 2 && itemdata.getMsgSubType() != 4)
            {
                ParkMsg msg = DataAccessFacade.json2class(itemdata.getMsgObject(), ParkMsg.class);
                if (msg != null && msg.getDetailUrl() != null && !msg.getDetailUrl().equalsIgnoreCase(""))
                {
                    Intent i = new Intent(this, MsgDetailActivity.class);
                    i.putExtra("contentUrl", msg.getDetailUrl());
                    i.putExtra("contentTittle", msg.getMsgTitle());
                    startActivity(i);
                }
            }
        }
        else if (itemdata.getMsgType() == -1)
        {
            // Type -1 looks up a park. With extendType 0, extendValue1 is parsed as a numeric park
            // ID, and Integer.valueOf throws NumberFormatException if it is not numeric. With
            // extendType 1 it is sent as a UID string, and other extend types do nothing.
            if (itemdata.getExtendValue1() != null && !itemdata.getExtendValue1().equals(""))
            {
                if (itemdata.getExtendType() == 0)
                {
                    requestDetail(Integer.valueOf(itemdata.getExtendValue1()));
                }
                else if (itemdata.getExtendType() == 1)
                {
                    requestDetail(itemdata.getExtendValue1());
                }
            }
        }
        else if (itemdata.getMsgType() == 5 || itemdata.getMsgType() == -2)
        {
            // Types 5 and -2 look for an order to pay for the message's plate and park.
            CarMsg msg = DataAccessFacade.json2class(itemdata.getMsgObject(), CarMsg.class);
            if (msg != null)
            {
                requestOrder(msg.getParkID(), msg.getPlate());
            }
        }
        else if (itemdata.getMsgType() == 9)
        {
            startActivity(new Intent(this, MyParkSpaceActivity.class));
        }
        else if (itemdata.getMsgType() == 10)
        {
            AppBill msg = DataAccessFacade.json2class(itemdata.getMsgObject(), AppBill.class);
            if (msg != null)
            {
                // Bill types 1, 8, 9 and 20 open OrderDetailActivity with showType 3. Type 5 opens
                // the parking-space order detail by bill code, and any other bill type does
                // nothing.
                if (msg.getType() != 1 && msg.getType() != 8 && msg.getType() != 9 && msg.getType() != 20)
                {
                    if (msg.getType() == 5)
                    {
                        Intent intent = new Intent(this, ParkingSpaceOrderDetailActivity.class);
                        intent.putExtra("showType", 1);
                        intent.putExtra("orderCode", msg.getAppBillCode());
                        startActivity(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent(this, OrderDetailActivity.class);
                    intent.putExtra("bill", msg);
                    intent.putExtra("showType", 3);
                    startActivity(intent);
                }
            }
        }
        else if (itemdata.getMsgType() == 11) //停车位续费提醒
        {
            // Type 11 fetches the space's renewal order and opens the renew screen.
            AppParkingSpaceMsg spaceMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), AppParkingSpaceMsg.class);
            if (spaceMsg != null)
            {
                requestParkingSpaceOrder(spaceMsg.getParkID(), spaceMsg.getParkingSpaceID());
            }
        }
        else if (itemdata.getMsgType() == 15)
        {
            ParkingSpaceNoticeMsg msg = DataAccessFacade.json2class(itemdata.getMsgObject(), ParkingSpaceNoticeMsg.class);
            if (msg != null)
            {
                requestOrder(msg.getParkID(), msg.getPlate());
            }
        }
        else if (itemdata.getMsgType() == 16) //最新停车券
        {
            AppDisCountMsg discountMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), AppDisCountMsg.class);
            if (discountMsg != null)
            {
                requestDiscount(discountMsg.getIssueID());
            }
        }
        else if (itemdata.getMsgType() == 12) //锁车消息
        {
            // Type 12: when the lock flag is 1, the user's own car list is checked first. If a car
            // with the same plate (ignoring case) already has isLock 0, a toast says it is
            // unlocked and no tip is shown.
            LockCarMsg msg = DataAccessFacade.json2class(itemdata.getMsgObject(), LockCarMsg.class);
            List<AppCar> carList = UserConfig.getUser().getCars();
            if (msg.getLockflag() == 1)
            {
                if (carList != null && carList.size() > 0)
                {
                    for (int i = 0; i < carList.size(); i++)
                    {
                        if (carList.get(i).getPlateNo().equalsIgnoreCase(msg.getPlate()))
                        {
                            if (carList.get(i).getIsLock() == 0)
                            {
                                showToast("车牌号" + msg.getPlate()
                                        + "已经解锁");
                                return;
                            }
                        }
                    }
                }
                // Otherwise the unlock tip slides in, and the plate and park are stored for the
                // ll_ok confirm.
                unlockTip.setVisibility(View.VISIBLE);
                Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_appear);
                unlockTip.startAnimation(footerMagessage);

                tvTip.setText(String.format("确认解锁车辆%s？出场前再解锁以保证安全。", msg.getPlate()));
                curPlate = msg.getPlate();
                curParkID = msg.getParkID();
            }

        }
        else if (itemdata.getMsgType() == 19)
        {
            startActivity(new Intent(this, MyCarListActivity.class));
        }
        else if (itemdata.getMsgType() == 27)
        {
            startActivity(new Intent(this, MyParkSpaceActivity.class));
        }
        else if (itemdata.getMsgType() == 20)
        {
            // Type 20 builds a minimal AppParkingSpace with useType 1 from the rent message and
            // opens the rent screen with it.
            AppParkingSpaceRentMsg parkingSpaceMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), AppParkingSpaceRentMsg.class);
            AppParkingSpace selectRent = new AppParkingSpace();
            selectRent.setUseType(1);
            selectRent.setParkName(parkingSpaceMsg.getParkName());
            selectRent.setParkID(parkingSpaceMsg.getParkID());
            selectRent.setParkingSpaceCode(parkingSpaceMsg.getParkingSpaceCode());
            selectRent.setParkingSpaceID(parkingSpaceMsg.getParkingSpaceID());
            Intent intent = new Intent(this, ParkSpaceRentActivity.class);
            intent.putExtra("parkingSpace", selectRent);
            startActivity(intent);//租用停车位
        }
        else if (itemdata.getMsgType() == 26 || itemdata.getMsgType() == 30 || itemdata.getMsgType() == 22 || itemdata.getMsgType() == 23) //租用停车位
        {
            // Types 26, 30, 22 and 23 do the same as type 20 but parse RentableParkingSpaceMsg
            // instead of AppParkingSpaceRentMsg.
            RentableParkingSpaceMsg parkingSpaceMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), RentableParkingSpaceMsg.class);
            AppParkingSpace selectRent = new AppParkingSpace();
            selectRent.setUseType(1);
            selectRent.setParkName(parkingSpaceMsg.getParkName());
            selectRent.setParkID(parkingSpaceMsg.getParkID());
            selectRent.setParkingSpaceCode(parkingSpaceMsg.getParkingSpaceCode());
            selectRent.setParkingSpaceID(parkingSpaceMsg.getParkingSpaceID());
            Intent intent = new Intent(this, ParkSpaceRentActivity.class);
            intent.putExtra("parkingSpace", selectRent);
            startActivity(intent);//租用停车位
        }
        else if (itemdata.getMsgType() == 31)
        {
            RentableParkingSpaceMsg parkingSpaceMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), RentableParkingSpaceMsg.class);
            // Type 31 opens the order detail only when the message carries a non-empty bill code,
            // otherwise it shows a toast.
            if (parkingSpaceMsg.getBillCode() != null && !"".equalsIgnoreCase(parkingSpaceMsg.getBillCode()))
            {
                Intent intent = new Intent(this, ParkingSpaceOrderDetailActivity.class);
                intent.putExtra("showType", 1);
                intent.putExtra("orderCode", parkingSpaceMsg.getBillCode());
                startActivity(intent);
            }
            else
            {
                showToast("账单信息为空");
            }
        }
        else if (itemdata.getMsgType() == 28)
        {
            ParkingSpaceReservationMsg reservationMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), ParkingSpaceReservationMsg.class);
            if (reservationMsg != null)
            {
                // Type 28 remembers the tapped reservation before the map check, because
                // getPointRequest reads it later from the download-success broadcast. Bit 3 of
                // parkAppState decides whether the park has an in-park map.
                curClickSpace = reservationMsg;
                if (BitUtils.getBitValue(curClickSpace.getParkAppState(), 3) == 1)
                {
                    FindCarUtil.setParkID("" + curClickSpace.getParkID());
                    FindCarUtil.getMapVersion(this, FindCarUtil.getParkID());
                    // The only shown code that hides this dialog is in the map download-success
                    // and check-fail broadcast cases.
                    pd.show("场内地图查询中");
                }
                else
                {
                    showToast(getString(R.string.space_no_map));
                }
            }
        }
        else if (itemdata.getMsgType() == 24 || itemdata.getMsgType() == 33 || itemdata.getMsgType() == 34)
        {
            // Types 24, 33 and 34 look up an order to pay by the message's park and plate, like
            // type 5.
            AppParkingSpaceRentMsg parkingSpaceMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), AppParkingSpaceRentMsg.class);
            if (parkingSpaceMsg != null)
            {
                requestOrder(parkingSpaceMsg.getParkID(), parkingSpaceMsg.getPlate());
            }
        }
        else if (itemdata.getMsgType() == 40)
        {
            RoadsideUnpayMsg unpayMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), RoadsideUnpayMsg.class);
            if (unpayMsg != null)
            {
                // Type 40 asks the server whether the roadside record is still unpaid or already
                // billed.
                requestUnpayOrderState(unpayMsg.getRecordID(), unpayMsg.getParkID());
            }

        }
        else if (itemdata.getMsgType() == 35) // 回复求助
        {
            ReplyHelpMsg replyHelpMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), ReplyHelpMsg.class);
            // Type 35 opens the help history filtered by the request type in the reply.
            Intent intent = new Intent(this, HelpHistoryActivity.class);
            intent.putExtra("showType", replyHelpMsg.getRequestType());
            startActivity(intent);
        }
        else if (itemdata.getMsgType() == 37)
        {
            ParkingSpaceReservationMsg parkingSpaceReservationMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), ParkingSpaceReservationMsg.class);
            if (parkingSpaceReservationMsg != null)
            {
                // Type 37 checks the long-rent fee for the reservation.
                askOrder(parkingSpaceReservationMsg);
            }
        }
        else if (itemdata.getMsgType() == 3)
        {
            // Types 3 and 41 may offer auto-lock. The prompt appears only when the auth or
            // certificate state matches, bit 1 of the user's extraState is 0, and the "don't
            // remind" period has run out.
            AppAuthMsg appAuthMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), AppAuthMsg.class);
            if (null != appAuthMsg && appAuthMsg.getState() == 2)
            {
                if (BitUtils.getBitValue(UserConfig.getUser().getExtraState(), 1) == 0 && UserConfig.isOverNoNoticeTime())
                {
                    rlOpenAutoLock.setVisibility(View.VISIBLE);
                    Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_appear);
                    rlOpenAutoLock.startAnimation(footerMagessage);
                }
            }
        }
        else if (itemdata.getMsgType() == 41)
        {
            AppCarAuthMsg appCarAuthMsg = DataAccessFacade.json2class(itemdata.getMsgObject(), AppCarAuthMsg.class);
            if (null != appCarAuthMsg && appCarAuthMsg.getCertificateState() == 1)
            {
                if (BitUtils.getBitValue(UserConfig.getUser().getExtraState(), 1) == 0 && UserConfig.isOverNoNoticeTime())
                {
                    rlOpenAutoLock.setVisibility(View.VISIBLE);
                    Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_appear);
                    rlOpenAutoLock.startAnimation(footerMagessage);
                }
            }
        }
    }
    /**
     * Reservation tapped for the in-park map. It survives until the next type 28 tap and is read
     * by getPointRequest.
     */
    private ParkingSpaceReservationMsg curClickSpace;

    /**
     * Fetches park details by numeric park ID and opens the first park returned. An empty list
     * does nothing, and a failed response or missing list shows a failure toast.
     */
    private void requestDetail(int parkID)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("parkID", Integer.toString(parkID));
        notCancelPd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.getParkInfoDetail(), param, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if (data != null && data.isSuccess() && data.getData() != null && data.getData().get("list") != null)
                {
                    List<Park> parkList = (List<Park>) data.getData().get("list");
                    if (!parkList.isEmpty())
                    {
                        Park park = parkList.get(0);
                        Intent itent = new Intent(MsgActivity.this, ParkDetailInforActivity.class);
                        itent.putExtra("park", park);
                        startActivity(itent);
                    }
                }
                else
                {
                    showToast("获取停车场详情失败");
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }

    /**
     * Same lookup as the int overload but sends the key as "UID". Both overloads call the same URL
     * and handle the response the same way.
     */
    private void requestDetail(String uid)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("UID", uid);
        notCancelPd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.getParkInfoDetail(), param, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if (data != null && data.isSuccess() && data.getData() != null && data.getData().get("list") != null)
                {
                    List<Park> parkList = (List<Park>) data.getData().get("list");
                    if (!parkList.isEmpty())
                    {
                        Park park = parkList.get(0);
                        Intent itent = new Intent(MsgActivity.this, ParkDetailInforActivity.class);
                        itent.putExtra("park", park);
                        startActivity(itent);
                    }
                }
                else
                {
                    showToast("获取停车场详情失败");
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }

    /**
     * Finds what the car owes at a park. If the response has "orderList" with items, the first
     * order goes to ParkingSpacePayActivity when a reservation is present and otherwise to
     * OrderPayActivity. Only when there is no "orderList" key is "billList" checked, and its first
     * bill goes to the reservation or normal order detail screen. Any unsuccessful response or
     * null data shows "no order to pay".
     */
    private void requestOrder(int parkID, String plate)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", Integer.toString(UserConfig.getUserID()));
        param.put("plate", plate);
        param.put("parkID", parkID + "");
        notCancelPd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.askOrderURL(), param, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if (data != null && data.isSuccess() && data.getData() != null)
                {
                    if (data.getData().containsKey("orderList"))
                    {
                        List appOrderList = (List) data.getData().get("orderList");
                        if (appOrderList != null && appOrderList.size() > 0)
                        {
                            if (data.getData().containsKey("reservation"))
                            {
                                Intent jumpIntent = new Intent(MsgActivity.this, ParkingSpacePayActivity.class);
                                // The new screen is opened with NEW_TASK and CLEAR_TOP, so a
                                // matching activity already in the stack is brought forward and
                                // those above it are cleared.
                                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                jumpIntent.putExtra("order", (Serializable) appOrderList.get(0));
                                jumpIntent.putExtra("reservation", (RentableParkingSpace) data.getData().get("reservation"));
                                startActivity(jumpIntent);
                            }
                            else
                            {
                                Intent intent = new Intent(MsgActivity.this, OrderPayActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("order", (Serializable) appOrderList.get(0));
                                // When discounts used are reported, the whole ResultInfo is passed
                                // as "result" so the pay screen can read them.
                                if (data.getData().containsKey("usedDiscounts"))
                                {
                                    List<AppParkeleDiscont> discountsList = (List<AppParkeleDiscont>) data.getData().get("usedDiscounts");
                                    if (discountsList != null && appOrderList.size() > 0)
                                    {
                                        intent.putExtra("result", data);
                                    }
                                }
                                startActivity(intent);
                            }
                        }
                    }
                    else if (data.getData().containsKey("billList"))
                    {
                        List<AppBill> billList = (List<AppBill>) data.getData().get("billList");
                        if (billList != null && billList.size() > 0)
                        {

                            if (data.getData().containsKey("reservation"))
                            {
                                Intent jumpIntent = new Intent(MsgActivity.this, ParkingSpaceOrderDetailActivity.class);
                                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                jumpIntent.putExtra("bill", billList.get(0));
                                jumpIntent.putExtra("reservation", (RentableParkingSpace) data.getData().get("reservation"));
                                startActivity(jumpIntent);
                            }
                            else
                            {
                                // For a plain bill, reported discounts are attached to the first
                                // bill itself before it is passed on.
                                if (data.getData().containsKey("usedDiscounts"))
                                {
                                    List<AppParkeleDiscont> discountsList = (List<AppParkeleDiscont>) data.getData().get("usedDiscounts");
                                    if (discountsList != null && billList.size() > 0)
                                    {
                                        billList.get(0).setDiscountList(discountsList);
                                    }
                                }
                                Intent intent = new Intent(MsgActivity.this, OrderDetailActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("bill", billList.get(0));
                                startActivity(intent);
                            }
                        }
                    }
                }
                else
                {
                    showToast("您的车辆没有需要支付的订单");
                }
            }
        }, new NetUtil.NetListenerError()
        {

            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }

    /**
     * Fetches the renewal order for one parking space. The first order is passed to
     * MyParkSpaceRenewActivity with KEY_FROM_MSG = 1 and its IDs in a Bundle. An empty list means
     * renewal is not open yet; a failure shows the server message when there is one, else a
     * default text.
     */
    private void requestParkingSpaceOrder(final int parkID, final int parkingSpaceID)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", Integer.toString(UserConfig.getUserID()));
        param.put("parkID", parkID + "");
        param.put("parkingSpaceID", parkingSpaceID + "");
        notCancelPd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.getParkingSpaceOrderURL(), param, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if (data != null && data.isSuccess())
                {
                    List<ParkingSpaceOrder> orderList = (List<ParkingSpaceOrder>) data.getData().get("parkSpaceOrderList");
                    if (orderList != null && orderList.size() > 0)
                    {
                        ParkingSpaceOrder order = orderList.get(0);
                        Intent renewIntent = new Intent(MsgActivity.this, MyParkSpaceRenewActivity.class);
                        renewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        renewIntent.putExtra("KEY_FROM_MSG", 1);
                        Bundle bundle = new Bundle();// 组建intent
                        bundle.putInt("appUserID", UserConfig.getUserID());
                        bundle.putInt("parkID", order.getParkID());
                        bundle.putInt("parkingSpaceID", order.getParkingSpaceID());
                        bundle.putString("parkingSpaceCode", order.getParkingSpaceCode());
                        bundle.putSerializable("spaceOrder", order);
                        renewIntent.putExtras(bundle);
                        startActivity(renewIntent);
                    }
                    else
                    {
                        showToast("现在还不能续费，请等待管理员开放续费!");
                    }
                }
                else
                {
                    String msg = "获取续费订单信息失败!";
                    if (data != null && data.getMessage() != null && !data.getMessage().isEmpty())
                    {
                        msg = data.getMessage();
                    }
                    showToast(msg);
                }
            }
        }, new NetUtil.NetListenerError()
        {

            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }

    /**
     * Fetches coupon details by issue ID and opens the first coupon. An empty list means the
     * coupon no longer exists, and a missing list or failed response gives a separate toast.
     */
    private void requestDiscount(int issueID)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", Integer.toString(UserConfig.getUserID()));
        param.put("issueID", issueID + "");
        notCancelPd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.getCouponInfoURL(), param, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if (data != null && data.isSuccess() && data.getData() != null && data.getData().get("couponList") != null)
                {
                    List<AppParkeleDiscont> couponList = (List<AppParkeleDiscont>) data.getData().get("couponList");
                    if (!couponList.isEmpty())
                    {
                        AppParkeleDiscont coupon = couponList.get(0);
                        Intent itent = new Intent(MsgActivity.this, NewCouponDetailActivity.class);
                        itent.putExtra("coupon", coupon);
                        startActivity(itent);
                    }
                    else
                    {
                        showToast("停车券已不存在");
                    }
                }
                else
                {
                    showToast("获取停车券失败");
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }

    /**
     * <p>
     * Title: unlockCar
     * </p>
     * <p>
     * Description: 解锁车辆
     * </p>
     *
     * @param plate
     * @param parkID
     * @param lockflag
     */
    private void unlockCar(String plate, int parkID, final int lockflag)
    {
        // Sends a lock (lockflag 1) or unlock (lockflag 0) request for a plate at a park through
        // requestWithNewPolicy. Any response closes the unlock tip. Success broadcasts
        // LOCKCAR_SUCCESS so other screens can refresh, and toasts the server message or a
        // default.
        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", Integer.toString(UserConfig.getUserID()));
        param.put("parkID", Integer.toString(parkID));
        param.put("plate", plate);
        param.put("lockflag", Integer.toString(lockflag));

        if (lockflag == 0)
        {// 正在解锁
            notCancelPd.show("正在解锁中...");
        }
        else if (lockflag == 1)
        { // 正在锁车
            notCancelPd.show("正在锁车中...");
        }
        NetUtil.requestWithNewPolicy(this, 0, NetUrl.lockCardURL(), param, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if (unlockTip.getVisibility() == View.VISIBLE)
                {
                    unlockTip.setVisibility(View.GONE);
                    Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_disappear);
                    unlockTip.startAnimation(footerMagessage);
                }

                if (data != null && data.isSuccess())
                {
                    Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_SUCCESS");
                    MsgActivity.this.sendBroadcast(intent);
                    if (lockflag == 0)// 解锁
                    {
                        showToast((data.getMessage() != null && !"".equalsIgnoreCase(data.getMessage())) ? data.getMessage() : "解锁成功");
                    }
                    else
                    {
                        showToast((data.getMessage() != null && !"".equalsIgnoreCase(data.getMessage())) ? data.getMessage() : "锁车成功");

                        // Right after a successful lock, the auto-lock prompt may be offered under
                        // the same bit-1 and "don't remind" checks used elsewhere.
                        if (BitUtils.getBitValue(UserConfig.getUser().getExtraState(), 1) == 0 && UserConfig.isOverNoNoticeTime())
                        {
                            rlOpenAutoLock.setVisibility(View.VISIBLE);
                            Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_appear);
                            rlOpenAutoLock.startAnimation(footerMagessage);
                        }
                    }
                }
                else
                {
                    if (lockflag == 0)//解锁
                    {
                        showToast((data != null && data.getMessage() != null && !"".equalsIgnoreCase(data.getMessage())) ? data.getMessage() : "解锁失败");
                    }
                    else
                    {
                        showToast((data != null && data.getMessage() != null && !"".equalsIgnoreCase(data.getMessage())) ? data.getMessage() : "锁车失败");
                    }
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }

    /**
     * <p>
     * Title: unlockCar
     * </p>
     * <p>
     * Description: 解锁车辆
     * </p>
     *
     * @param carMsg
     * @param lockflag
     */
    private void unlockCar(final CarMsg carMsg, final int lockflag)
    {

        // Lock or unlock for a tapped car message. It differs from the plate overload only on
        // failure: a response whose data contains "owner" opens the certify flow through
        // getAuthInfo instead of a failure toast. A null message does nothing.
        if (carMsg == null)
        {
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", Integer.toString(UserConfig.getUserID()));
        param.put("parkID", Integer.toString(carMsg.getParkID()));
        param.put("plate", carMsg.getPlate());
        param.put("lockflag", Integer.toString(lockflag));

        if (lockflag == 0)
        {// 正在解锁
            notCancelPd.show("正在解锁中...");
        }
        else if (lockflag == 1)
        { // 正在锁车
            notCancelPd.show("正在锁车中...");
        }
        NetUtil.requestWithNewPolicy(this, 0, NetUrl.lockCardURL(), param, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if (unlockTip.getVisibility() == View.VISIBLE)
                {
                    unlockTip.setVisibility(View.GONE);
                    Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_disappear);
                    unlockTip.startAnimation(footerMagessage);
                }

                if (data != null && data.isSuccess())
                {
                    Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_SUCCESS");
                    MsgActivity.this.sendBroadcast(intent);
                    if (lockflag == 0)// 解锁
                    {
                        showToast((data.getMessage() != null && !"".equalsIgnoreCase(data.getMessage())) ? data.getMessage() : "解锁成功");
                    }
                    else
                    {
                        showToast((data.getMessage() != null && !"".equalsIgnoreCase(data.getMessage())) ? data.getMessage() : "锁车成功");

                        if (BitUtils.getBitValue(UserConfig.getUser().getExtraState(), 1) == 0 && UserConfig.isOverNoNoticeTime())
                        {
                            rlOpenAutoLock.setVisibility(View.VISIBLE);
                            Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_appear);
                            rlOpenAutoLock.startAnimation(footerMagessage);
                        }
                    }
                }
                else
                {
                    // When "owner" is present, getAuthInfo loads the park's auth types and shows
                    // the certify notice for this car.
                    if (data != null && data.getData() != null && data.getData().containsKey("owner"))
                    {
                        // 未完成车主认证时弹出认证信息框
                        getAuthInfo(carMsg);
                    }
                    else
                    {
                        if (lockflag == 0)//解锁
                        {
                            showToast((data != null && data.getMessage() != null && !"".equalsIgnoreCase(data.getMessage())) ? data.getMessage() : "解锁失败");
                        }
                        else
                        {
                            showToast((data != null && data.getMessage() != null && !"".equalsIgnoreCase(data.getMessage())) ? data.getMessage() : "锁车失败");
                        }
                    }
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }

    /**
     * @throws
     * @Title: publishRent
     * @Description: 发布租用信息
     */
    private void publishRent(RentableParkingSpace parkingSpace)
    {
        // Republishes a rentable space with the unit fee formatted to two decimals, so a fee of 5
        // is sent as "5.00", and chooseMode fixed to "1". Type 1 sends start, end and timePeriod;
        // type 2 sends start and end with an empty timePeriod; other types send no type or time
        // fields. Success broadcasts PARKINGSPACE_RENT_PUBLISH_CHANGE.
        if (parkingSpace == null)
        {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("parkingSpaceID", "" + parkingSpace.getParkingSpaceID());
        param.put("parkID", "" + parkingSpace.getParkID());
        param.put("unitFee", String.format("%.2f", Double.valueOf(parkingSpace.getUnitFee())));
        param.put("chooseMode", "1");
        if (parkingSpace.getType() == 1)
        {
            param.put("type", "1");
            param.put("startTime", StringUtil.formatDate(parkingSpace.getStartTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
            param.put("endTime", StringUtil.formatDate(parkingSpace.getEndTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
            param.put("timePeriod", parkingSpace.getTimePeriod());

        }
        else if (parkingSpace.getType() == 2)
        {
            param.put("type", "2");
            param.put("startTime", StringUtil.formatDate(parkingSpace.getStartTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
            param.put("endTime", StringUtil.formatDate(parkingSpace.getEndTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
            param.put("timePeriod", "");
        }
        notCancelPd.show(getResources().getString(R.string.pd_sumbit));
        NetUtil.request(this, NetUrl.setRentInfoURL(), param, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if (data != null && data.isSuccess())
                {
                    showToast("已成功发布出租信息");
                    Intent mysparkSpace_changed = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RENT_PUBLISH_CHANGE");
                    sendBroadcast(mysparkSpace_changed);
                }
                else
                {
                    showToast(data != null && data.getMessage() != null ? data.getMessage() : "");
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }

    /**
     * Asks for the parking-space point and park-entrance point of curClickSpace and opens
     * ParkMapActivity routing from the entrance (start) to the space (end). It does nothing
     * without a tapped reservation or when this screen is not on top. If either point is missing
     * or badly formed, no map is opened and no toast is shown.
     */
    private void getPointRequest()
    {
        if (curClickSpace == null || !PelraraApplication.isTopActivity(this, MsgActivity.class.getName()))
        {
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("parkID", curClickSpace.getParkID() + "");
        param.put("parkingSpaceCode", curClickSpace.getParkingSpaceCode());
        param.put("plate", curClickSpace.getPlate());
        notCancelPd.show("查询中");
        NetUtil.request(this, NetUrl.getSpacePointUrl(), param, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if (data != null && data.isSuccess())
                {
                    ParkingSpacePoint spacePoint = null;
                    ParkingSpacePoint entrancePoint = null;
                    if (data.getData().containsKey("parkingSpacePoint"))
                    {
                        spacePoint = (ParkingSpacePoint) data.getData().get("parkingSpacePoint");
                    }
                    if (data.getData().containsKey("parkEntrancePoint"))
                    {
                        entrancePoint = (ParkingSpacePoint) data.getData().get("parkEntrancePoint");
                    }
                    if (spacePoint != null && entrancePoint != null)
                    {
                        // Each feature point must split on "-" into exactly 3 parts, and parts 1
                        // and 2 become the coordinates, with 0 for a non-number. For "F1-120-340"
                        // the point is x 120, y 340. Any other part count returns without opening
                        // the map.
                        String[] spacePointStrings = spacePoint.getFeaturePoint().split("-");
                        String[] entrancePointStrings = entrancePoint.getFeaturePoint().split("-");
                        if (spacePointStrings == null || spacePointStrings.length != 3 || entrancePointStrings == null || entrancePointStrings.length != 3)
                        {
                            return;
                        }
                        Point start = new Point(TypeConvert.parseInt(entrancePointStrings[1], 0),
                                TypeConvert.parseInt(entrancePointStrings[2], 0),
                                entrancePoint.getFloor(), entrancePoint.getName());
                        Point end = new Point(TypeConvert.parseInt(spacePointStrings[1], 0),
                                TypeConvert.parseInt(spacePointStrings[2], 0),
                                spacePoint.getFloor(), spacePoint.getName());
                        Intent intent = new Intent(MsgActivity.this, ParkMapActivity.class);
                        intent.putExtra("showType", "6");
                        intent.putExtra("startPoint", start);
                        intent.putExtra("endPoint", end);
                        intent.putExtra("parkID", curClickSpace.getParkID() + "");
                        startActivity(intent);
                    }
                }
                else
                {
                    showToast(data != null && data.getMessage() != null && !"".equalsIgnoreCase(data.getMessage()) ? data.getMessage() : "车位位置获取失败");
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }

    /**
     * Fetches long-rent fee entries for a reservation as a typed LongRentFee list. A null list is
     * a failure and shows the message or "查询失败". If the first entry has no bill yet, the pay
     * screen opens with showType 1; otherwise its bill opens in the order detail. An empty list
     * does nothing.
     */
    private void askOrder(final ParkingSpaceReservationMsg data)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", Integer.toString(UserConfig.getUserID()));
        param.put("reservationID", Integer.toString(data.getReservationID()));
        notCancelPd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, 0, NetUrl.getLongRentXuFeiUrl(), param, new TypeToken<List<LongRentFee>>()
        {
        }.getType(), new NetUtil.NetListenerL()
        {
            @Override
            public <T> void onResponse(List<T> feeList, String msg)
            {
                notCancelPd.hide();
                if (feeList == null)
                {
                    //查询失败
                    showToast(msg == null || msg.isEmpty() ? "查询失败" : msg);
                }
                else
                {
                    if (feeList.size() > 0)
                    {
                        if (((LongRentFee) feeList.get(0)).getAppBill() == null)
                        {
                            //待续费
                            Intent intent = new Intent(MsgActivity.this, ParkingSpaceLongPayActivity.class);
                            intent.putExtra("reservationID", data.getReservationID());
                            intent.putExtra("longRent", (Serializable) feeList.get(0));
                            intent.putExtra("showType", 1);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(MsgActivity.this, ParkingSpaceOrderDetailActivity.class);
                            intent.putExtra("bill", ((LongRentFee) feeList.get(0)).getAppBill());
                            startActivity(intent);
                        }
                    }
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }

    /**
     * Both pull directions fetch unread messages, though initView disables load-more.
     */
    class UnReadMsgListViewListener implements XListView.IXListViewListener
    {

        @Override
        public void onRefresh()
        {
            recieveUnReadMsg();
        }

        @Override
        public void onLoadMore()
        {
            recieveUnReadMsg();
        }
    }

    /**
     * Opens the help screen with showType 1, prefilled with the car message's park, plate and
     * space code. A null message shows an error toast.
     */
    private void onHelp(CarMsg carMsg)
    {
        if (carMsg == null)
        {
            showToast("数据获取异常");
            return;
        }
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("parkID", carMsg.getParkID());
        intent.putExtra("parkName", carMsg.getParkName());
        intent.putExtra("plate", carMsg.getPlate());
        intent.putExtra("showType", 1);
        intent.putExtra("parkingSpaceCode", carMsg.getParkingSpaceCode());
        startActivity(intent);
    }

    /**
     * Turns the server-side auto-lock setting on or off. isLock is bit 1 of the given value, and
     * onClick passes 1. Without a network, only a toast is shown. On success the user's extraState
     * is stored as 1 or 0 and the user saved, which feeds the bit-1 checks that decide whether the
     * prompt is offered again.
     */
    private void setAutoLock(final int lockflag)
    {
        final boolean isLock = BitUtils.getBitValue(lockflag, 1) == 1;
        Map<String, String> param = new HashMap<String, String>();
        param.put("value", lockflag + "");
        if (!PelraraApplication.isNetworkAvailable(this))
        {
            showToast(getResources().getString(R.string.no_net));
            return;
        }
        notCancelPd.show(getResources().getString(R.string.pd_handle));
        NetUtil.request(this, 0, NetUrl.autoLockCarURL(), param, ResultInfo.class,  new NetUtil.NetListenerT()
        {
            @Override
            public <T> void onResponse(T data)
            {
                notCancelPd.hide();
                if (rlOpenAutoLock.getVisibility() == View.VISIBLE)
                {
                    rlOpenAutoLock.setVisibility(View.GONE);
                    Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_disappear);
                    rlOpenAutoLock.startAnimation(footerMagessage);
                }
                ResultInfo model = (ResultInfo) data;
                if (model != null && model.isSuccess() && UserConfig.getUser() != null)
                {
                    UserBO user = UserConfig.getUser();
                    if (isLock)
                    {
                        user.setExtraState(1);
                    }
                    else
                    {
                        user.setExtraState(0);
                    }
                    UserConfig.setUser(user);
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, null);
    }
    /**
     * Checks a roadside record. If it is still unpaid, it goes alone in a list to
     * OrderUnPayActivity with its ID and amount due; if the server returns a bill instead, that
     * bill opens in the order detail. A failed response shows "查询失败".
     */
    private void requestUnpayOrderState(int recordID, int parkID)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("recordID", Integer.toString(recordID));
        map.put("parkID", Integer.toString(parkID));
        notCancelPd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.getUnpayStateUrl(), map, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if (data != null && data.isSuccess() && data.getData() != null)
                {
                    if (data.getData().get("roadsideRecord") != null)
                    {
                        UnpayRecord record = (UnpayRecord) data.getData().get("roadsideRecord");
                        List<UnpayRecord> unpayRecords = new ArrayList<>();
                        unpayRecords.add(record);
                        Intent intent = new Intent(MsgActivity.this, OrderUnPayActivity.class);
                        intent.putExtra("unpayList", (Serializable) unpayRecords);
                        intent.putExtra("unpayRecordIDs", record.getRecordID() + "");
                        // The amount due is rounded half-up to two decimals, so 3.456 becomes
                        // "3.46".
                        intent.putExtra("unpayTotal", String.format("%s", record.getShould().setScale(2, BigDecimal.ROUND_HALF_UP)));
                        startActivity(intent);
                    }
                    else if (data.getData().get("appBill") != null)
                    {
                        AppBill bill = (AppBill) data.getData().get("appBill");
                        Intent intent = new Intent(MsgActivity.this, OrderDetailActivity.class);
                        intent.putExtra("bill", bill);
                        startActivity(intent);
                    }
                }
                else
                {
                    showToast("查询失败");
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }
    /**
     * 创建自定义认证Layout
     * @param list
     */
    private void createIdentifyView(List<AppParkAuthType> list, CarMsg carMsg)
    {
        // Rebuilds the rows in llOtherCertify, one per auth type, each tagged with its auth type
        // and the car. A tap copies the auth type into an AppNewAuthType and opens
        // IdentityAuthActivity with containAuthInfo 2 once the notice has slid out. A null list
        // leaves the old rows in place.
        if(null == list)
        {
            return;
        }
        // Old rows are removed first, so repeated failed locks do not stack duplicate auth types.
        llOtherCertify.removeAllViews();
        for (int i = 0; i < list.size(); i++)
        {
            View view = LayoutInflater.from(this).inflate(R.layout.identify_name, null);
            TextView tvCertifyName = (TextView) view.findViewById(R.id.tv_certify_name);
            view.setTag(R.id.tag_first, list.get(i));
            view.setTag(R.id.tag_second, carMsg);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AppParkAuthType authType = (AppParkAuthType) view.getTag(R.id.tag_first);
                    CarMsg authMsg = (CarMsg) view.getTag(R.id.tag_second);
                    if (null == authType || null == authMsg)
                    {
                        rlCertifyNotice.setVisibility(View.GONE);
                        Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_disappear);
                        rlCertifyNotice.startAnimation(footerMagessage);
                        return;
                    }
                    Intent intent = new Intent(MsgActivity.this, IdentityAuthActivity.class);
                    Bundle bundle = new Bundle();
                    AppNewAuthType authTypeItem = new AppNewAuthType();
                    authTypeItem.setApplyKey(authType.getApplyKey());
                    authTypeItem.setAuthTypeID(authType.getAuthTypeID());
                    authTypeItem.setAuthTypeName(authType.getAuthTypeName());
                    authTypeItem.setNoNeedPlate(authType.getNoNeedPlate());
                    bundle.putSerializable("authtype", authTypeItem);
                    bundle.putInt("parkid", authType.getParkID());
                    bundle.putString("parkName", authType.getParkName());
                    bundle.putString("plate", authMsg.getPlate());
                    intent.putExtra("containAuthInfo", 2);
                    intent.putExtras(bundle);

                    rlCertifyNotice.setVisibility(View.GONE);
                    Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_disappear);
                    if(null!=footerMagessage)
                    {
                        rlCertifyNotice.startAnimation(footerMagessage);
                        footerMagessage.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                //跳转到认证页面
                                startActivity(intent);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {

                            }
                        });
                    }
                    else
                    {
                        //跳转到认证页面
                        startActivity(intent);
                    }
                }
            });

            // "认证" is appended unless the name already ends with it, so "业主" shows as "业主认证" and
            // "业主认证" stays unchanged.
            if (list.get(i).getAuthTypeName().endsWith("认证"))
            {
                tvCertifyName.setText(list.get(i).getAuthTypeName());
            }
            else
            {
                tvCertifyName.setText(String.format("%s认证", list.get(i).getAuthTypeName()));
            }
            // Each row gets a fixed height computed by getFixPx for 48 and the full width of the
            // container.
            final LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, PelraraApplication.getFixPx(this, 48));
            llOtherCertify.addView(view, llParams);
        }
    }
    /**
     * Prepares the certify notice for a car whose lock needs owner certification. The car is
     * stored on the owner-certify button's tag for onClick, and the park's auth types for the
     * plate are requested. On any response or error the notice slides in; the other-auth rows show
     * only when the list is non-empty.
     */
    private void getAuthInfo(final CarMsg carMsg)
    {
        Map<String,String> map = new HashMap<>();
        map.put("parkID", carMsg.getParkID()+"");
        map.put("plate", carMsg.getPlate());
        clickMsgPlate =carMsg.getPlate();
        isClick = true;
        llCarOwnerertify.setTag(carMsg);
        NetUtil.request(this, 0, NetUrl.getAuthByPlateUrl(), map, new TypeToken<List<AppParkAuthType>>(){}.getType(), new NetUtil.NetListenerL()
        {
            @Override
            public <T> void onResponse(List<T> data, String msg)
            {
                isClick = false;
                if(null == data)
                {
                    llOtherCertify.setVisibility(View.GONE);
                }
                else
                {
                    if(data.size()>0)
                    {
                        llOtherCertify.setVisibility(View.VISIBLE);
                        createIdentifyView((List<AppParkAuthType>)data,carMsg);
                    }
                    else
                    {
                        llOtherCertify.setVisibility(View.GONE);
                    }
                }
                rlCertifyNotice.setVisibility(View.VISIBLE);
                Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_appear);
                rlCertifyNotice.startAnimation(footerMagessage);
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                isClick = false;
                llOtherCertify.setVisibility(View.GONE);
                rlCertifyNotice.setVisibility(View.VISIBLE);
                Animation footerMagessage = AnimationUtils.loadAnimation(MsgActivity.this, R.anim.footer_appear);
                rlCertifyNotice.startAnimation(footerMagessage);
            }
        },null);
    }

    /**
     * Looks up the user's certificate for a plate and opens CarCertificateActivity with the plate,
     * the car ID and any certificate returned. A failed response shows the server message or a
     * default text.
     */
    private void getCertificateCar(final String plate, final int carID)
    {
        Map<String,String> map = new HashMap<String, String>();
        map.put("userID",""+ UserConfig.getUserID());
        map.put("plate",plate);
        notCancelPd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.getCarCertificateURL(), map, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo data)
            {
                notCancelPd.hide();
                if(null!=data&&data.isSuccess())
                {
                    Intent intent = new Intent(MsgActivity.this, CarCertificateActivity.class);
                    if(data.getData().containsKey("CarCertificateData"))
                    {
                        AppCarCertificate carCertificate=(AppCarCertificate)data.getData().get("CarCertificateData");
                        if(null!=carCertificate)
                        {
                            intent.putExtra("KEY_CAR_CERTIFICATE",carCertificate);
                        }
                    }
                    intent.putExtra("plate",plate);
                    intent.putExtra("carID",carID);
                    startActivity(intent);
                }
                else
                {
                    if(null!=data)
                    {
                        showToast(data.getMessage()!=null&&!data.getMessage().isEmpty()?data.getMessage():"操作请求失败");
                    }
                    else
                    {
                        showToast("操作请求失败!");
                    }
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String error)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener()
        {
            @Override
            public void netCheckER()
            {
                notCancelPd.hide();
            }
        });
    }
}
