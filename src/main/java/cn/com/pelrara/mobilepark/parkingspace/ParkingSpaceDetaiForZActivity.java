/*
 * Lets a user reserve a parking space in real time or rent it long term, then routes the server's
 * answer to the next screen. onCreate binds views, and initViews sets up the user's own plates and
 * an optional other-plate entry with a phone number, which stays disabled until it is picked.
 * initData reads the space and rentType from the launching intent. For rentType 0 it draws the
 * screen at once; otherwise it first fetches rent times from the server. Either way showViews
 * fills the labels and then loads the user's cars into radio rows. Submitting runs inValid and
 * then yuYueSpace, whose result leads to the space list, the long-rent fee query (askLongFee) or a
 * pending-order lookup (requestOrder); the shared fields curSelectedPlate, requestPlate and
 * reservationID carry the user's choice and the server's reservation between these steps.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.account.PlateAddActivity;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.LongRentFee;
import cn.com.pelrara.mobilepark.bo.ParkingSpacePoint;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.findcar.FindCarUtil;
import cn.com.pelrara.mobilepark.findcar.ParkMapActivity;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.mobilepark.mycar.CarNoticeActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.OrderDetailActivity;
import cn.com.pelrara.mobilepark.order.OrderPayActivity;
import cn.com.pelrara.mobilepark.person.MyParkSpaceActivity;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerError;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerL;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerR;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.InputPlateView;
import cn.com.pelrara.util.view.InputPlateView.OnUserSpecialListener;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One activity handles both booking modes. Its own onClick dispatches the submit, keyboard-close,
 * contact-pick, navigation and notice clicks, and the OnUserSpecialListener callbacks from
 * InputPlateView shift or reset llRent's padding around the plate keyboard.
 */
public class ParkingSpaceDetaiForZActivity extends BaseActivity implements OnClickListener, OnUserSpecialListener {
    /**
     * Used as the log tag in the broadcast receiver and as the page name given to MobclickAgent in
     * both onResume and onPause, so page start and end events pair up.
     */
    private static final String TAG = ParkingSpaceDetaiForZActivity.class.getName();

    @BindView(R.id.tv_parking_detail_info_name)
    TextView tv_parking_detail_info_name;
    @BindView(R.id.tv_parking_detail_spacename)
    TextView tv_parking_detail_spacename;
    @BindView(R.id.tv_parking_detail_price)
    TextView tv_parking_detail_price;
    @BindView(R.id.tv_parking_detail_price_info)
    TextView tv_parking_detail_price_info;
    @BindView(R.id.tv_parking_detail_starttime)
    TextView tv_parking_detail_starttime;
    @BindView(R.id.tv_parking_detail_endtime)
    TextView tv_parking_detail_endtime;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * Row shown only for real-time reservation (rentType 0); showViews hides it for long rent.
     */
    @BindView(R.id.llDeadline)
    LinearLayout llDeadline;

    /**
     * Period row shown only for long rent where the space type is 1; it is hidden together with
     * vLongPeriod.
     */
    @BindView(R.id.llLongPeriod)
    LinearLayout llLongPeriod;
    @BindView(R.id.llLongEndtime)
    LinearLayout llLongEndtime;
    @BindView(R.id.tvLongPeriod)
    TextView tvLongPeriod;
    @BindView(R.id.tvLongEndtime)
    TextView tvLongEndtime;
    @BindView(R.id.vLongPeriod)
    View vLongPeriod;

    /**
     * Container for the plate keyboard. The close button, the back key and unchecking the
     * other-plate option hide it, and each also resets llRent's padding.
     */
    @BindView(R.id.llKeyboard)
    LinearLayout llKeyboard;
    /**
     * Its padding is shifted up by onAfterInitKeyBorad while the keyboard is open and set back to
     * zero everywhere the keyboard is closed.
     */
    @BindView(R.id.llRent)
    LinearLayout llRent;
    /**
     * Phone number for the other-plate option. Its input type is TYPE_NULL while that option is
     * off so tapping it brings up no soft keyboard, and it is only read by inValid and yuYueSpace
     * when the option is checked.
     */
    @BindView(R.id.etTel)
    EditText etTel;
    @BindView(R.id.iv_close)
    ImageButton ivClose;

    /**
     * Plate entry for a car not in the user's list; its digit cells and province switch stay
     * disabled until rb_select_other is checked.
     */
    @BindView(R.id.ip_view)
    InputPlateView ip_view;
    @BindView(R.id.tv_parking_add_car)
    TextView tv_parking_add_car;
    /**
     * Holds one inflated row per car from getRentCars. Each row and its radio carry the car's list
     * index as a tag, which the selection listeners compare.
     */
    @BindView(R.id.ll_parking_space_cars)
    LinearLayout ll_parking_space_cars;
    /**
     * Kept mutually exclusive with the car rows by code rather than a RadioGroup: checking it
     * clears every row, and checking a row unchecks it.
     */
    @BindView(R.id.rb_select_other)
    RadioButton rb_select_other;
    @BindView(R.id.rl_select_other)
    RelativeLayout rl_select_other;
    /**
     * Scrolled to the bottom when the other-plate option is picked so the plate and phone fields
     * come into view.
     */
    @BindView(R.id.sv_parking_space_detail)
    ScrollView sv_parking_space_detail;

    @BindView(R.id.tv_zhu_note)
    TextView tv_zhu_note;
    @BindView(R.id.lly_parking_navigation)
    LinearLayout lly_parking_navigation;
    /**
     * Non-cancelable dialog shown only while yuYueSpace is waiting, so back cannot dismiss it
     * mid-request.
     */
    private CustomProgressDialog notCancelPd;

    /**
     * Comes from the intent extra "data". For long rent, getRentTime replaces it with the server's
     * copy while keeping the original app state bits.
     */
    private RentableParkingSpace parkingSpace;

