/*
 * Shows one parking lot's details from the Park passed in the launching intent, then fills in more
 * from the server. initData fills the header and seeds the popup menu with three fixed entries
 * (follow, share, feedback). On each onResume, when parkID is nonzero, getParkOtherInfo and
 * getUserAuth send requests whose callbacks update rentable-space cards, service shortcuts, menu
 * functions and the authentication row. Broadcasts registered in onCreate start the same two
 * refreshes. park, parkID, bFavourite, appState, appAuthPopupBOList and userAuth are shared
 * between the click handlers and these callbacks.
 */
package cn.com.pelrara.mobilepark.park;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppAuthFunc;
import cn.com.pelrara.mobilepark.bo.AppAuthPopupBO;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ParkInfoBO;
import cn.com.pelrara.mobilepark.bo.ParkServiceItem;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.Standard;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.TelBindActivity;
import cn.com.pelrara.mobilepark.msg.MsgDetailActivity;
import cn.com.pelrara.mobilepark.msg.MsgProcessor;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceDetaiForZActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceListActivity;
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import cn.com.pelrara.mobilepark.visitor.VisitorRigistActivity;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ParkDetailInforActivity extends BaseActivity {


    /**
     * Used as the log tag and as the page name passed to MobclickAgent page start and end.
     */
    private static final String TAG = ParkDetailInforActivity.class.getSimpleName();
    @BindView(R.id.tv_park_name)
    TextView txtParkName;
    @BindView(R.id.tv_detail_address)
    TextView txtDetailAddress;
    @BindView(R.id.tv_total_park)
    TextView txtTotalPark;
    @BindView(R.id.tv_idle_park)
    TextView txtIdlePark;
    @BindView(R.id.tv_charge)
    TextView txtCharge;
    @BindView(R.id.iv_park)
    ImageView imgPark;
    @BindView(R.id.li_renzheng)
    ImageView renZhengLog;
    /**
     * Stays 0 when the intent carries no park; onResume then skips both network refreshes.
     */
    private int parkID = 0;// 停车场ID
    /**
     * Read as a bit field: bit 1, via BitUtils.getBitValue, decides whether the space control row
     * and the idle count are shown.
     */
    private int appState = 0;// 停车场app状态
    /**
     * Sent inverted as isFavorite when toggling, and flipped only after the server echoes back the
     * identifier of this park.
     */
    private int bFavourite = 0;// 停车场是否已收藏 0:否 1是
    // notCancelPd为不可取消的进度框
    private CustomProgressDialog pd, notCancelPd;

    // 功能按钮
    public static final int POPU_FUNC_GUANGZHU = -1;
    /**
     * The fixed menu entries use negative IDs, and onItemClick switches on them alongside the
     * positive function IDs below.
     */
    public static final int POPU_FUNC_SHARE = -2;
    public static final int POPU_FUNC_OPINION = -3;

    // 停车场功能
    public static final int POPU_FUNC_VISITOR_ID = 2;// 车辆登记
    /**
     * Compared with AppAuthFunc.getFuncID in changeObj2PopupBO to pick icons, and in onItemClick
     * to open the matching screen.
     */
    public static final int POPU_FUNC_CHANGEPLATE_ID = 6;// 更改车牌


    // 可展示功能

    private List<AppAuthFunc> appAuthFunc = new ArrayList<AppAuthFunc>();
    /**
     * Reassigned by getParkOtherInfo to each converted function entry before it is inserted into
     * the menu list.
     */
    private AppAuthPopupBO appAuthPopupBO = new AppAuthPopupBO();
    /**
     * First authentication type returned by getUserAuth; null until that call succeeds, and the
     * authentication click handler returns early while it is null.
     */
    private AppParkAuthType userAuth = null;
    private ListView lv_group = null;
    /**
     * Backs the popup menu. initData adds the follow entry first and later inserts start at index
     * 1, so index 0 is the follow entry that the favourite callback relabels.
     */
    private ArrayList<AppAuthPopupBO> appAuthPopupBOList = new ArrayList<AppAuthPopupBO>();
    /**
     * Backs serviceAdapter; replaced only when the server returns a non-empty service list.
     */
    private List<ParkServiceItem> parkServiceItems = new ArrayList<ParkServiceItem>();
    /**
     * Created on the first showPopuWindow call, so callbacks check for null before notifying it.
     */
    private PopuGroupAdapter groupAdapter = null;
    private ParkServiceAdapter serviceAdapter;

    /**
     * Built once and reused; its height comes from the entry count at build time, e.g. 3 entries
     * give getFixPx of 3*45+8 = 143.
     */
    private PopupWindow popupWindowIdentify;
    /**
     * Starts as the intent's Park and is replaced by the first element of the server "list" in
     * getParkOtherInfo.
     */
    private Park park;
    @BindView(R.id.ll_parktime_rate)
    LinearLayout mLayout;

    LayoutInflater inflater = null;
    @BindView(R.id.lly_navigation)
    LinearLayout lly_navigation;

    @BindView(R.id.lly_parkService)
    LinearLayout lly_parkService;
    @BindView(R.id.lly_service)
    LinearLayout grallery;
    /**
     * One listener instance serves both the navigation and the authentication layouts and tells
     * them apart by view ID.
     */
    private MyClickListener listener = new MyClickListener();
    // 车位查询开始
    @BindView(R.id.ll_parkauth_layout)
    LinearLayout ll_parkauth_layout;
    @BindView(R.id.ll_space_rent)
    LinearLayout spaceInfoLayout;
    @BindView(R.id.ll_space_control)
    LinearLayout spaceControlLayout;
    @BindView(R.id.tv_authstate)
    TextView tv_authstate;
    @BindView(R.id.ll_parking_space)
    LinearLayout ll_parking_space;
    @BindView(R.id.rl_parking_space_rent)
    RelativeLayout rl_parking_space_rent;
    @BindView(R.id.tv_space_name)
    TextView tv_space_name;
    @BindView(R.id.tv_parking_space_info)
    TextView tv_parking_space_info;
    @BindView(R.id.rl_park_space_num)
    RelativeLayout rl_park_space_num;
    @BindView(R.id.tv_parking_chuzhu_info)
    TextView tv_parking_chuzhu_info;
    @BindView(R.id.tv_parking_more)
    TextView tv_parking_more;
    @BindView(R.id.ll_long_renting)
    LinearLayout llLongRent;
    @BindView(R.id.ll_long_rent_space)
    RelativeLayout rlLongRent;
    @BindView(R.id.tv_longspace_name)
    TextView tvLongSpaceName;
    @BindView(R.id.img_long)
    ImageView ivLongRent;
    @BindView(R.id.tv_long_num_info)
    TextView tvLongNum;
    @BindView(R.id.tv_longspace_info)
    TextView tvLongInfo;
    @BindView(R.id.tv_param_more_long)
    TextView tvLongMore;
    @BindView(R.id.rl_long_rent_space_num)
    RelativeLayout rl_long_rent_space_num;
    /**
     * Latest short-rent space from getParkOtherInfo; it is rendered by adjustParkingSpace.
     */
    private RentableParkingSpace showParkingSpace = null ;
    /**
     * Latest long-rent space from getParkOtherInfo; it is rendered by adjustLongParkingSpace.
     */
    private RentableParkingSpace longRentableParkingSpace = null ;
    // 车位查询结束
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.park_detail_infor);
        // Binding must follow setContentView so the @BindView fields resolve before initView and
        // initData use them.
        ButterKnife.bind(this);
        initView();
        initData();
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        registerReceivers();
    }

    private void initView() {
        // Hidden until a request returns a non-empty service list.
        lly_parkService.setVisibility(View.GONE);
        // Used as a view factory: its getView output is added by hand to the grallery
        // LinearLayout.
        serviceAdapter = new ParkServiceAdapter(this, parkServiceItems);
        inflater = getLayoutInflater();
        lly_navigation.setOnClickListener(listener);
        ll_parkauth_layout.setOnClickListener(listener);
        pd = new CustomProgressDialog(this);
        setPageTitle(getResources().getString(R.string.title_ParkDetail));
        initGoBack();
        // The right title button toggles the popup; a second tap dismisses it.
        setBtnRight(R.drawable.park_detail_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopuWindow(v);
            }
        });
        // Used for favourite toggling and authentication submission.
        notCancelPd = new CustomProgressDialog(this);
        // Made non-cancelable so the user waits until the request callback hides it.
        notCancelPd.setCancelable(false);
    }

    /**
     * 页面数据初始化
     */
    private void initData() {
        // May be null when the extra is missing; the header then keeps its layout defaults and
        // parkID stays 0.
        Park park = ((Park) this.getIntent().getSerializableExtra("park"));
        this.park = park;
        if (park != null) {
            this.parkID = park.getParkID();
            this.bFavourite = park.getIsFav();
            this.appState = park.getAppState();
            txtParkName.setText(park.getParkName());
            String address = park.getAddress();
            // A null or empty address shows "暂无".
            if (address != null && !address.equals("")) {
                txtDetailAddress.setText(address);
            } else {
                txtDetailAddress.setText("暂无");
            }
            txtTotalPark.setText("" + park.getTotalCount());

            String payDesc = park.getRateInfo();
            park.getStandard();
            // The charge-standard layout is set to GONE in both branches; only the charge text
            // differs.
            if ((payDesc == null || payDesc.equals(""))) {
                txtCharge.setText("暂无");
                mLayout.setVisibility(View.GONE);

            } else {
                txtCharge.setText(payDesc);
                mLayout.setVisibility(View.GONE);

            }
            // dataType 0 and 1 pick icons and visibility; any other value leaves the layout
            // defaults.
            if (park.getDataType() == 0) {
                renZhengLog.setVisibility(View.VISIBLE);
                // Roadside parks (isRoadSide 1) get their own picture and mark.
                if (park.getIsRoadSide() == 1) {
                    imgPark.setImageResource(R.drawable.parking_lulu);
                    renZhengLog.setImageResource(R.drawable.mark_lulu);
                } else {
                    imgPark.setImageResource(R.drawable.renzheng_park);
                    renZhengLog.setImageResource(R.drawable.renzheng_logo);
                }
                if (BitUtils.getBitValue(this.appState, 1) != 1) {// 上传车位为否，不显示按钮
                    spaceControlLayout.setVisibility(View.GONE);
                } else {
                    spaceControlLayout.setVisibility(View.VISIBLE);

                }
            } else if (park.getDataType() == 1) {
                renZhengLog.setVisibility(View.GONE);
                spaceInfoLayout.setVisibility(View.GONE);
                imgPark.setImageResource(R.drawable.un_renzheng_park);
            }

            // The idle count appears only when bit 1 of appState is set; otherwise "未知" is shown.
            if (BitUtils.getBitValue(this.appState, 1) == 1) {// 上传车位为否，不显示
                txtIdlePark.setText("" + park.getSpaceCount());
            } else {
                txtIdlePark.setText("未知");
            }

        }

        // 初始化弹出框（第一项）数据
        AppAuthPopupBO guanZhuAppAuthPopuBO = new AppAuthPopupBO();
        // The label reflects the favourite state at load time; the toggle callback updates it
        // later.
        if (this.bFavourite == 1)
            guanZhuAppAuthPopuBO.setDisplay("已关注");
        else
            guanZhuAppAuthPopuBO.setDisplay("关注");
        guanZhuAppAuthPopuBO.setResID(R.drawable.guanzhu);
        guanZhuAppAuthPopuBO.setID(POPU_FUNC_GUANGZHU);
        // Type 2 entries are dispatched by onItemClick's switch; type 1 entries only close the
        // popup.
        guanZhuAppAuthPopuBO.setType(2); // 非权限功能
        appAuthPopupBOList.add(guanZhuAppAuthPopuBO);

        AppAuthPopupBO shareAppAuthPopuBO = new AppAuthPopupBO();
        shareAppAuthPopuBO.setDisplay("分享好友");
        shareAppAuthPopuBO.setResID(R.drawable.share_icon);
        shareAppAuthPopuBO.setID(POPU_FUNC_SHARE);
        shareAppAuthPopuBO.setType(2); // 非权限功能
        appAuthPopupBOList.add(shareAppAuthPopuBO);

        AppAuthPopupBO opionAppAuthPopuBO = new AppAuthPopupBO();
        opionAppAuthPopuBO.setDisplay("意见反馈");
        opionAppAuthPopuBO.setResID(R.drawable.opinion_icon);
        opionAppAuthPopuBO.setID(POPU_FUNC_OPINION);
        opionAppAuthPopuBO.setType(2); // 非权限功能
        appAuthPopupBOList.add(opionAppAuthPopuBO);
    }

    /**
     * Clears the container, then inflates one row per Standard parsed by Gson from the JSON array
     * text; a null argument leaves the container empty.
     */
    private void showStandard(String standard) {
        if (mLayout.getChildCount() != 0) {
            mLayout.removeAllViews();
        }
        if (standard != null) {
            Gson gson = new Gson();
            Standard[] data = gson.fromJson(standard, Standard[].class);

            int length = data.length;
            View[] views = new View[length];
            for (int i = 0; i < length; i++) {
                Standard standardList = data[i];
                String dayType = null;
                // Date types 1, 2 and 3 map to labels; any other value leaves dayType null.
                switch (standardList.getDateType()) {
                    case 1:
                        dayType = "工作日";
                        break;
                    case 2:
                        dayType = "节假日";
                        break;
                    case 3:
                        dayType = "日历日";
                        break;

                    default:
                        break;
                }
                // Inflated with attachToRoot false so the row gets mLayout's layout params; it is
                // added explicitly below.
                views[i] = LayoutInflater.from(this).inflate(R.layout.item_charge_standard, mLayout, false);
                ((TextView) views[i].findViewById(R.id.tv_charge_standard_name)).setText(String.format("%s收费标准", dayType));
                ((((TextView) views[i].findViewById(R.id.tv_charge_period)))).setText(String.format("%s-%s", standardList.getStartTime().substring(0, 5), standardList.getEndTime().substring(0, 5)));
                ((TextView) views[i].findViewById(R.id.tv_day_money_ceiling)).setText(
                        String.format("注：24小时收费上限%s元", doubleTrans(park.getDayMoneyCeiling())));
                TextView chargeStandard = (TextView) views[i].findViewById(R.id.tv_charge_standard);
                standardList.getStair();
                // Charge types 1 and 2 render the same text: unit 0 means per visit ("fee元/次"),
                // otherwise "fee元/unit分钟", e.g. fee 2 and unit 30 give "2元/30分钟". Types 3 and 4
                // hide the line.
                switch (standardList.getChargeType()) {
                    case 1:
                        chargeStandard.setVisibility(View.VISIBLE);
                        if (standardList.getUnit() == 0) {
                            chargeStandard.setText(String.format("%s元/次", standardList.getFee()));
                        } else {
                            chargeStandard.setText(String.format("%s元/%s分钟", standardList.getFee(), String.valueOf(standardList.getUnit())));
                        }
                        break;
                    case 2:
                        chargeStandard.setVisibility(View.VISIBLE);
                        if (standardList.getUnit() == 0) {
                            chargeStandard.setText(String.format("%s元/次", standardList.getFee()));
                        } else {
                            chargeStandard.setText(String.format("%s元/%s分钟", standardList.getFee(), String.valueOf(standardList.getUnit())));
                        }
                        break;
                    case 3:
                        chargeStandard.setVisibility(View.GONE);
                        break;
                    case 4:
                        chargeStandard.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
                mLayout.addView(views[i]);
            }


        }
    }

    /**
     * Prints whole numbers without a decimal part: 5.0 gives Math.round 5 minus 5.0 = 0, so "5";
     * 5.5 leaves a nonzero difference and prints "5.5".
     */
    public static String doubleTrans(double d) {
        if (Math.round(d) - d == 0) {
            return String.valueOf((long) d);
        }
        return String.valueOf(d);
    }

    /**
     * 显示popu窗口
     *
     * @param view
     */
    private void showPopuWindow(View view) {
        // Built only on the first call. The list view, adapter and size are fixed then, and later
        // entries show through notifyDataSetChanged.
        if (popupWindowIdentify == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) ParkDetailInforActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = mLayoutInflater.inflate(R.layout.popu_view, null);
            lv_group = (ListView) view1.findViewById(R.id.popu_listview);
            groupAdapter = new PopuGroupAdapter(ParkDetailInforActivity.this, appAuthPopupBOList);
            lv_group.setAdapter(groupAdapter);
            // Width is 152 and height is 45 per entry plus 8, both passed through getFixPx.
            popupWindowIdentify = new PopupWindow(view1, PelraraApplication.getFixPx(ParkDetailInforActivity.this, 152), PelraraApplication.getFixPx(ParkDetailInforActivity.this, appAuthPopupBOList.size() * 45 + 8));
        }

        if (popupWindowIdentify.isShowing()) {
            popupWindowIdentify.dismiss();
        } else {
            // 设置焦点和点击事件
            popupWindowIdentify.setFocusable(true);
            // Focusable and outside-touchable, with a background drawable, lets a tap outside or
            // the back key dismiss the window.
            popupWindowIdentify.setOutsideTouchable(true);

            popupWindowIdentify.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });
            // 设置背景
            popupWindowIdentify.setBackgroundDrawable(new BitmapDrawable());
            // The toast branch runs only when the list is empty.
            if (appAuthPopupBOList != null && appAuthPopupBOList.size() > 0) {
                // The x offset is one twenty-fourth of the screen width minus 10, e.g. a width of
                // 1080 gives 35.
                popupWindowIdentify.showAsDropDown(view, PelraraApplication.getScreenWidth(this) / 24 - 10, 10);
            } else {
                showToast("暂没有可用的功能开放");
            }
        }
        // 设置列表项点击事件
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only type 2 entries are dispatched: the fixed entries plus AppAuthFunc
                // conversions. Entries converted from AppParkAuthType carry type 1 and only close
                // the popup.
                if (appAuthPopupBOList.get(position).getType() == 2) {
                    switch (appAuthPopupBOList.get(position).getID()) {
                        case POPU_FUNC_GUANGZHU:// 关注
                            requestGuanZhuFunc();
                            break;
                        case POPU_FUNC_SHARE:// 分享
                            shareFunc();
                            break;
                        case POPU_FUNC_OPINION:// 意见反馈
                            opionFunc();
                            break;
                        case POPU_FUNC_VISITOR_ID:// 车辆登记
                            // Uses the current park, which getParkOtherInfo may have replaced with
                            // the server copy.
                            funcVisitor(ParkDetailInforActivity.this, parkID, park.getParkName(), park.getAddress());
                            break;
                        case POPU_FUNC_CHANGEPLATE_ID:// 更改车牌
                            funcChangePlate(ParkDetailInforActivity.this, parkID, park.getParkName());
                            break;

                        default:
                            // Type 2 IDs with no matching case fall here.
                            showToast("不支持此功能，请检查是否有新版本");
                            break;
                    }
                }
                // The popup closes after every tap, whatever the entry.
                popupWindowIdentify.dismiss();
            }
        });
    }

    /**
     * 车辆登记功能
     *
     * @param activity
     * @param parkId
     */
    public static void funcVisitor(Context activity, int parkId, String parkName, String address) {
        // Static and driven only by its arguments, so it needs no state from this activity; the
        // extra keys must match what VisitorRigistActivity reads.
        Intent intent = new Intent(activity, VisitorRigistActivity.class);
        intent.putExtra("parkID", parkId);
        intent.putExtra("parkName", parkName);
        intent.putExtra("address", address);
        activity.startActivity(intent);
    }

    /**
     * 更改车牌功能
     *
     * @param activity
     * @param parkId
     */
    public static void funcChangePlate(Context activity, int parkId, String parkName) {
        // Static like funcVisitor; passes the park ID and name under the keys
        // ParkPlateListActivity reads.
        Intent intent = new Intent(activity, ParkPlateListActivity.class);
        intent.putExtra("parkID", parkId);
        intent.putExtra("parkName", parkName);
        activity.startActivity(intent);
    }

    /**
     * 关注功能
     */
    private void requestGuanZhuFunc() {
        // Sends parkID for dataType 0 and the park UID for dataType 1; other dataType values send
        // neither.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        if (park.getDataType() == 1) {
            params.put("UID", park.getUid());
        } else if (park.getDataType() == 0) {
            params.put("parkID", Integer.toString(this.parkID));
        }

        // isFavorite is the target state, the inverse of the current one: currently followed sends
        // "0".
        if (this.bFavourite == 1)
            params.put("isFavorite", "0");
        else
            params.put("isFavorite", "1");

        // Blocks the screen until one of the three callbacks hides it.
        notCancelPd.show(getResources().getString(R.string.pd_handle));
        NetUtil.request(ParkDetailInforActivity.this, NetUrl.updateFavoritePark(), params, new NetUtil.NetListenerR() {

            @Override
            public void onResponse(ResultInfo response) {
                notCancelPd.hide();
                if (response != null && response.isSuccess()) {
                    // The server echoes either parkID or outParkUID. Local state flips only when
                    // the echo matches this park; otherwise the menu label is refreshed unchanged.
                    if (response.getData().containsKey("parkID")) {
                        if (response.getData().get("parkID").toString().equals(Integer.toString(ParkDetailInforActivity.this.parkID)))// 当前parkID和返回的一致
                        {
                            if (ParkDetailInforActivity.this.bFavourite == 1) {
                                showToast("取消关注成功!");
                                ParkDetailInforActivity.this.bFavourite = 0;
                            } else {
                                // On a new follow, builds a type 6 welcome message and passes it
                                // to MsgProcessor.processGuanZhuPark before marking the park as
                                // followed.
                                ParkInfoBO parkInfoBO = new ParkInfoBO();
                                parkInfoBO.setParkID(park.getParkID());
                                parkInfoBO.setParkName(park.getParkName());
                                parkInfoBO.setType(6);
                                parkInfoBO.setMsgTime(new Date());
                                parkInfoBO.setMsgTitle(park.getParkName());
                                parkInfoBO.setMsg("尊敬的用户您好，欢迎关注【" + park.getParkName() + "】停车场");
                                MsgProcessor.processGuanZhuPark(parkInfoBO);

                                ParkDetailInforActivity.this.bFavourite = 1;
                            }
                        }
                    } else if (response.getData().containsKey("outParkUID")) {

                        // Compared with equals on the raw map value, so the echo must be the same
                        // type as getUid.
                        if (response.getData().get("outParkUID").equals(park.getUid())) {// 当前parUID和返回的一致
                            if (ParkDetailInforActivity.this.bFavourite == 1) {
                                showToast("取消关注成功!");
                                ParkDetailInforActivity.this.bFavourite = 0;
                            } else {
                                // Same welcome message as the parkID branch, plus the dataType and
                                // UID that identify this kind of park.
                                ParkInfoBO parkInfoBO = new ParkInfoBO();
                                parkInfoBO.setDataType(park.getDataType());
                                parkInfoBO.setParkUID(park.getUid());

                                parkInfoBO.setParkID(park.getParkID());
                                parkInfoBO.setParkName(park.getParkName());
                                parkInfoBO.setType(6);
                                parkInfoBO.setMsgTime(new Date());
                                parkInfoBO.setMsgTitle(park.getParkName());
                                parkInfoBO.setMsg("尊敬的用户您好，欢迎关注【" + park.getParkName() + "】停车场");
                                MsgProcessor.processGuanZhuPark(parkInfoBO);

                                ParkDetailInforActivity.this.bFavourite = 1;
                            }
                        }

                    }

                    // Index 0 always holds the follow entry, so its label tracks bFavourite here.
                    if (ParkDetailInforActivity.this.bFavourite == 1)
                        appAuthPopupBOList.get(0).setDisplay("已关注");
                    else if (ParkDetailInforActivity.this.bFavourite == 0)
                        appAuthPopupBOList.get(0).setDisplay("关注");


                    // Null until the popup has been opened once.
                    if (groupAdapter != null)
                        groupAdapter.notifyDataSetChanged();
                } else {
                    // bFavourite was not changed on failure, so the wording matches the action the
                    // user tried.
                    if (ParkDetailInforActivity.this.bFavourite == 1)
                        showToast("取消关注失败");
                    else
                        showToast("关注失败");
                }
            }

        }, new NetUtil.NetListenerError() {

            @Override
            public void onErrorResponse(String tag) {
                notCancelPd.hide();
                // Network errors end the request with a retry message.
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener() {

            @Override
            public void netCheckER() {
                // A failed network check only hides the dialog.
                notCancelPd.hide();
            }
        });
    }

    /**
     * 意见反馈
     */
    private void opionFunc() {
        PelraraApplication.getInstance().sendAdvice();
    }

    /**
     * 分享功能
     */
    private void shareFunc() {
        Log.d(TAG, "shareFunc() called");
        // Shares the text "name:address"; the third argument is null.
        PelraraApplication.shareApp(ParkDetailInforActivity.this, park.getParkName() +
                ":" + park.getAddress(), null);
    }

    @Override
    protected void onDestroy() {
        // Dismissing both dialogs before the window goes keeps them from outliving the activity.
        if (pd != null)
            pd.dismiss();
        if (notCancelPd != null)
            notCancelPd.dismiss();
        PelraraApplication.getInstance().destoryData();
        // Pairs with registerReceivers from onCreate.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so returning from detail, list or authentication screens
        // shows current data.
        if (parkID != 0) {
            getParkOtherInfo();
            getUserAuth();
        }
        // Re-enables navigation, which the navigation click disables to stop a double launch.
        lly_navigation.setClickable(true);
        lly_navigation.setEnabled(true);
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Created in registerReceivers; onReceive runs on the main thread, so its callbacks may touch
     * views.
     */
    BroadcastReceiver receiver;// 接收推送消息广播

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        // Only the listed actions reach onReceive; each is matched again there with
        // equalsIgnoreCase.
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG");// 车位预定取消
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG");// 车位预约，预约者取消消息
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG");// 车位预约成功消息
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG");// 车位预约，出租者收到预约成功消息
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG");// 车位预约，取消回收者收到消息
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CERTIFY_SUCCESS");
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                if (intent.getAction().equalsIgnoreCase("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG")// 车位预定取消

                        || intent.getAction().equalsIgnoreCase("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG")// 车位预约，预约者取消消息
                        || intent.getAction().equalsIgnoreCase("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG")// 车位预约成功消息
                        || intent.getAction().equalsIgnoreCase("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG")// 车位预约，出租者收到预约成功消息
                        || intent.getAction().equalsIgnoreCase("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG")// 车位预约，取消回收者收到消息
                        ) {
                    // Any of the five reservation actions reloads space cards, services and
                    // counts.
                    getParkOtherInfo();
                } else if (intent.getAction().equalsIgnoreCase("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CERTIFY_SUCCESS")) {
                    // Sent by requsetApplyAuth after a successful submission, so the
                    // authentication row refreshes itself.
                    getUserAuth();
                }

            }
        };
        // Registered through BaseActivity.registerAppReceiver and removed in onDestroy through
        // unregisterReceivers.
        registerAppReceiver(receiver, filter);
    }

    /**
     * 检查返回的功能数据是否应在页面展示，是否需要转换成PopupBO
     *
     * @param obj
     */
    public static AppAuthPopupBO changeObj2PopupBO(Object obj) {
        // Returns null for null and for any type other than AppParkAuthType or AppAuthFunc.
        if (obj == null)
            return null;

        AppAuthPopupBO appAuthPopupBO = new AppAuthPopupBO();
        if (obj instanceof AppParkAuthType)// 停车场功能
        {
            AppParkAuthType appParkAuthType = (AppParkAuthType) obj;
            // Park authentication types become type 1 entries, which onItemClick does not
            // dispatch.
            appAuthPopupBO.setID(appParkAuthType.getAuthTypeID());
            appAuthPopupBO.setType(1); // 停车场功能

            appAuthPopupBO.setDisplay(appParkAuthType.getAuthTypeName());
            appAuthPopupBO.setNoNeedPlate(appParkAuthType.getNoNeedPlate());
        } else if (obj instanceof AppAuthFunc)// 车牌功能
        {
            AppAuthFunc authFunc = (AppAuthFunc) obj;
            appAuthPopupBO.setID(authFunc.getFuncID());
            // Function entries get type 2 and an icon only for IDs 6 and 2; other IDs keep the
            // default resID.
            appAuthPopupBO.setType(2);

            if (authFunc.getFuncID() == POPU_FUNC_CHANGEPLATE_ID)//更改车牌
            {
                appAuthPopupBO.setResID(R.drawable.change_plate);
            } else if (authFunc.getFuncID() == POPU_FUNC_VISITOR_ID) {// 注册车辆
                appAuthPopupBO.setResID(R.drawable.visit_write);
            }

            appAuthPopupBO.setDisplay(authFunc.getFuncName());
        } else
            return null;

        return appAuthPopupBO;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is used when IdentityAuthActivity is launched, so returning from it
        // reloads the authentication state.
        if (requestCode == 0) {
            getUserAuth();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so the sharing library can finish its share flow.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void unregisterReceivers() {
        unregisterReceiver(receiver);
    }

    private void getParkServiceRequest() {
        // Park IDs below 1 send no request.
        if (this.parkID < 1)
            return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("parkID", Integer.toString(this.parkID));
        NetUtil.request(this, NetUrl.getParkServiceURL(), params, new NetUtil.NetListenerR() {

            @Override
            public void onResponse(ResultInfo response) {
                if (response != null && response.isSuccess()) {
                    if (response.getData() != null && response.getData().get("parkServiceList") != null) {
                        List<ParkServiceItem> tempParkServiceItems = (List<ParkServiceItem>) response.getData().get("parkServiceList");

                        // An empty list leaves the current services and visibility as they are.
                        if (!tempParkServiceItems.isEmpty()) {
                            parkServiceItems.clear();
                            parkServiceItems.addAll(tempParkServiceItems);


                            serviceAdapter.notifyDataSetChanged();
                            if (grallery != null) {
                                int len = tempParkServiceItems.size();
                                for (int i = 0; i < len; i++) {
                                    // Views are appended without clearing grallery first, unlike
                                    // in getParkOtherInfo.
                                    View view = serviceAdapter.getView(i, null, grallery);
                                    view.setTag(tempParkServiceItems.get(i));
                                    view.setOnClickListener(parkServiceClickListener);

                                    LinearLayout.LayoutParams mTagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    mTagParams.setMargins(15, 10, 15, 10);
                                    grallery.addView(view, mTagParams);
                                }
                            }
                            lly_parkService.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, new NetUtil.NetListenerError() {

            @Override
            public void onErrorResponse(String tag) {

            }
        }, new OnNetCheckListener() {

            @Override
            public void netCheckER() {
            }
        });
    }

    //停车场服务item的点击监听器（电话 拨打  url页面操作）
    private View.OnClickListener parkServiceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the item from the keyed tag R.string.secondparm; a view without that tag does
            // nothing.
            if (v.getTag(R.string.secondparm) == null)
                return;
            ParkServiceItem parkServiceItem = (ParkServiceItem) v.getTag(R.string.secondparm);
            // Service type 0 dials the value directly with ACTION_CALL, which Android allows only
            // with the CALL_PHONE permission.
            if (parkServiceItem.getServiceType() == 0)// 电话
            {
                Uri uri = Uri.parse("tel:" + parkServiceItem.getValue());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(uri);

                ParkDetailInforActivity.this.startActivity(intent);
            } else if (parkServiceItem.getServiceType() == 1)// URL
            {
                if (parkServiceItem.getValue() != null && !parkServiceItem.getValue().isEmpty() &&
                        (parkServiceItem.getValue()
                                .startsWith("http://") || parkServiceItem.getValue()
                                .startsWith("https://"))) {
                    Intent intent = new Intent(ParkDetailInforActivity.this, MsgDetailActivity.class);
                    intent.putExtra("contentTittle", "服务详情");
                    intent.putExtra("contentUrl", parkServiceItem.getValue());
                    ParkDetailInforActivity.this.startActivity(intent);
                }
            } else {
                // Service types other than 0 and 1 show a toast.
                showToast("暂不支持");
            }
        }
    };
    // 返回按钮点击事件
    @Override
    public void goBack(View v) {
        // The back button just finishes; onDestroy does the cleanup.
        this.finish();
    }

    /**
     * 获取停车场的其他附属信息
     */
    private void getParkOtherInfo() {

        // Each response key is handled on its own: parkServiceList, userAuthFuncs,
        // rentableParkingSpace, longRentableParkingSpace and list. A missing key leaves its
        // section unchanged.
        Map<String, String> params = new HashMap<String, String>();
        params.put("parkID", "" + this.parkID);
        // Hidden by every callback path, including the network-check failure.
        pd.show();
        NetUtil.request(ParkDetailInforActivity.this, NetUrl.getParkDetailInfoUrl(), params, new NetUtil.NetListenerR() {

            @Override
            public void onResponse(ResultInfo response) {
                pd.hide();
                if (response != null && response.isSuccess()) {
                    if (response.getData() != null && response.getData().get("parkServiceList") != null) {
                        List<ParkServiceItem> tempParkServiceItems = (List<ParkServiceItem>) response.getData().get("parkServiceList");

                        // An empty service list keeps the previous items and visibility.
                        if (!tempParkServiceItems.isEmpty()) {
                            parkServiceItems.clear();
                            parkServiceItems.addAll(tempParkServiceItems);


                            serviceAdapter.notifyDataSetChanged();
                            if (grallery != null) {
                                // Cleared before re-adding, so repeated resumes and broadcasts do
                                // not duplicate the shortcuts.
                                grallery.removeAllViews();
                                int len = tempParkServiceItems.size();
                                for (int i = 0; i < len; i++) {
                                    View view = serviceAdapter.getView(i, null, grallery);
                                    // Stored with the untagged setTag, while the click listener
                                    // reads the keyed tag R.string.secondparm.
                                    view.setTag(tempParkServiceItems.get(i));
                                    view.setOnClickListener(parkServiceClickListener);

                                    LinearLayout.LayoutParams mTagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    mTagParams.setMargins(15, 10, 15, 10);
                                    grallery.addView(view, mTagParams);
                                }
                            }
                            lly_parkService.setVisibility(View.VISIBLE);
                        }
                    }
                    if (response.getData() != null && response.getData().get("userAuthFuncs") != null) {
                        appAuthFunc = (List<AppAuthFunc>) response.getData()
                                .get("userAuthFuncs");

                        // An empty function list changes nothing, but the adapter is still
                        // notified below.
                        if (appAuthFunc != null && appAuthFunc.size() > 0) {
                            // Inserting from index 1 keeps the follow entry first and share and
                            // feedback last, e.g. [follow, share, feedback] plus functions 2 and 6
                            // gives [follow, 2, 6, share, feedback].
                            int index = 1;//默认插入位置为1

                            // Seeded with the IDs already listed, so refreshes and duplicates in
                            // the response never add an entry twice.
                            HashSet<Integer> funIds = new HashSet<Integer>();//保存popu列表项(Popu)对应的id
                            for (int i = 0; i < appAuthPopupBOList.size(); i++) {
                                funIds.add(appAuthPopupBOList.get(i).getID());
                            }

                            for (int i = 0; i < appAuthFunc.size(); i++) {
                                appAuthPopupBO = changeObj2PopupBO(appAuthFunc.get(i));
                                // 防止功能重复
                                if (!funIds.contains(appAuthPopupBO.getID())) {
                                    appAuthPopupBOList.add(index, appAuthPopupBO);
                                    index += 1;

                                    // Adding each new ID also skips repeats within the same
                                    // response.
                                    funIds.add(appAuthPopupBO.getID());
                                }
                            }
                        }

                        if (groupAdapter != null)
                            groupAdapter.notifyDataSetChanged();
                    }

                    if (response.getData() != null && response.getData().get("rentableParkingSpace") != null) {
                        // Shows the card and fills it; updateParkSpace may still hide it when the
                        // refreshed rent count is below 1.
                        showParkingSpace = (RentableParkingSpace) response.getData().get("rentableParkingSpace");
                        if (showParkingSpace != null) {
                            ll_parking_space.setVisibility(View.VISIBLE);
                            adjustParkingSpace(showParkingSpace);
                        } else
                            ll_parking_space.setVisibility(View.GONE);
                    }
                    if (response.getData() != null && response.getData().get("longRentableParkingSpace") != null) {
                        // Long-rent counterpart of the short-rent card above, filled by
                        // adjustLongParkingSpace.
                        longRentableParkingSpace = (RentableParkingSpace) response.getData().get("longRentableParkingSpace");
                        if (longRentableParkingSpace != null) {
                            llLongRent.setVisibility(View.VISIBLE);
                            adjustLongParkingSpace(longRentableParkingSpace);
                        } else
                            llLongRent.setVisibility(View.GONE);
                    }
                    if (response.getData() != null && response.getData().get("list") != null) {
                        @SuppressWarnings("unchecked")
                        List<Park> list = (List<Park>) response.getData().get("list");
                        if (list != null && !list.isEmpty()) {
                            // Replaces the field with the server copy; later clicks and counts use
                            // this object.
                            park = list.get(0);
                            // Run after the cards are filled, so its count-based visibility
                            // settles last.
                            updateParkSpace(park);
                        }
                    }
                }
            }

        }, new NetUtil.NetListenerError() {

            @Override
            public void onErrorResponse(String tag) {
                pd.hide();
            }
        }, new OnNetCheckListener() {

            @Override
            public void netCheckER() {
                pd.hide();
            }
        });
    }

    /**
     * 个人认证接口
     */
    private void getUserAuth() {
        // The same user ID is sent as both userID and appUserID.
        Map<String, String> params = new HashMap<String, String>();
        params.put("parkID", "" + parkID);
        params.put("userID", "" + UserConfig.getUserID());
        params.put("appUserID", "" + UserConfig.getUserID());

        NetUtil.request(this, NetUrl.getUserAuthType(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo response) {
                // pd is hidden here although this method never shows it, so a dialog shown by
                // getParkOtherInfo may close early.
                pd.hide();
                if (response != null && response.isSuccess() && response.getData() != null && response.getData().get("authTypeList") != null) {
                    List<AppParkAuthType> tempUserAuthList = (List<AppParkAuthType>) response.getData()
                            .get("authTypeList");

                    //单个考虑
                    if (tempUserAuthList != null && tempUserAuthList.size() > 0) {
                        if (tempUserAuthList.get(0) != null) {
                            userAuth = tempUserAuthList.get(0);
                            ll_parkauth_layout.setVisibility(View.VISIBLE);
                            // States -1 and 3 invite an application in the theme colour, 1 and 2
                            // show status in grey, and other states keep the previous text.
                            switch (userAuth.getState()) {
                                case -1://申请认证
                                    tv_authstate.setText("申请认证");
                                    tv_authstate.setTextColor(getResources().getColor(R.color.theme_color));
                                    break;
                                case 1://正在审批
                                    tv_authstate.setText("正在审批");
                                    // 0xff333333 is an opaque dark grey in ARGB.
                                    tv_authstate.setTextColor(0xff333333);

                                    break;
                                case 2://已通过
                                    tv_authstate.setText("已通过");
                                    tv_authstate.setTextColor(0xff333333);
                                    break;
                                case 3://审批驳回
                                    tv_authstate.setText("再次申请");
                                    tv_authstate.setTextColor(getResources().getColor(R.color.theme_color));
                                    break;
                            }

                        }
                    }
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String tag) {
                pd.hide();
                // On any failure the authentication row is hidden.
                ll_parkauth_layout.setVisibility(View.GONE);
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                pd.hide();
                ll_parkauth_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 提交申请
     */
    private void requsetApplyAuth() {
        // Reads userAuth without a null check; the only shown caller checks it first.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserID", Integer.toString(UserConfig.getUserID()));
        params.put("parkID", "" + parkID);
        params.put("authTypeID", "" + userAuth.getAuthTypeID());
        notCancelPd.show("提交中...");
        NetUtil.request(ParkDetailInforActivity.this, NetUrl.identifyURLV3(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo response) {
                notCancelPd.hide();
                if (response != null && response.isSuccess()) {
                    showToast("身份认证申请已发出，请等候批复!");
                    // Broadcasts the action the receiver above listens for, so this screen reloads
                    // the authentication state.
                    Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CERTIFY_SUCCESS");// 与消息类型对应，如此处，接收者需要携带相同的类型到广播接收者接收
                    sendBroadcast(intent);
                } else {
                    // Uses the server message when it is non-empty, otherwise a generic failure
                    // text; a null response gets its own text.
                    if (response != null)
                        showToast((response.getMessage() != null && !response.getMessage().isEmpty()) ? response.getMessage() : "获取数据失败");
                    else
                        showToast("身份认证请求失败");
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String tag) {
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

    /**
     * 车位的详情
     *
     * @param rentableParkingSpace
     */
    private void adjustParkingSpace(RentableParkingSpace rentableParkingSpace) {
        // Fee with two decimals plus the StringUtil suffix. Text before the first "元" gets the big
        // red style and the rest grey, which needs a "元" in the combined text.
        if (rentableParkingSpace == null)
            return;
        tv_space_name.setText(rentableParkingSpace.getParkingSpaceCode());
        String spaceParkInfo = String.format("%.2f", rentableParkingSpace.getUnitFee()) + StringUtil.getSpacePriceInfo(rentableParkingSpace);
        int index = spaceParkInfo.indexOf("元");
        SpannableString spannableString = new SpannableString(spaceParkInfo);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.textBigRed), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.textMiddleGREY9), index, spaceParkInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_parking_space_info.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Width is known only after layout, so this one-shot listener re-splits the text once it
        // is measured.
        tv_parking_space_info.getViewTreeObserver().addOnGlobalLayoutListener(new OnRentGlobalLayoutListener());
        tv_parking_chuzhu_info.setText(String.format("共有%d个出租车位", park.getRentCount()));
        // Gives the space the park name when it has none, because the detail screen receives this
        // object.
        if (rentableParkingSpace.getParkName() == null || rentableParkingSpace.getParkName().equalsIgnoreCase("")) {
            rentableParkingSpace.setParkName(park.getParkName());
        }
        // The count row and the "more" link appear only with more than one rentable space, e.g. a
        // rent count of 1 hides both.
        if (park.getRentCount() <= 1) {
            rl_park_space_num.setVisibility(View.GONE);
            tv_parking_more.setVisibility(View.GONE);
        } else {
            rl_park_space_num.setVisibility(View.VISIBLE);
            tv_parking_more.setVisibility(View.VISIBLE);
        }
        // The tag carries the space to the click handler, which copies the park's appState onto it
        // before launching.
        rl_parking_space_rent.setTag(rentableParkingSpace);
        rl_parking_space_rent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null)
                    return;
                RentableParkingSpace rentableParkingSpace = (RentableParkingSpace) v.getTag();
                rentableParkingSpace.setAppState(park.getAppState());
                Intent intent = new Intent(ParkDetailInforActivity.this, ParkingSpaceDetaiForZActivity.class);
                intent.putExtra("data", rentableParkingSpace);
                // rentType 0 marks this short-rent card; the long-rent card sends 1 for the same
                // screens.
                intent.putExtra("rentType", 0);
                startActivity(intent);
            }
        });
        tv_parking_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParkDetailInforActivity.this, ParkingSpaceListActivity.class);
                // The list screen loads the spaces itself from parkID and rentType.
                intent.putExtra("parkID", parkID);
                intent.putExtra("rentType", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * 适配车位数据
     *
     * @param rentableParkingSpace
     */
    private void adjustLongParkingSpace(RentableParkingSpace rentableParkingSpace) {
        if (rentableParkingSpace == null)
            return;
        tvLongSpaceName.setText(rentableParkingSpace.getParkingSpaceCode());


        // Built as fee, period and range, e.g. fee 300 with time type 2 gives "300.00元/月 ", then a
        // time window for type 1, then " 可租至" and the formatted end date.
        String spaceParkInfo = String.format("%.2f", rentableParkingSpace.getUnitFee()) + "元";
        if (rentableParkingSpace.getLongRentTimeType() == 1) {
            spaceParkInfo += "/周 ";
        } else if (rentableParkingSpace.getLongRentTimeType() == 2) {
            spaceParkInfo += "/月 ";
        }
        if (rentableParkingSpace.getType() == 1) {
            // Only spaces of type 1 get the daily start and end window inserted.
            spaceParkInfo += StringUtil.getLongRentTimeString(rentableParkingSpace.getStartTime(), rentableParkingSpace.getEndTime());
        }
        spaceParkInfo += String.format(" 可租至%s", StringUtil.formatDate(rentableParkingSpace.getLongRentEndTime(), "yyyy年MM月dd日"));
        int index = spaceParkInfo.indexOf("元");
        SpannableString spannableString = new SpannableString(spaceParkInfo);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.textBigRed), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.textMiddleGREY9), index, spaceParkInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLongInfo.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Shares the one-shot split approach with the short-rent card, through its own listener
        // class.
        tvLongInfo.getViewTreeObserver().addOnGlobalLayoutListener(new OnLongRentGlobalLayoutListener());


        tvLongNum.setText(String.format("共有%d个长租车位", park.getLongRentCount()));
        if (rentableParkingSpace.getParkName() == null || rentableParkingSpace.getParkName().equalsIgnoreCase("")) {
            rentableParkingSpace.setParkName(park.getParkName());
        }
        // The "more" link and count row need more than one long-rent space.
        if (park.getLongRentCount() <= 1) {
            tvLongMore.setVisibility(View.GONE);
            rl_long_rent_space_num.setVisibility(View.GONE);
        } else {
            rl_long_rent_space_num.setVisibility(View.VISIBLE);
            tvLongMore.setVisibility(View.VISIBLE);
        }
        // Same tag-then-click pattern as the short-rent card, but with rentType 1.
        rlLongRent.setTag(rentableParkingSpace);
        rlLongRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null)
                    return;
                RentableParkingSpace rentableParkingSpace = (RentableParkingSpace) v.getTag();
                rentableParkingSpace.setAppState(park.getAppState());
                Intent intent = new Intent(ParkDetailInforActivity.this, ParkingSpaceDetaiForZActivity.class);
                intent.putExtra("data", rentableParkingSpace);
                intent.putExtra("rentType", 1);
                startActivity(intent);
            }
        });
        tvLongMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParkDetailInforActivity.this, ParkingSpaceListActivity.class);
                intent.putExtra("parkID", parkID);
                intent.putExtra("rentType", 1);
                startActivity(intent);
            }
        });
    }
    /**
     * Recomputes both cards from the park's counts: a count of 1 or less hides the count row and
     * "more" link, and below 1 hides the whole card. E.g. 1 keeps the card without "more"; 0 hides
     * it.
     */
    private void updateParkSpace(Park park) {
        tvLongNum.setText(String.format("共有%d个长租车位", park.getLongRentCount()));
        tv_parking_chuzhu_info.setText(String.format("共有%d个出租车位", park.getRentCount()));
        if (park.getRentCount() <= 1) {
            rl_park_space_num.setVisibility(View.GONE);
            tv_parking_more.setVisibility(View.GONE);
        } else {
            rl_park_space_num.setVisibility(View.VISIBLE);
            tv_parking_more.setVisibility(View.VISIBLE);
        }
        if (park.getLongRentCount() <= 1) {

            rl_long_rent_space_num.setVisibility(View.GONE);
            tvLongMore.setVisibility(View.GONE);
        } else {
            rl_long_rent_space_num.setVisibility(View.VISIBLE);
            tvLongMore.setVisibility(View.VISIBLE);
        }
        if (park.getRentCount() < 1) {
            ll_parking_space.setVisibility(View.GONE);
        } else {
            ll_parking_space.setVisibility(View.VISIBLE);
        }
        if (park.getLongRentCount() < 1) {
            llLongRent.setVisibility(View.GONE);
        } else {
            llLongRent.setVisibility(View.VISIBLE);
        }
        // The total comes from the refreshed park, but the idle-count check below still reads the
        // field appState from the intent's park.
        txtTotalPark.setText("" + park.getTotalCount());


        if (BitUtils.getBitValue(this.appState, 1) == 1) {// 上传车位为否，不显示
            txtIdlePark.setText("" + park.getSpaceCount());
        } else {
            txtIdlePark.setText("未知");
        }
    }

   // 文字超出一行时在"可"字前换行
   private String autoSplitText(TextView textView) {
       // The text is read as a plain string, so any spans are dropped and callers must reapply
       // them.
       final String rawText = textView.getText().toString();
       final Paint tvPaint = textView.getPaint();
       // Available width excludes horizontal padding; before layout getWidth is 0, which is why
       // callers run this from a layout listener.
       final float tvWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
       float realWidth = tvPaint.measureText(rawText);
       // When the text overflows, the character just before "可" is replaced with a newline, e.g.
       // "300.00元/月 可租至…" becomes "300.00元/月\n可租至…".
       if (realWidth > tvWidth) {
           int index = rawText.indexOf("可");
           String text = rawText.substring(0, index - 1) + "\n";
           text += rawText.substring(index);
           return text;
       } else {
           return rawText;
       }
   }

    /**
     * One-shot listener that wraps the long-rent text once the view has a width.
     */
    private class OnLongRentGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Removed first so the setText below, which triggers another layout, cannot run this
            // again.
            tvLongInfo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            String text = autoSplitText(tvLongInfo);
            if (!TextUtils.isEmpty(text)) {
                SpannableString spannableString = new SpannableString(text);
                // Reapplies the red and grey spans that autoSplitText dropped, split at the first
                // "元".
                int index = text.indexOf("元");
                spannableString.setSpan(new TextAppearanceSpan(ParkDetailInforActivity.this, R.style.textBigRed), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(ParkDetailInforActivity.this, R.style.textMiddleGREY9), index, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvLongInfo.setText(spannableString, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Short-rent counterpart of the listener above, acting on tv_parking_space_info.
     */
    private class OnRentGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Removed before setText for the same one-shot reason as the long-rent listener.
            tv_parking_space_info.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            String text = autoSplitText(tv_parking_space_info);
            if (!TextUtils.isEmpty(text)) {
                SpannableString spannableString = new SpannableString(text);
                int index = text.indexOf("元");
                spannableString.setSpan(new TextAppearanceSpan(ParkDetailInforActivity.this, R.style.textBigRed), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(ParkDetailInforActivity.this, R.style.textMiddleGREY9), index, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_parking_space_info.setText(spannableString, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Dispatches on view ID to the authentication and navigation actions; other IDs do nothing.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_parkauth_layout://身份认证
                    if (userAuth == null)
                        return;
                    // States -1 (never applied) and 3 (rejected) allow applying, but only with a
                    // valid bound phone number; otherwise a dialog offers TelBindActivity.
                    if (userAuth.getState() == -1 || userAuth.getState() == 3) {
                        if (!RegularExpression.isTeleNo(UserConfig.getUser().getTelNo())) {
                            new AlertDialog.Builder(ParkDetailInforActivity.this, R.style.AlertDialog)
                                    .setTitle("绑定手机号提醒")
                                    .setMessage("请点击确认绑定手机号再进行用户认证")
                                    .setPositiveButton(R.string.button_positive
                                            , new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startActivity(new Intent(ParkDetailInforActivity.this, TelBindActivity.class));
                                                }
                                            })
                                    .setNegativeButton(R.string.button_negative, null)
                                    .create()
                                    .show();
                        } else {
                            // A non-empty applyKey with noNeedPlate 1 opens IdentityAuthActivity
                            // for result code 0; any other case submits directly through
                            // requsetApplyAuth.
                            if (userAuth.getApplyKey() != null && !userAuth.getApplyKey().equals("") && userAuth.getNoNeedPlate() == 1) {
                                Intent intent = new Intent(ParkDetailInforActivity.this, IdentityAuthActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("authinfo", userAuth);
                                bundle.putSerializable("park", park);
                                intent.putExtra("containAuthInfo", 1);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                            } else {
                                requsetApplyAuth();
                            }
                        }
                    } else if (userAuth.getState() == 2)
                        showToast("您已通过用户认证");
                    else if (userAuth.getState() == 1)
                        showToast("您已提交申请");
                    break;
                case R.id.lly_navigation: {        // 导航事件 先禁用，重新启用导航
                    // Disabled before launching navigation so a double tap cannot start it twice;
                    // onResume re-enables it.
                    lly_navigation.setEnabled(false);
                    lly_navigation.setClickable(false);
                    // Each entrance is "longitude,latitude,…" separated by ";", and entries with
                    // fewer than three fields are skipped.
                    String entrance = park.getCoordinateEntrance();
                    if (entrance == null || "".equalsIgnoreCase(entrance)) {
                        PelraraApplication.gotoPlace(park.getCoordinateX(), park.getCoordinateY(), ParkDetailInforActivity.this);
                    } else {
                        String entrances[] = entrance.split(";");
                        // split drops trailing empty strings, e.g. ";" gives an empty array, which
                        // falls back to the park's own coordinates.
                        if (entrances.length < 1) {
                            PelraraApplication.gotoPlace(park.getCoordinateX(), park.getCoordinateY(), ParkDetailInforActivity.this);
                        } else {
                            // Picks the entrance nearest the user's stored location. Entries no
                            // nearer than the starting 100000 leave close at 0, so with none
                            // nearer the first entrance is used.
                            double distance = 100 * 1000;
                            int close = 0;
                            for (int i = 0; i < entrances.length; i++) {
                                String entranceSplit[] = entrances[i].split(",");
                                if (entranceSplit.length >= 3) {
                                    // Field 1 is passed as latitude and field 0 as longitude,
                                    // matching the order of UserConfig's latitude and longitude.
                                    if (distance > NearParkAdapter.getDistanceFromXtoY(UserConfig.getLatitude(),
                                            UserConfig.getLongtitude(), TypeConvert.parseDouble(entranceSplit[1], 0),
                                            TypeConvert.parseDouble(entranceSplit[0], 0))) {
                                        distance = NearParkAdapter.getDistanceFromXtoY(UserConfig.getLatitude(),
                                                UserConfig.getLongtitude(), TypeConvert.parseDouble(entranceSplit[1], 0),
                                                TypeConvert.parseDouble(entranceSplit[0], 0));
                                        close = i;
                                    }
                                }
                            }
                            String[] tempEntrance = entrances[close].split(",");
                            // If the chosen entry has fewer than three fields, navigation falls
                            // back to the park's own coordinates.
                            if (tempEntrance.length < 3)
                                PelraraApplication.gotoPlace(park.getCoordinateX(), park.getCoordinateY(), ParkDetailInforActivity.this);
                            else
                                PelraraApplication.gotoPlace(TypeConvert.parseDouble(tempEntrance[0], 0), TypeConvert.parseDouble(tempEntrance[1], 0), ParkDetailInforActivity.this);

                        }
                    }
                }

                break;
                default:
                    break;
            }
        }

    }
}