    /**
     * Cancelable dialog shared by the map, point, order, rent-time and fee requests; each callback
     * hides it.
     */
    private CustomProgressDialog pd;

    /**
     * Read from the intent extra "rentType" with default 0. It picks the layout in showViews, the
     * init path in initData and the notice type, whereas the follow-up after a submit is chosen by
     * parkingSpace.getRentType() instead.
     */
    private int rentType; //0:实时预定  1：长租

    /**
     * An empty string means no own car is selected. drawPlateList may set it to the first car, a
     * row click sets it, and setAllCheckFalse clears it.
     */
    private String curSelectedPlate = "";
    /**
     * Captured from the plate view at submit time and reused in the share message after an
     * unregistered-phone reply.
     */
    private String otherPlate = "";
    /**
     * The plate sent in the latest submit, whichever mode was used; requestOrder looks up unpaid
     * orders for it.
     */
    private String requestPlate = "";

    private Date longStartTime = null;
    private Date longEndTime = null;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = null;
    /**
     * Stays 0 until a successful submit returns one; askLongFee sends this value.
     */
    private int reservationID = 0;

    /**
     * Request code for the contact picker. Request code 0 is used for adding a plate, and
     * onActivityResult tells the two apart by this value.
     */
    private static final int GET_TEL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initViews and initData. initData may reach showViews, and the
        // rent-time request uses pd, which initViews creates, so these calls must keep this order.
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView or the framework rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parking_space_forz);
        // Fills every @BindView field from the layout just set; any field access before this call
        // would see null.
        ButterKnife.bind(this);

        initViews();
        initData();

        // The receiver is registered only after setup, so a broadcast cannot reach views or pd
        // before they exist.
        registerReceivers();
    }

    @BindView(R.id.iv_select_tel)
    ImageView ivSelectTel;

    /**
     * Created on the UI thread, so posted runnables run on it after the current layout pass.
     */
    private Handler handler = new Handler();

    private void initViews() {
        setPageTitle("车位租用");
        initGoBack();

        pd = new CustomProgressDialog(this);

        // Opens plate adding with request code 0; onActivityResult reloads the car list for that
        // code whatever the result code is.
        tv_parking_add_car.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParkingSpaceDetaiForZActivity.this, PlateAddActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        ivClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // Starts in own-car mode: the other-plate option is off, the contact picker is hidden and
        // the phone field shows no keyboard.
        rb_select_other.setChecked(false);
        ivSelectTel.setVisibility(View.GONE);
        etTel.setInputType(InputType.TYPE_NULL);
        ip_view.setOnUserSpecialListener(this);

        // The stored first plate prefix is used when it is non-empty; an empty stored value falls
        // back to the fixed prefix literal.
        String plat = "";
        if (!"".equalsIgnoreCase(UserConfig.getPlateFirst())) {
            plat = UserConfig.getPlateFirst();
        } else {
            plat = "鄂";
        }
        ip_view.setPlate(plat);
        // Links the plate view to llKeyboard; this activity receives onAfterInitKeyBorad and
        // onKeyClickSpecial back because it was set as listener just before.
        ip_view.initWork(this, llKeyboard);

        // Every digit cell is disabled so the plate cannot be edited until the other-plate option
        // is chosen.
        for (int i = 0; i < ip_view.getLl_car_num().getChildCount(); i++) {
            ip_view.getLl_car_num().getChildAt(i).setEnabled(false);
        }

        ip_view.getLl_car_num().setEnabled(false);
        ip_view.getLl_plate_change().setEnabled(false);
        ip_view.getLl_plate_change().setClickable(false);

        rb_select_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Clears every car row and curSelectedPlate first, so inValid and yuYueSpace
                    // treat the submit as an other-plate request.
                    setAllCheckFalse();
                    for (int i = 0; i < ip_view.getLl_car_num().getChildCount(); i++) {
                        ip_view.getLl_car_num().getChildAt(i).setEnabled(true);
                    }

                    ip_view.getLl_car_num().setEnabled(true);
                    ip_view.getLl_plate_change().setClickable(true);
                    ip_view.getLl_plate_change().setEnabled(true);
                    ivSelectTel.setVisibility(View.VISIBLE);
                    etTel.setInputType(InputType.TYPE_CLASS_PHONE);

                    // Posted rather than run directly so the scroll happens after the newly
                    // visible picker and enabled fields have been laid out.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sv_parking_space_detail.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });

                } else {
                    ivSelectTel.setVisibility(View.GONE);
                    for (int i = 0; i < ip_view.getLl_car_num().getChildCount(); i++) {
                        ip_view.getLl_car_num().getChildAt(i).setEnabled(false);
                    }

                    ip_view.getLl_car_num().setEnabled(false);
                    ip_view.getLl_plate_change().setClickable(false);
                    ip_view.getLl_plate_change().setEnabled(false);

                    // Unchecking also closes any open plate keyboard and resets llRent's padding
                    // to zero, undoing the shift made in onAfterInitKeyBorad.
                    llKeyboard.setVisibility(View.GONE);
                    ip_view.setKeyboardShow(false);

                    // 布局params
                    FrameLayout.LayoutParams llparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    llRent.setPadding(0, 0, 0, 0);
                    llRent.setLayoutParams(llparams);

                    // Dropping focus together with TYPE_NULL keeps the soft keyboard from
                    // reappearing for the phone field.
                    etTel.setInputType(InputType.TYPE_NULL);
                    etTel.clearFocus();
                }
            }
        });
        rl_select_other.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row only ever checks the option; it is unchecked when a car row is picked.
                if (!rb_select_other.isChecked()) {
                    rb_select_other.setChecked(true);
                }
            }
        });

        tv_zhu_note.setOnClickListener(this);
        lly_parking_navigation.setOnClickListener(this);
        ivSelectTel.setOnClickListener(this);
        // Back cannot close this dialog, so the user cannot leave the submit half-finished while
        // the button is disabled.
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);

    }

    private void initData() {
        // parkingSpace may be null here; showViews then returns early and nothing is drawn.
        parkingSpace = (RentableParkingSpace) getIntent().getSerializableExtra("data");
        rentType = getIntent().getIntExtra("rentType", 0);
        if (rentType == 0) {// 实时预定
            showViews();
        } else { // 长租
            // Long rent waits for the server's rent time; every outcome of getRentTime, success or
            // failure, ends in showViews.
            getRentTime(parkingSpace.getRentID());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the plate keyboard is open, back closes it and resets llRent instead of leaving
        // the screen; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && ip_view.isKeyboardShow()) {
            llKeyboard.setVisibility(View.GONE);
            ip_view.setKeyboardShow(false);
            // 布局params
            FrameLayout.LayoutParams llparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            llRent.setPadding(0, 0, 0, 0);
            llRent.setLayoutParams(llparams);
            return true;
        }

        // Any other key, or back with the keyboard closed, gets the default handling.
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 绘制车牌列表
     *
     * @param carList
     */
    private void drawPlateList(final List<AppCar> carList) {
        // A null list leaves the rows already drawn as they are. Otherwise all rows are rebuilt,
        // since this runs again after a plate is added.
        if (carList == null)
            return;
        ll_parking_space_cars.removeAllViews();
        // The first pass only checks whether the current selection is still in the list, so that
        // the default of picking the first car applies only when it is not.
        boolean hasSelected = false;
        for (AppCar car : carList) {
            if (curSelectedPlate != null && curSelectedPlate.equalsIgnoreCase(car.getPlateNo()))
                hasSelected = true;
        }
        // Example: for cars A and B with curSelectedPlate B, only B is checked. With
        // curSelectedPlate empty and the other-plate option off, A is checked and becomes
        // curSelectedPlate. With the other-plate option on and no match, no row is checked. Plates
        // are compared ignoring case.
        for (int i = 0; i < carList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.select_plate_item, null);
            // Each row gets a fixed height converted for the screen by getFixPx.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    PelraraApplication.getFixPx(this, 40));
            final TextView tvPlate = (TextView) view.findViewById(R.id.tv_plate);
            final RadioButton rbSelect = (RadioButton) view.findViewById(R.id.rb_select);
            tvPlate.setText(carList.get(i).getPlateNo());

            // Re-checking a still-present selection also turns the other-plate option off.
            if (curSelectedPlate != null && curSelectedPlate.equalsIgnoreCase(carList.get(i).getPlateNo())) { // 当前选中车牌，还是选中此车牌
                rbSelect.setChecked(true);
                rb_select_other.setChecked(false);
            } else if (i == 0 && !hasSelected && !rb_select_other.isChecked()) { // 默认选中第一辆车
                rbSelect.setChecked(true);
                curSelectedPlate = carList.get(i).getPlateNo();
                rb_select_other.setChecked(false);
            } else {
                rbSelect.setChecked(false);
            }
            // Both tags hold the list index: the radio's tag finds the car, and the rows' tags
            // tell the listener which rows to uncheck.
            rbSelect.setTag(i);
            view.setTag(i);

            // Rows are separate inflated layouts, so exclusive selection is done by hand.
            // Unchecking a row fires this listener with false, which does nothing, so clearing
            // cannot cascade.
            rbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The index points into the carList captured for this drawing; a redraw
                        // replaces both the rows and the list, so they stay in step.
                        int tag = (Integer) buttonView.getTag();
                        curSelectedPlate = carList.get(tag).getPlateNo();
                        for (int i = 0; i < ll_parking_space_cars.getChildCount(); i++) {
                            View v = ll_parking_space_cars.getChildAt(i);
                            if ((Integer) v.getTag() != tag) {
                                RadioButton rb = (RadioButton) v.findViewById(R.id.rb_select);
                                rb.setChecked(false);
                            }
                        }
                        // Picking a car unchecks the other-plate option, whose listener disables
                        // plate entry and hides the keyboard.
                        rb_select_other.setChecked(false);
                    }
                }
            });

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking anywhere on the row checks its radio, which triggers the selection
                    // logic above; clicking a checked row does nothing.
                    if (!rbSelect.isChecked())
                        rbSelect.setChecked(true);
                }
            });

            ll_parking_space_cars.addView(view, param);
        }
    }

    private void setAllCheckFalse() {
        // Unchecking a radio fires its listener with false, which has no effect, so only the radio
        // state and curSelectedPlate change here.
        for (int i = 0; i < ll_parking_space_cars.getChildCount(); i++) {
            View v = ll_parking_space_cars.getChildAt(i);
            RadioButton rbSelect = (RadioButton) v.findViewById(R.id.rb_select);
            rbSelect.setChecked(false);
        }
        curSelectedPlate = "";
    }

    private void showViews() {
        // With no space nothing is drawn and no cars are requested.
        if (parkingSpace == null)
            return;
        tv_parking_detail_info_name.setText(parkingSpace.getParkName());
        // The region and a dash come before the code only when the region is non-empty. For
        // example, region "B1" with code "023" shows "B1-023" after the label prefix, and an empty
        // region shows just "023".
        tv_parking_detail_spacename
                .setText("车位编号:"
                        + ((parkingSpace.getRegionName() == null || parkingSpace.getRegionName().equals("")) ? ""
                        : (parkingSpace.getRegionName() + "-")) + parkingSpace.getParkingSpaceCode());
        // Two decimals, e.g. a fee of 5 shows as "5.00".
        tv_parking_detail_price.setText(String.format("%.2f", parkingSpace.getUnitFee()));
        // A rentType other than 0 or 1 changes no layout, but the cars are still loaded below.
        switch (rentType) {
            case 0:
                btnSubmit.setText("预约该车位");
                llDeadline.setVisibility(View.VISIBLE);
                llLongEndtime.setVisibility(View.GONE);
                llLongPeriod.setVisibility(View.GONE);
                vLongPeriod.setVisibility(View.GONE);
                // The price is shown per the space's unit in minutes, e.g. a unit of 30 shows per
                // 30 minutes.
                tv_parking_detail_price_info.setText(String.format("元/%d分钟",
                        parkingSpace.getUnit()));
                tv_parking_detail_starttime.setText(StringUtil.formatDate(parkingSpace.getStartTime(),
                        "yyyy-MM-dd HH:mm"));
                tv_parking_detail_endtime.setText(StringUtil.formatDate(parkingSpace.getEndTime(),
                        "yyyy-MM-dd HH:mm"));
                tv_zhu_note.setText("车位租用说明");
                break;

            case 1:
                btnSubmit.setText("租用该车位");
                llDeadline.setVisibility(View.GONE);
                llLongEndtime.setVisibility(View.VISIBLE);
                tv_zhu_note.setText("车位长租说明");
                // Space type 1 shows the daily period row and plain dates. Any other type shows
                // dates with hours and minutes and hides the period row.
                if (parkingSpace.getType() == 1) {
                    // 分时段长租
                    llLongPeriod.setVisibility(View.VISIBLE);
                    vLongPeriod.setVisibility(View.VISIBLE);
                    tv_parking_detail_starttime.setText(StringUtil.formatDate(parkingSpace.getSystemTime(),
                            "yyyy-MM-dd"));
                    // Long-rent time types 1 to 4 pick a price per week, month, quarter or year;
                    // any other value leaves the unit text as the layout had it.
                    if (parkingSpace.getLongRentTimeType() == 1) {
                        tv_parking_detail_price_info.setText("元/周");
                    } else if (parkingSpace.getLongRentTimeType() == 2) {
                        tv_parking_detail_price_info.setText("元/月");
                    } else if (parkingSpace.getLongRentTimeType() == 3) {
                        tv_parking_detail_price_info.setText("元/季");
                    } else if (parkingSpace.getLongRentTimeType() == 4) {
                        tv_parking_detail_price_info.setText("元/年");
                    }

                    tvLongEndtime
                            .setText(StringUtil.formatDate(parkingSpace.getLongRentEndTime(), "yyyy-MM-dd"));
                    // The period text is built by StringUtil from the space's start and end times.
                    tvLongPeriod.setText(StringUtil.getLongRentTimeString(parkingSpace.getStartTime(),
                            parkingSpace.getEndTime()));
                } else {
                    tv_parking_detail_starttime.setText(StringUtil.formatDate(parkingSpace.getSystemTime(),
                            "yyyy-MM-dd  HH:mm"));
                    if (parkingSpace.getLongRentTimeType() == 1) {
                        tv_parking_detail_price_info.setText("元/周");
                    } else if (parkingSpace.getLongRentTimeType() == 2) {
                        tv_parking_detail_price_info.setText("元/月");
                    } else if (parkingSpace.getLongRentTimeType() == 3) {
                        tv_parking_detail_price_info.setText("元/季");
                    } else if (parkingSpace.getLongRentTimeType() == 4) {
                        tv_parking_detail_price_info.setText("元/年");
                    }

                    tvLongEndtime.setText(StringUtil.formatDate(parkingSpace.getLongRentEndTime(),
                            "yyyy-MM-dd HH:mm"));
                    llLongPeriod.setVisibility(View.GONE);
                    vLongPeriod.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }
        // Both init paths end in showViews, so the car list is requested exactly once per drawing
        // of the screen.
        getRentCars(parkingSpace.getParkID());
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        // Three actions: map download success starts the point lookup, map check failure shows a
        // toast, and a payment notice runs the submit again.
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS");
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL");
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID");

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS")) {
                    // The query dialog is hidden first; getPointRequest shows it again itself if
                    // it goes on.
                    pd.hide();
                    getPointRequest();
                } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL")) {
                    // 当前activity置前才处理
                    if (!PelraraApplication.isTopActivity(ParkingSpaceDetaiForZActivity.this,
                            ParkingSpaceDetaiForZActivity.class.getName())) {
                        return;
                    }
                    pd.hide();
                    showToast("场内地图查询失败");
                } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID")) {
                    // After a payment notice the submit is repeated with whatever plate selection
                    // and phone are currently on screen, without running inValid.
                    yuYueSpace();
                }
            }
        };
        // Registered through BaseActivity's helper; onDestroy unregisters the same receiver
        // object.
        registerAppReceiver(receiver, intentFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before the activity goes away so their windows are not left
        // attached.
        if (pd != null) {
            pd.dismiss();
        }
        if (notCancelPd != null) {
            notCancelPd.dismiss();
        }
        unregisterReceivers();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the share library so that the share started in yuYueSpace can deliver its
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes back from plate adding; the list is reloaded even on cancel.
        if (requestCode == 0) {
            // 添加了新车辆
            if (parkingSpace != null)
                getRentCars(parkingSpace.getParkID());
        } else if (requestCode == GET_TEL && resultCode == RESULT_OK) {
            if (data == null)
                return;
            Uri contactData = data.getData();
            if (contactData == null)
                return;
            String phone = null;
            Cursor cursor = null;
            try {
                // The picked contact row is read for HAS_PHONE_NUMBER and then the number. Any
                // exception, including a null cursor, is swallowed and leaves phone null, so the
                // field stays unchanged.
                cursor = this.getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String hasPhone = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // Only the value "1" counts as having a number.
                    if (Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false")) {
                        // The contact has a number, read it
                        phone = cursor.getString(cursor
                                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (cursor != null)
                    cursor.close();
            }

            if (phone != null) {
                // All spaces are removed before filling the field, e.g. "12 34 56" becomes
                // "123456".
                String ret = phone.replaceAll(" ", "");
                etTel.setText(ret);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // inValid returns true when the input passes, so the submit only runs then.
                if (inValid())
                    yuYueSpace();
                break;
            case R.id.iv_close:
                // Same close-keyboard steps as the back key and the unchecked other-plate option.
                llKeyboard.setVisibility(View.GONE);
                ip_view.setKeyboardShow(false);

                // 布局params
                FrameLayout.LayoutParams llparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                llRent.setPadding(0, 0, 0, 0);
                llRent.setLayoutParams(llparams);
                break;
            case R.id.iv_select_tel:
                Intent intent = new Intent();
                // Picks a phone entry from contacts; the result comes back under GET_TEL.
                intent.setAction(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                ParkingSpaceDetaiForZActivity.this.startActivityForResult(intent, GET_TEL);
                break;
            case R.id.lly_parking_navigation:
                // When bit 3 of the app state is set, the map version is requested and the answer
                // arrives as one of the broadcasts handled in registerReceivers. When bit 12 is
                // set and the park ID equals the fixed value, the indoor detail screen opens with
                // type 1. Otherwise the user is told there is no map.
                if (BitUtils.getBitValue(parkingSpace.getAppState(), 3) == 1) {
                    FindCarUtil.setParkID(parkingSpace.getParkID() + "");
                    FindCarUtil.getMapVersion(ParkingSpaceDetaiForZActivity.this, FindCarUtil.getParkID()); // 最新地图版本
                    pd.show("场内地图查询中");
                } else if (BitUtils.getBitValue(parkingSpace.getAppState(), 12) == 1
                        && parkingSpace.getParkID() == 3000238) {
                    Intent it = new Intent(ParkingSpaceDetaiForZActivity.this,
                            ParkSpaceIndoorDetailActivity.class);
                    it.putExtra("parkName", parkingSpace.getParkName());
                    it.putExtra("regionName", parkingSpace.getRegionName());
                    it.putExtra("parkingSpaceCode", parkingSpace.getParkingSpaceCode());
                    it.putExtra("type", 1);
                    startActivity(it);
                } else {
                    showToast(getString(R.string.space_no_map));
                }
                break;
            case R.id.tv_zhu_note:
                Intent info = new Intent(this, CarNoticeActivity.class);
                // Real-time reservation opens the notice with showType 2 plus the keep-time and
                // overtime values; long rent uses showType 3 with no extras.
                if (rentType == 0) {
                    info.putExtra("showType", 2);
                    info.putExtra("ReservationKeepTime", parkingSpace.getReservationKeepTime());
                    info.putExtra("RentOvertimeTimes", parkingSpace.getRentOvertimeTimes());
                } else {
                    info.putExtra("showType", 3);
                }
                startActivity(info);
                break;

            default:
                break;
        }
    }

    private boolean inValid() {
        // Fails when no own car is selected and the other-plate option is off. When an own car is
        // selected, the method returns true without reading the phone or plate fields.
        if ((curSelectedPlate == null || "".equalsIgnoreCase(curSelectedPlate)) && !rb_select_other.isChecked()) {
            this.showToast("请选择绑定的车牌");
            return false;
        }
        // In other-plate mode the checks run in order: phone empty, phone format, plate empty,
        // plate length, plate format. The first failure shows its message and stops.
        if (rb_select_other.isChecked()) {
            String plate = ip_view.getPlate();
            // 判断手机号码是否为空
            String tel = etTel.getText().toString();
            if (tel == null || "".equalsIgnoreCase(tel)) {
                this.showToast("手机号不能为空，请重新输入");
                return false;
            }

            if (!RegularExpression.isTeleNo(etTel.getText().toString())) {
                showToast("手机号格式不正确，请重新输入");
                return false;
            }

            // 验证车牌号是否为空
            if (StringUtil.isNull(plate)) {
                this.showToast("请填写车牌。");
                return false;
            }

            // In plate mode 1 a plate shorter than 8 characters is rejected before the format
            // check; for example, a 7-character plate fails here.
            if (ip_view.getPlateMode() == 1) {
                if (plate.length() < 8) {
                    this.showToast("请填写完整车牌。");
                    return false;
                }
            }

            // 验证车牌号是否有效
            if (!StringUtil.isNull(plate) && !RegularExpression.isPlate(plate, ip_view.getPlateMode())) {
                this.showToast(String.format("车牌号:%s格式错误，请重新填写。", plate));
                return false;
            }
        }

        return true;
    }

    private void yuYueSpace() {
        Map<String, String> params = new HashMap<>();
        // The request carries rentID plus either the selected own plate, or the phone and new
        // plate in other-plate mode.
        params.put("rentID", parkingSpace.getRentID() + "");
        if (!rb_select_other.isChecked()) {
            params.put("plate", curSelectedPlate);
            // requestPlate records the plate actually sent, so a later order lookup uses the same
            // plate.
            requestPlate = curSelectedPlate;
        } else {
            otherPlate = ip_view.getPlate();
            params.put("tel", etTel.getText().toString());
            params.put("newPlate", otherPlate);
            requestPlate = otherPlate;
        }
        // The dialog text follows the space's own rent type, not the rentType extra.
        if (parkingSpace.getRentType() == 1) {
            notCancelPd.show("租用中", false);
        } else {
            notCancelPd.show("预约中", false);
        }

        // The button stays disabled until one of the three callbacks below re-enables it, which
        // blocks double submits.
        btnSubmit.setClickable(false);
        btnSubmit.setEnabled(false);
        NetUtil.requestWithNewPolicy(ParkingSpaceDetaiForZActivity.this,
                1,
                NetUrl.getYuYueCheUrl(),
                params, new NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        // Every response first hides the dialog and re-enables the button, before
                        // any branching.
                        notCancelPd.hide();
                        btnSubmit.setClickable(true);
                        btnSubmit.setEnabled(true);
                        String failMessage = "";
                        // On success: a status value leads to the unregistered-phone dialog or to
                        // a toast plus follow-up; an isPresence value may offer to pay an existing
                        // order; with neither, a toast plus follow-up runs. The follow-up is
                        // askLongFee when the space's rent type is 1, and otherwise opening
                        // MyParkSpaceActivity and closing.
                        if (result != null && result.isSuccess()) {
                            // reservationID is stored before any branch, so askLongFee sees it in
                            // every follow-up. The cast expects the decoded value to be an
                            // Integer.
                            if (result.getData() != null && result.getData().get("reservationID") != null) {
                                reservationID = (Integer) result.getData().get("reservationID");
                            }

                            if (result.getData() != null && result.getData().get("status") != null) {
                                String status = (String) (result.getData().get("status"));
                                // An unregistered phone gets a dialog. Confirming shares a message
                                // built from the user's phone and otherPlate, and continues only
                                // when the share reports a result. Declining goes straight to the
                                // space list.
                                if (status.equalsIgnoreCase("TELNO_IS_UNREGISTERED")) {
                                    AlertDialog ad = new AlertDialog.Builder(ParkingSpaceDetaiForZActivity.this,
                                            R.style.AlertDialog)
                                            .setTitle("提示")
                                            .setMessage(result.getMessage())
                                            .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    arg0.dismiss();

                                                    PelraraApplication.shareApp(
                                                            ParkingSpaceDetaiForZActivity.this,
                                                            UserConfig.getUser().getTelNo() + "已为您的车辆"
                                                                    + otherPlate + "预约车位成功", new UMShareListener() {
                                                                @Override
                                                                public void onStart(SHARE_MEDIA share_media) {

                                                                }

                                                                // Only a completed share continues to the follow-up;
                                                                // on error or cancel the callbacks are empty and the
                                                                // screen stays.
                                                                @Override
                                                                public void onResult(SHARE_MEDIA share_media) {
                                                                    if (parkingSpace.getRentType() == 1) {
                                                                        askLongFee();
                                                                    } else {
                                                                        Intent intent = new Intent(
                                                                                ParkingSpaceDetaiForZActivity.this,
                                                                                MyParkSpaceActivity.class);
                                                                        startActivity(intent);
                                                                        finish();
                                                                    }

                                                                }

                                                                @Override
                                                                public void onError(SHARE_MEDIA share_media,
                                                                        Throwable throwable) {
                                                                }

                                                                @Override
                                                                public void onCancel(SHARE_MEDIA share_media) {
                                                                }
                                                            });

                                                }
                                            }).setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(ParkingSpaceDetaiForZActivity.this,
                                                            MyParkSpaceActivity.class);
                                                    startActivity(intent);
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            }).create();
                                    ad.show();
                                    // Returning here leaves the follow-up to the dialog buttons,
                                    // so it does not also run right away.
                                    return;
                                }
                                showToast(result.getMessage() != null ? result.getMessage() : failMessage);
                                if (parkingSpace.getRentType() == 1) {
                                    askLongFee();
                                } else {
                                    Intent intent = new Intent(ParkingSpaceDetaiForZActivity.this,
                                            MyParkSpaceActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (result.getData() != null && result.getData().get("isPresence") != null) {
                                // Only an isPresence of 1 asks to pay the existing order; any
                                // other value shows nothing and the screen stays.
                                if ((Integer) (result.getData().get("isPresence")) == 1) {
                                    new AlertDialog.Builder(ParkingSpaceDetaiForZActivity.this, R.style.AlertDialog)
                                            .setTitle("提示")
                                            .setMessage(result.getMessage())
                                            .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    // Looks up unpaid orders for the plate that was just
                                                    // submitted.
                                                    requestOrder(parkingSpace.getParkID(), requestPlate);
                                                    arg0.dismiss();
                                                }
                                            }).setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                }
                            } else {
                                showToast(result.getMessage() != null ? result.getMessage() : failMessage);
                                if (parkingSpace.getRentType() == 1) {
                                    askLongFee();
                                } else {
                                    Intent intent = new Intent(ParkingSpaceDetaiForZActivity.this,
                                            MyParkSpaceActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                        } else {
                            // On failure the message falls back to this text when the server gives
                            // no message or an empty one. Only PARKINGSPACE_IS_RESERVED also
                            // closes the screen; other statuses just show the message.
                            failMessage = "预约车位失败";
                            if (result != null && result.getData() != null && result.getData().get("status") != null) {
                                String status = (String) (result.getData().get("status"));
                                if (status.equalsIgnoreCase("PARKINGSPACE_IS_RESERVED")) {
                                    showToast((result != null && result.getMessage() != null && !result.getMessage()
                                            .equalsIgnoreCase("")) ? (result.getMessage())
                                            : failMessage);
                                    finish(); // 车位已被预定，关闭本页面
                                } else {
                                    showToast((result != null && result.getMessage() != null && !result.getMessage()
                                            .equalsIgnoreCase("")) ? (result.getMessage())
                                            : failMessage);
                                }
                            } else {

                                showToast((result != null && result.getMessage() != null && !result.getMessage()
                                        .equalsIgnoreCase("")) ? (result.getMessage())
                                        : failMessage);
                            }
                        }
                    }
                }, new NetListenerError() {
                    @Override
                    public void onErrorResponse(String errorMessage) {
                        // Network errors show the error text and allow another try.
                        notCancelPd.hide();
                        showToast(errorMessage);
                        btnSubmit.setClickable(true);
                        btnSubmit.setEnabled(true);
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        // A failed network check only restores the dialog and button.
                        notCancelPd.hide();
                        btnSubmit.setClickable(true);
                        btnSubmit.setEnabled(true);
                    }
                });
    }

    private void getRentCars(int parkID) {
        Map<String, String> params = new HashMap<>();
        // Cars are requested for this park and the logged-in user.
        params.put("parkID", parkID + "");
        params.put("userID", UserConfig.getUserID() + "");
        NetUtil.request(this, NetUrl.getRentSpacePlatesUrl(), params, new NetListenerR() {
            @Override
            public void onResponse(ResultInfo result) {
                if (result != null && result.isSuccess()) {
                    // Only a successful reply with appCars redraws the list. The cast expects
                    // NetUtil to have decoded it as AppCar items, and failures leave the current
                    // rows as they are.
                    if (result.getData().containsKey("appCars")) {
                        List<AppCar> carList = (List<AppCar>) result.getData().get("appCars");
                        drawPlateList(carList);
                    }
                }
            }
        }, new NetListenerError() {

            @Override
            public void onErrorResponse(String errorMessage) {
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {

            }
        });
    }

    /**
     * 查找预定车位位置点
     */
    private void getPointRequest() {
        if (parkingSpace == null) {
            return;
        }

        // The point lookup is skipped when another screen is in front, since the map broadcast can
        // arrive at any time.
        if (!PelraraApplication.isTopActivity(this, ParkingSpaceDetaiForZActivity.class.getName())) {//当前activity置前才处理
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("parkID", parkingSpace.getParkID() + "");
        params.put("parkingSpaceCode", parkingSpace.getParkingSpaceCode());
        // The plate is sent as an empty string; the lookup uses only the park and space code.
        params.put("plate", "");

        pd.show("查询中");

        NetUtil.request(this, NetUrl.getSpacePointUrl(),
                params, new NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        pd.hide();
                        if (result != null && result.isSuccess()) {
                            if (result.getData().containsKey("parkingSpacePoint")) {
                                ParkingSpacePoint parkingSpacePoint = (ParkingSpacePoint) result.getData()
                                        .get("parkingSpacePoint");
                                // The feature point must split on "-" into exactly three parts.
                                // The second and third are parsed as integers with 0 as the
                                // default, e.g. "a-12-34" gives 12 and 34. Any other part count
                                // opens nothing and shows nothing.
                                String point = parkingSpacePoint.getFeaturePoint();
                                String[] points = point.split("-");
                                if (points != null && points.length == 3) {
                                    Point endPoint = new Point(TypeConvert.parseInt(points[1], 0),
                                            TypeConvert.parseInt(points[2], 0), parkingSpacePoint.getFloor(),
                                            parkingSpacePoint.getName());
                                    Intent it = new Intent(ParkingSpaceDetaiForZActivity.this,
                                            ParkMapActivity.class);
                                    it.putExtra("showType", "7");
                                    // The found point is passed under the startPoint key, together
                                    // with the park ID as a string.
                                    it.putExtra("startPoint", endPoint);
                                    it.putExtra("parkID", parkingSpace.getParkID() + "");
                                    startActivity(it);
                                }
                            }
                        } else {
                            // Any failure shows the server message, or the fallback text when it
                            // is null or empty.
                            showToast((result != null && result.getMessage() != null && !"".equalsIgnoreCase(result
                                    .getMessage())) ? result.getMessage()
                                    : "车位位置获取失败");
                        }
                    }

                }, new NetListenerError() {

                    @Override
                    public void onErrorResponse(String errorMessage) {
                        // Network errors only hide the dialog, with no message.
                        pd.hide();
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        pd.hide();
                    }
                });

    }

    private void requestOrder(int parkID, String plate) {
        Map<String, String> params = new HashMap<>();
        // Orders are looked up by user, plate and park.
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("plate", plate);
        params.put("parkID", parkID + "");

        pd.show(this.getResources().getString(R.string.pd_query));

        NetUtil.request(
                this,
                NetUrl.askOrderURL(), params,
                new NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        pd.hide();
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            // orderList is checked before billList, so when both are present only
                            // orders are handled. An empty list does nothing.
                            if (result.getData().containsKey("orderList")) {
                                List orderList = (List) result.getData().get(
                                        "orderList");
                                if (orderList != null && orderList.size() > 0) { // 停车订单
                                    // When a reservation is present the first order goes to the
                                    // reservation payment screen; otherwise it goes to the regular
                                    // payment screen.
                                    if (result.getData().containsKey("reservation")) { // 预定车位订单
                                        Intent intent = new Intent(
                                                ParkingSpaceDetaiForZActivity.this,
                                                ParkingSpacePayActivity.class);
                                        // CLEAR_TOP closes screens stacked above an existing
                                        // instance of the target.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("order", (Serializable) orderList.get(0));
                                        intent.putExtra("reservation",
                                                (RentableParkingSpace) result.getData().get(
                                                        "reservation"));
                                        startActivity(intent);
                                    } else { // 普通订单
                                        Intent intent = new Intent(
                                                ParkingSpaceDetaiForZActivity.this,
                                                OrderPayActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("order", (Serializable) orderList.get(0));
                                        // The whole result is passed along only when usedDiscounts
                                        // is present and non-null.
                                        if (result.getData().containsKey("usedDiscounts")
                                                && result.getData().get("usedDiscounts") != null) {
                                            if (orderList.size() > 0) {
                                                intent.putExtra("result", result);
                                            }
                                        }
                                        intent.putExtra("other", 1);
                                        // Started for a result with code 1, the same value as
                                        // GET_TEL.
                                        startActivityForResult(intent, 1);
                                    }
                                }
                            } else if (result.getData().containsKey("billList")) {
                                List<AppBill> billList = (List<AppBill>) result.getData()
                                        .get("billList");
                                if (billList != null && billList.size() > 0) {
                                    // A reservation bill opens the reservation order detail
                                    // screen. A regular bill first gets the used discounts
                                    // attached to its first entry, then opens the order detail
                                    // screen.
                                    if (result.getData().containsKey("reservation")) { // 预定车位账单
                                        Intent intent = new Intent(
                                                ParkingSpaceDetaiForZActivity.this,
                                                ParkingSpaceOrderDetailActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("bill", billList.get(0));
                                        intent.putExtra("reservation",
                                                (RentableParkingSpace) result.getData().get(
                                                        "reservation"));
                                        startActivity(intent);
                                    } else { // 普通账单
                                        if (result.getData().containsKey("usedDiscounts")) {
                                            List discountList = (List) result
                                                    .getData().get("usedDiscounts");
                                            if (discountList != null && billList.size() > 0) {
                                                billList.get(0).setDiscountList(discountList);
                                            }
                                        }
                                        Intent intent = new Intent(
                                                ParkingSpaceDetaiForZActivity.this,
                                                OrderDetailActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("bill", billList.get(0));
                                        intent.putExtra("other", 1);
                                        startActivityForResult(intent, 1);
                                    }
                                }
                            }
                        } else {
                            // Shown for any unsuccessful reply or a reply without data.
                            showToast("您的车辆没有需要支付的订单");
                        }
                    }
                }, new NetListenerError() {
                    @Override
                    public void onErrorResponse(String errorMessage) {
                        pd.hide();
                        // Network errors show a timeout message.
                        showToast("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        pd.hide();
                    }
                });
    }

    private void getRentTime(int rentID) {
        Map<String, String> params = new HashMap<>();
        params.put("rentID", Integer.toString(rentID));

        // The no-argument dialog is shown while rent times load; every callback hides it before
        // drawing.
        pd.show();

        NetUtil.request(this, NetUrl.getRentTimeUrl(), params, new NetListenerR() {
            @Override
            public void onResponse(ResultInfo result) {
                pd.hide();
                if (result != null && result.isSuccess()) {
                    if (result.getData() != null && result.getData().get("rentTime") != null) {
                        RentableParkingSpace tmpSpace = (RentableParkingSpace) result.getData()
                                .get("rentTime");
                        // The app state from the intent's copy is kept because navigation reads
                        // its bits and the server's rentTime object replaces the rest.
                        int appState = parkingSpace.getAppState();
                        if (tmpSpace != null) {
                            parkingSpace = tmpSpace;
                            parkingSpace.setAppState(appState);
                        }
                    }
                    // showViews runs on every outcome, so the screen is drawn even when the server
                    // does not answer, using the intent's data.
                    showViews();
                } else {
                    showToast("连接超时，请稍后重试,使用手机时间。");
                    showViews();
                }
            }
        }, new NetListenerError() {
            @Override
            public void onErrorResponse(String errorMessage) {
                pd.hide();
                showToast("连接超时，请稍后重试,使用手机时间。");
                showViews();
            }
        }, new OnNetCheckListener() {

            @Override
            public void netCheckER() {
                pd.hide();
                showToast("连接超时，请稍后重试,使用手机时间。");
                showViews();
            }
        });
    }

    private void askLongFee() {
        Map<String, String> params = new HashMap<>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        // Depends on reservationID having been set by a successful submit; otherwise it is sent as
        // 0.
        params.put("reservationID", Integer.toString(reservationID));
        pd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, 0, NetUrl.getLongRentUrl(), params,
                new TypeToken<List<LongRentFee>>() {
                }.getType(), new NetListenerL() {
                    @Override
                    public <T> void onResponse(List<T> data, String errorMessage) {
                        pd.hide();
                        // A null list shows the error, or a fallback text when the error is null
                        // or empty, and closes the screen.
                        if (data == null) {
                            showToast(errorMessage == null || errorMessage.isEmpty() ? "查询失败" : errorMessage);
                            ParkingSpaceDetaiForZActivity.this.finish();
                            return;
                        }
                        if (data != null && data.size() > 0) {
                            // Only the first fee is used. If it already has a bill, the order
                            // detail screen opens; otherwise the long-rent payment screen gets the
                            // reservation, rent ID and fee. An empty list only hides the dialog
                            // and the screen stays.
                            if (((LongRentFee) data.get(0)).getAppBill() != null) {
                                Intent intent = new Intent(ParkingSpaceDetaiForZActivity.this, ParkingSpaceOrderDetailActivity.class);
                                intent.putExtra("bill", ((LongRentFee) data.get(0)).getAppBill());
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(ParkingSpaceDetaiForZActivity.this, ParkingSpaceLongPayActivity.class);
                                intent.putExtra("reservationID", reservationID);
                                intent.putExtra("rentID", parkingSpace.getRentID());
                                intent.putExtra("longRent", (Serializable) data.get(0));
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }, new NetListenerError() {
                    @Override
                    public void onErrorResponse(String errorMessage) {
                        pd.hide();
                        showToast("连接超时，请稍后重试");
                        // Network errors close the screen after the message; a failed network
                        // check only hides the dialog.
                        ParkingSpaceDetaiForZActivity.this.finish();
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        pd.hide();
                    }
                });
    }

    @Override
    public void onKeyClickSpecial() {
        // 布局params
        FrameLayout.LayoutParams llparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Resets llRent to no padding, the same reset done when the keyboard closes.
        llRent.setPadding(0, 0, 0, 0);
        llRent.setLayoutParams(llparams);
    }

    @Override
    public void onAfterInitKeyBorad() {
        // 布局params
        FrameLayout.LayoutParams llparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Top padding is set to minus (keyboard height + 40 fixed px − button height), and bottom
        // padding to the same amount positive, so the content moves up above the keyboard. For
        // example, a 600 px keyboard, 80 px for the fixed 40 and a 120 px button give top −560 and
        // bottom 560. The button height must already be measured for this to come out right.
        llRent.setPadding(0, (-ip_view.getKeyboard().getKeyboadHeight() - PelraraApplication.getFixPx(this, 40) + btnSubmit
                .getMeasuredHeight()), 0, ip_view.getKeyboard().getKeyboadHeight() + PelraraApplication.getFixPx(this, 40)
                - btnSubmit.getMeasuredHeight());
        llRent.setLayoutParams(llparams);
    }
}
