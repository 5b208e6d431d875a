/*
 * Collects one visitor registration for a park and submits it: the visitor's name, phone and sex,
 * a plate typed cell by cell on a custom keyboard, a day or a start/end window, a has-car switch
 * and a lock-space switch. On a fresh start the park comes either from the intent or from the
 * first entry of a fetched park list, and the park's VisitConfig then decides through
 * setVisitConfigView which plate row and which fields are shown. verify copies the text fields
 * into the visit fields and checks them, and addVisitor posts them and then opens a passport
 * screen or resets the form through clearView. The form state lives in fields shared by the click
 * handlers, the keyboard callbacks and the date picker callback getData, which reads the `type`
 * field to know which of the three times is being picked. onSaveInstanceState and showSaved carry
 * that state across recreation.
 */
package cn.com.pelrara.mobilepark.visitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ParkBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.bo.VisitConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerError;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerR;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.KeyboardLayout;
import cn.com.pelrara.util.view.SwitchButton;
import cn.com.pelrara.util.view.TongAnimationDrawable;
import cn.com.pelrara.util.view.datetimepicker.DataCallBack;
import cn.com.pelrara.util.view.datetimepicker.DatePickerFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens for clicks on the form rows itself, and receives the date picker's result through the
 * DataCallBack method getData.
 */
public class VisitorRigistActivity extends BaseActivity implements OnClickListener, DataCallBack {
    private static final String TAG = VisitorRigistActivity.class.getSimpleName();
    /**
     * Request code for the passport screen. onActivityResult clears the form only when that screen
     * returns RESULT_OK under this code.
     */
    private static final int RC_PASSPOAT = 1;
    /**
     * Park-selection popup. showParkSelectWindows builds a new one on every call.
     */
    private SelectPicPopupWindow menuWindow;
    @BindView(R.id.rl_park_select)
    RelativeLayout rlParkSelect;
    @BindView(R.id.sb_has_car)
    SwitchButton sbHasCar;
    @BindView(R.id.sb_lock)
    SwitchButton sb_lock;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.car_owner)
    EditText etCarVisitor;
    @BindView(R.id.car_tel)
    EditText etCarTel;
    @BindView(R.id.sv_rigist)
    ScrollView svRigist;
    @BindView(R.id.rl_sex)
    RelativeLayout rlSex;
    @BindView(R.id.ll_rigist)
    LinearLayout llRigist;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.ll_male)
    LinearLayout llMale;
    @BindView(R.id.ll_female)
    LinearLayout llFemale;
    @BindView(R.id.tv_male)
    TextView tvMale;
    @BindView(R.id.tv_female)
    TextView tvFemale;
    @BindView(R.id.ll_day_time)
    LinearLayout llDayTime;
    @BindView(R.id.ll_period_time)
    LinearLayout llPeriodTime;
    @BindView(R.id.v_time)
    View vTime;
    @BindView(R.id.v_start_time)
    View vStartTime;
    @BindView(R.id.v_end_time)
    View vEndTime;
    @BindView(R.id.tv_day_time)
    TextView tvDayTime;
    @BindView(R.id.tv_period_time)
    TextView tvPeriodTime;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rl_note)
    RelativeLayout rlNote;
    @BindView(R.id.tv_note)
    TextView tvNote;
    @BindView(R.id.rl_start_time)
    RelativeLayout rlStartTime;
    @BindView(R.id.rl_end_time)
    RelativeLayout rlEndTime;
    /**
     * Row of 7 or 8 single-character TextView cells for the car-visit plate. initPlateInput
     * rebuilds it and tags each cell with its index.
     */
    @BindView(R.id.ll_plate_car_num)
    LinearLayout llCarPlateNum;
    @BindView(R.id.ll_no_net)
    LinearLayout llNoNet;
    @BindView(R.id.ll_no_park)
    LinearLayout llNoPark;
    /**
     * Wraps the person-visit plate row. It is shown only while the has-car switch is on.
     */
    @BindView(R.id.ll_car_plate)
    LinearLayout llHasCarPlate;
    /**
     * Person-visit counterpart of llCarPlateNum. It is used when the config says human visit (flag
     * 1) with visitor type 1 or 3.
     */
    @BindView(R.id.ll_has_car_num)
    LinearLayout llHasCarNum;
    /**
     * Section that holds the car-visit plate row. It is hidden in person-visit mode.
     */
    @BindView(R.id.ll_car_register_plate)
    LinearLayout llCarRigistPlate;
    @BindView(R.id.v_plate_input_top)
    View v_plate_input_top;
    @BindView(R.id.v_plate_input_bottom)
    View v_plate_input_bottom;
    @BindView(R.id.ll_has_car)
    LinearLayout llHasCar;
    @BindView(R.id.tv_visit_plate_change)
    TextView tv_visit_plate_change;
    @BindView(R.id.ll_visit_plate_change)
    LinearLayout ll_visit_plate_change;
    @BindView(R.id.rl_lock)
    RelativeLayout rl_lock;
    @BindView(R.id.ll_lock)
    LinearLayout ll_lock;
    /**
     * Full-page loading block. Each network callback and showSaved hide it.
     */
    @BindView(R.id.ll_page_loading)
    LinearLayout ll_page_loading;
    @BindView(R.id.ll_plate_change)
    LinearLayout ll_plate_change;
    @BindView(R.id.tv_plate_change)
    TextView tv_plate_change;
    @BindView(R.id.fl_root)
    RelativeLayout fl_root;
    @BindView(R.id.tv_parking_tip)
    TextView tvParkingTip;
    @BindView(R.id.rl_time)
    RelativeLayout rlTime;
    @BindView(R.id.rl_has_car)
    RelativeLayout rlHasCar;
    @BindView(R.id.rl_time_method)
    RelativeLayout rlTimeMethod;
    @BindView(R.id.tv_selected_park_name)
    TextView tvParkName;
    @BindView(R.id.tv_selected_park_address)
    TextView tvParkAddress;
    /**
     * Host for the custom KeyboardLayout, which is added here only once, on the first keyboard
     * call.
     */
    @BindView(R.id.ll_keyboard)
    LinearLayout llKeyboard;
    @BindView(R.id.iv_page_loading)
    ImageView iv_page_loading;

    /**
     * Server config for the current park. It stays null until getVisitorConfig succeeds or
     * showSaved restores it. "Person-visit mode" below means getHumanVisitFlag() == 1 and
     * getVisitorType() 1 or 3; initKeyBoard, getPlate, getPlateType, verify and setVisitConfigView
     * all branch on that test.
     */
    private VisitConfig visitConfig;
    /**
     * Cell mode of llCarPlateNum: 7 cells for 0, 8 for 1. visitPlateMode below is the same for
     * llHasCarNum.
     */
    private int plateMode = 0;// 0普通车牌，1新能源车牌
    private int visitPlateMode = 0;// 0普通车牌，1新能源车牌
    /**
     * -1 means no park chosen yet. verify rejects any value <= 0.
     */
    private int parkID = -1;
    private String parkName = "";
    /**
     * Loading dialog for the page fetches. The submission uses notCancelPd, which initView makes
     * non-cancelable so the user cannot dismiss it mid-request.
     */
    private CustomProgressDialog pd;
    private CustomProgressDialog notCancelPd;
    /**
     * Created lazily by the first initCarKeyBoard or initPersonCarKeyBoard call, then reused with
     * new listeners each time.
     */
    private KeyboardLayout keyboard;
    /**
     * True while llKeyboard is visible, so that onKeyDown can close the keyboard before the back
     * key leaves the page.
     */
    private boolean keyboardShow = false;
    private InputMethodManager imm;
    /**
     * Filled by queryPark and handed to the popup adapter. While it is empty, tapping the park row
     * does nothing.
     */
    private ArrayList<ParkBO> parks = new ArrayList<ParkBO>();
    private BroadcastReceiver receiver = null;

    /**
     * Sent to the server as is. A successful submit with 1 opens the passport screen; any other
     * value shows a toast and clears the form.
     */
    private int visitorType = 0;// 初始化 0来访登记；1通行证
    private int visitorSex = 1;// 初始化 默认为男：1--男；2--女
    /**
     * Inverted relative to the has-car switch: checked gives 0 and unchecked gives 1. verify
     * checks the plate only when it is 0.
     */
    private int hasCarFlag = 0;// 初始化 0--来访开车；1--来访没开车
    private String visitorName = "";
    private String visitTime = "";
    private String visitTel = "";
    private int visitTimeType = 0; // 初始化 0--按天预约，1--按时段预约
    private String visitStart = "";
    private String visitEnd = "";
    /**
     * Mirrors sb_lock as 0 or 1 and is sent as lockParkingSpace.
     */
    private int lockParkingSpace = 0;// 锁车位标示
    /**
     * Index of the plate cell tapped last, set by the cell click listeners. It lets the plate-mode
     * toggles reopen the keyboard at the same cell.
     */
    private int lastPosition = -1;//上次车牌输入位置
    /**
     * Set true only on a fresh start, so that onCreate shows pd until the first network callback
     * hides it.
     */
    private boolean notShowLoading=false;
    /**
     * Set by selectTime to 0 (day), 1 (start) or 2 (end). getData reads it to route the picked
     * value, so only one picker may be pending at a time.
     */
    private int type;//选择的时间类型：0日期，1起始时间，2结束时间

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android rejects window features
        // requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.visitor_rigist);
        // Binding has to come before initView, which immediately uses the bound views.
        ButterKnife.bind(this);
        initView();
        // On recreation the form is rebuilt from the bundle and no network fetch starts. On a
        // fresh start initData decides between the intent's park and a park-list query.
        if (savedInstanceState != null) {// 恢复现场
            showSaved(savedInstanceState);
            notShowLoading=false;
        } else {
            notShowLoading=true;
            initData();
        }

        // Both branches hide the page loader. Only the fresh start also shows the cancelable
        // dialog, which the response, error and net-check callbacks hide.
        if(notShowLoading){
            pd.show(getResources().getString(R.string.xlistview_header_hint_loading));
            ll_page_loading.setVisibility(View.GONE);
        }else {
            ll_page_loading.setVisibility(View.GONE);
        }
        registerReceivers();
    }

    /**
     * Wires every listener and creates the dialogs before any data is loaded. Of the wired
     * handlers, only the plate-mode toggles and the has-car switch read visitConfig.
     */
    private void initView() {
        pd = new CustomProgressDialog(this);
        setPageTitle(getResources().getString(R.string.title_VisitorAdd));
        initGoBack();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the history list for the current park. parkID may still be -1 if no park has been
        // chosen yet.
        setBtnRight(R.drawable.history, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VisitorRigistActivity.this, VisitorHistoryListActivity.class);
                i.putExtra("parkID", parkID);
                startActivity(i);

            }
        });
        rlParkSelect.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        rlStartTime.setOnClickListener(this);
        rlEndTime.setOnClickListener(this);
        llNoNet.setOnClickListener(this);
        llFemale.setOnClickListener(this);
        llMale.setOnClickListener(this);
        llDayTime.setOnClickListener(this);
        llPeriodTime.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        rlNote.setOnClickListener(this);
        sb_lock.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    lockParkingSpace = 1;
                } else {
                    lockParkingSpace = 0;
                }
            }
        });
        // A checked switch means the visitor drives: hasCarFlag becomes 0 and the plate row
        // appears, with one of three parking tips for useSelfParkSpaceFlag values 1, 2 or 3. Any
        // other flag value leaves the tip as it was. Unchecking hides the row and empties the tip.
        sbHasCar.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    hasCarFlag = 0;
                    llHasCarPlate.setVisibility(View.VISIBLE);
                    if (visitConfig != null) {
                        if (visitConfig.getUseSelfParkSpaceFlag() == 1) {
                            tvParkingTip.setText("访客车辆只能使用自有车位");
                        } else if (visitConfig.getUseSelfParkSpaceFlag() == 2) {
                            tvParkingTip.setText("访客车辆优先使用自有车位");
                        } else if (visitConfig.getUseSelfParkSpaceFlag() == 3) {
                            tvParkingTip.setText("访客车辆不能使用自有车位");
                        }
                    }

                } else {
                    hasCarFlag = 1;
                    llHasCarPlate.setVisibility(View.GONE);
                    tvParkingTip.setText("");
                }
            }
        });
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);
        v_plate_input_top.setVisibility(View.GONE);
        v_plate_input_bottom.setVisibility(View.GONE);
        // Toggles the car row between 7 and 8 cells. initPlateInput keeps the characters already
        // typed. If the keyboard has been opened before (lastPosition > -1), it is reopened at the
        // same cell, unless keyboard.isNewPlateLimit rejects the current plate; then the row is
        // emptied and typing restarts at cell 0.
        ll_plate_change.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (plateMode == 0) {
                    plateMode = 1;
                    tv_plate_change.setText("切换到普通车牌");
                    initPlateInput(1, llCarPlateNum);
                    if (lastPosition > -1) {
                        if (keyboard.isNewPlateLimit(getPlate())) {// 当前车牌不支持切换，清空重输
                            setPlate("", llCarPlateNum);
                            initKeyBoard(0, 1);
                        } else {
                            initKeyBoard(lastPosition, 1);
                        }
                    }

                } else if (plateMode == 1) {
                    plateMode = 0;
                    tv_plate_change.setText("切换到新能源车牌");
                    initPlateInput(0, llCarPlateNum);
                    // Going back to 7 cells removes index 7, so a last position on the eighth cell
                    // moves to index 6 before the keyboard reopens.
                    if(lastPosition==7){
                        lastPosition=6;
                    }
                    if (lastPosition > -1) {
                        initKeyBoard(lastPosition, 0);
                    }
                }
            }
        });
        // Same toggle as above, for the person-visit row llHasCarNum and its mode visitPlateMode.
        ll_visit_plate_change.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (visitPlateMode == 0) {
                    visitPlateMode = 1;
                    tv_visit_plate_change.setText("切换到普通车牌");
                    initPlateInput(1, llHasCarNum);
                    if (lastPosition > -1) {
                        if (keyboard.isNewPlateLimit(getPlate())) {// 当前车牌不支持切换，清空重输
                            setPlate("", llHasCarNum);
                            initKeyBoard(0, 1);
                        } else {
                            initKeyBoard(lastPosition, 1);
                        }
                    }

                } else if (visitPlateMode == 1) {
                    visitPlateMode = 0;
                    tv_visit_plate_change.setText("切换到新能源车牌");
                    initPlateInput(0, llHasCarNum);
                    if(lastPosition==7){
                        lastPosition=6;
                    }
                    if (lastPosition > -1) {
                        initKeyBoard(lastPosition, 0);
                    }
                }
            }
        });

    }

    private void initData() {
        // -1 is the default when the intent carries no park.
        parkID = getIntent().getIntExtra("parkID", -1);
        // With a park given, the selector is locked, the submit button shown, and only the config
        // is fetched.
        if (parkID > -1) {// 已指定停车场
            parkName = getIntent().getStringExtra("parkName");
            tvParkName.setText(parkName);
            String address = getIntent().getStringExtra("address");
            tvParkAddress.setText(address);
            rlParkSelect.setEnabled(false);
            btnOk.setVisibility(View.VISIBLE);
            llNoPark.setVisibility(View.GONE);
            getVisitorConfig();
        } else {// 未指定停车场，查询可选列表
            queryPark();
            llNoPark.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            tvParkName.setText("请选择停车场");
            rlParkSelect.setEnabled(true);
            rlParkSelect.setOnClickListener(this);
        }
        // Fills the day field with today, so a day-mode visit is valid without opening the picker.
        setCurrentDay();
    }

    /**
     * Makes the given park current: name, address, parkID and parkName are updated, the old tip is
     * cleared and that park's config is fetched. A null park changes nothing.
     */
    private void adjustViews(ParkBO parkBO) {
        if (null == parkBO) {
            return;
        }
        tvParkName.setText(parkBO.getParkName());
        tvParkAddress.setText(parkBO.getAddress());
        parkID = parkBO.getParkID();
        parkName = parkBO.getParkName();
        tvParkingTip.setText("");
        getVisitorConfig();
    }

    /**
     * Today's date as last written by setCurrentDay, with a zero-based month.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Writes today into tvTime as yyyy-MM-dd. Calendar.MONTH is zero-based, so month index 2 with
     * day 5 is shown as "-03-05", and values below 10 get a leading zero.
     */
    private void setCurrentDay() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        tvTime.setText(mYear + "-" + (mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)) + "-" + (mDay < 10 ? "0" + mDay : mDay));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_park_select://选择停车场方法
                // Nothing to pick from until queryPark has filled the list.
                if (parks == null || parks.size() < 1) {
                    return;
                }
                showParkSelectWindows();
                break;
            case R.id.btn_ok:
                // addVisitor validates first and sends nothing when verify fails.
                addVisitor(v);
                break;
            // Hides the custom keyboard and undoes the padding shift applied by
            // initPersonCarKeyBoard, bringing back the submit button it hid.
            case R.id.iv_close:
                llKeyboard.setVisibility(View.GONE);
                keyboardShow = false;
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llRigist.setPadding(0, 0, 0, 0);
                llRigist.setLayoutParams(params1);
                btnOk.setVisibility(View.VISIBLE);
                break;
            // Period mode: the single day row is hidden and the start and end rows are shown. The
            // day value stays in tvTime and is simply not sent.
            case R.id.ll_period_time:
                visitTimeType = 1;
                llPeriodTime.setBackgroundResource(R.drawable.gender_on);
                llDayTime.setBackgroundResource(R.drawable.gender_off);
                tvPeriodTime.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
                tvDayTime.setTextColor(getBaseContext().getResources().getColor(R.color.gray_d3));
                rlTime.setVisibility(View.GONE);
                vTime.setVisibility(View.GONE);
                rlStartTime.setVisibility(View.VISIBLE);
                rlEndTime.setVisibility(View.VISIBLE);
                vStartTime.setVisibility(View.VISIBLE);
                vEndTime.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_day_time:
                visitTimeType = 0;
                llDayTime.setBackgroundResource(R.drawable.gender_on);
                llPeriodTime.setBackgroundResource(R.drawable.gender_off);
                tvDayTime.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
                tvPeriodTime.setTextColor(getBaseContext().getResources().getColor(R.color.gray_d3));
                rlTime.setVisibility(View.VISIBLE);
                vTime.setVisibility(View.VISIBLE);
                rlStartTime.setVisibility(View.GONE);
                rlEndTime.setVisibility(View.GONE);
                vStartTime.setVisibility(View.GONE);
                vEndTime.setVisibility(View.GONE);
                break;

            case R.id.ll_female:
                visitorSex = 2;
                llMale.setBackgroundResource(R.drawable.gender_off);
                llFemale.setBackgroundResource(R.drawable.gender_on);
                tvMale.setTextColor(getBaseContext().getResources().getColor(R.color.gray_d3));
                tvFemale.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
                break;
            case R.id.ll_male:
                visitorSex = 1;
                llMale.setBackgroundResource(R.drawable.gender_on);
                llFemale.setBackgroundResource(R.drawable.gender_off);
                tvMale.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
                tvFemale.setTextColor(getBaseContext().getResources().getColor(R.color.gray_d3));
                break;
            // Retry target for the "no network" view. It repeats whichever fetch applies: the
            // config when a park is known, otherwise the park list.
            case R.id.ll_no_net:
                if (parkID > -1) {
                    getVisitorConfig();
                } else {
                    queryPark();
                }
                break;
            case R.id.rl_note:
                Intent it2 = new Intent(this, VisitorRigistRuleActivity.class);
                startActivity(it2);
                break;
            // The three time rows share one picker. The argument becomes `type`, which tells
            // getData where the result goes.
            case R.id.rl_time:
                selectTime(0);
                break;
            case R.id.rl_start_time:
                selectTime(1);
                break;
            case R.id.rl_end_time:
                selectTime(2);
                break;
        }
    }

    /**
     * Anchors the park popup at the bottom centre of the root layout.
     */
    private void showParkSelectWindows() {
        menuWindow = new SelectPicPopupWindow(this);
        menuWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only closes the custom keyboard and consumes the event. A later one
        // falls through to the default, which leaves the page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && keyboardShow) {
            llKeyboard.setVisibility(View.GONE);
            keyboardShow = false;
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llRigist.setPadding(0, 0, 0, 0);
            llRigist.setLayoutParams(params1);
            btnOk.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds a plate row with 7 cells (type 0) or 8 cells (type 1). Each cell is a fixed-width
     * TextView, and every cell but the last gets a divider drawable on its right. Any other type
     * leaves the row empty and the label unchanged.
     */
    private void initPlateInput(int type, LinearLayout ll_input) {
        // Read before removeAllViews so the typed characters can be put back into the new cells.
        // getPlate reads the row that visitConfig selects, which need not be ll_input.
        String plate = getPlate();
        ll_input.removeAllViews();
        if (type == 0) {// 普通车牌
            int input_count = 7;
            for (int i = 0; i < input_count; i++) {
                TextView tv = new TextView(this);
                tv.setBackgroundResource(R.drawable.selector_plate_input);
                if (i != input_count - 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.plate_input_line);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(null, null, drawable, null);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(22);
                tv.setTextColor(Color.BLACK);
                tv.setVisibility(View.VISIBLE);
                tv.setLayoutParams(new LinearLayout.LayoutParams(PelraraApplication.getFixPx(this, 30), LinearLayout.LayoutParams.MATCH_PARENT));
                ll_input.addView(tv);
            }
            // The toggle label names the mode it would switch to, so a 7-cell row offers the
            // 8-cell one.
            if (ll_input == llCarPlateNum) {
                tv_plate_change.setText("切换到新能源车牌");
            } else {
                tv_visit_plate_change.setText("切换到新能源车牌");
            }
        } else if (type == 1) {// 新能源车牌
            int input_count = 8;
            for (int i = 0; i < input_count; i++) {
                TextView tv = new TextView(this);
                tv.setBackgroundResource(R.drawable.selector_plate_input);
                if (i != input_count - 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.plate_input_line);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(null, null, drawable, null);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(22);
                tv.setTextColor(Color.BLACK);
                tv.setVisibility(View.VISIBLE);
                tv.setLayoutParams(new LinearLayout.LayoutParams(PelraraApplication.getFixPx(this, 30), LinearLayout.LayoutParams.MATCH_PARENT));
                ll_input.addView(tv);
            }
            if (ll_input == llCarPlateNum) {
                tv_plate_change.setText("切换到普通车牌");
            } else {
                tv_visit_plate_change.setText("切换到普通车牌");
            }
        }
        // Each cell stores its index as its tag. A tap records it in lastPosition and opens the
        // keyboard there in this row's mode.
        for (int i = 0, len = ll_input.getChildCount(); i < len; i++) {
            ll_input.getChildAt(i).setTag(i);
            ll_input.getChildAt(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    lastPosition=position;
                    initKeyBoard(position, type);
                }
            });
        }
        // Refills the new cells. With 8 cells and a 7-character plate, the last cell stays empty.
        setPlate(plate, ll_input);
    }

    /**
     * Picks the keyboard variant for the row that person-visit mode uses. It dereferences
     * visitConfig, so it must not be called before a config is loaded.
     */
    private void initKeyBoard(int position, int type) {
        if (visitConfig.getHumanVisitFlag() == 1 && (visitConfig.getVisitorType() == 1 || visitConfig.getVisitorType() == 3)) {
            initPersonCarKeyBoard(position, type);
        } else {
            initCarKeyBoard(position, type);
        }
    }

    /**
     * Opens the custom keyboard on cell `position` of llCarPlateNum. It hides the system IME,
     * clears every cell's highlight and then highlights this one, creates the keyboard once, and
     * rebinds the key and back listeners to this cell. Each key press fills the cell and recurses
     * to the next one until the last cell closes the keyboard. With 7 cells, a key on index 6 (6
     * == 7 - 1) closes it.
     */
    private void initCarKeyBoard(final int position, final int type) {
        llKeyboard.setVisibility(View.VISIBLE);
        keyboardShow = true;
        // Closes the system soft keyboard, if an edit text has focus, before the custom one
        // appears.
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        for (int i = 0; i < llCarPlateNum.getChildCount(); i++) {
            (llCarPlateNum.getChildAt(i)).setBackgroundResource(R.drawable.selector_plate_input);
        }
        final TextView tv_key = (TextView) llCarPlateNum.getChildAt(position);
        tv_key.setBackgroundResource(R.drawable.plate_input_bg);
        if (keyboard == null) {
            String province = "";
            // An empty province from UserConfig falls back to a fixed default character for the
            // keyboard.
            if (!"".equalsIgnoreCase(UserConfig.getPlateFirst())) {
                province = UserConfig.getPlateFirst();
            } else {
                province = "鄂";
            }
            keyboard = new KeyboardLayout(this, province);
            llKeyboard.addView(keyboard);
            // Consumes every touch on the keyboard area so taps do not fall through to the form
            // below.
            llKeyboard.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;// 消费触摸事件
                }
            });
        }
        keyboard.setPlateType(type);
        // The listeners are replaced on every call, so tv_key and position always refer to the
        // cell currently being edited.
        keyboard.setKeyListener(new KeyboardLayout.KeyListener() {

            @Override
            public void onClick(View v, String edit) {
                // "WJ" is a two-letter key that fills one cell, so it is drawn at size 14 instead
                // of 22 to fit.
                if (edit != null && edit.equalsIgnoreCase("WJ")) {
                    tv_key.setTextSize(14);
                } else {
                    tv_key.setTextSize(22);
                }
                tv_key.setText(edit);
                if (position < llCarPlateNum.getChildCount() - 1) {
                    initCarKeyBoard(position + 1, type);
                } else {
                    llKeyboard.setVisibility(View.GONE);
                    keyboardShow = false;
                    btnOk.setVisibility(View.VISIBLE);
                }
            }
        });
        keyboard.setBackListener(new KeyboardLayout.BackListener() {

            @Override
            public void onClick(View v) {
                tv_key.setText("");
                // Back empties the current cell and steps one cell left. On cell 0 it only empties
                // it.
                if (position > 0) {
                    initCarKeyBoard(position - 1, type);
                }
            }
        });
        // The keyboard is told the plate so far and the cell index. The submit button is hidden
        // while typing and shown again when the last cell is filled.
        keyboard.updateKeys(getPlate(), position);
        btnOk.setVisibility(View.INVISIBLE);
    }

    /**
     * Same flow as initCarKeyBoard, for the llHasCarNum row. It also shifts llRigist upward while
     * the keyboard is open, and the last key restores the layout.
     */
    private void initPersonCarKeyBoard(final int position, final int type) {
        llKeyboard.setVisibility(View.VISIBLE);
        keyboardShow = true;
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        for (int i = 0; i < llHasCarNum.getChildCount(); i++) {
            (llHasCarNum.getChildAt(i)).setBackgroundResource(R.drawable.selector_plate_input);
        }
        final TextView tv_key = (TextView) llHasCarNum.getChildAt(position);
        tv_key.setBackgroundResource(R.drawable.plate_input_bg);
        if (keyboard == null) {
            String province = "";
            if (!"".equalsIgnoreCase(UserConfig.getPlateFirst())) {
                province = UserConfig.getPlateFirst();
            } else {
                province = "鄂";
            }
            keyboard = new KeyboardLayout(this, province);
            llKeyboard.addView(keyboard);
            llKeyboard.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;// 消费触摸事件
                }
            });
        }
        keyboard.setPlateType(type);
        keyboard.setKeyListener(new KeyboardLayout.KeyListener() {

            @Override
            public void onClick(View v, String edit) {
                if (edit != null && edit.equalsIgnoreCase("WJ")) {
                    tv_key.setTextSize(14);
                } else {
                    tv_key.setTextSize(22);
                }
                tv_key.setText(edit);
                if (position < llHasCarNum.getChildCount() - 1) {
                    initPersonCarKeyBoard(position + 1, type);
                } else {
                    llKeyboard.setVisibility(View.GONE);
                    keyboardShow = false;
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llRigist.setPadding(0, 0, 0, 0);
                    llRigist.setLayoutParams(params1);
                    btnOk.setVisibility(View.VISIBLE);
                }
            }
        });
        keyboard.setBackListener(new KeyboardLayout.BackListener() {

            @Override
            public void onClick(View v) {
                tv_key.setText("");
                if (position > 0) {
                    initPersonCarKeyBoard(position - 1, type);
                }
            }
        });
        keyboard.updateKeys(getPlate(), position);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Negative top padding and equal positive bottom padding of keyboard height + getFixPx(40)
        // - button height pull the form up by that amount. With hypothetical values of 600, 80 and
        // 100, that is -580 top and 580 bottom. The close paths in onClick, onKeyDown, clearView,
        // showSaved and the last-key branch reset it to 0.
        llRigist.setPadding(0, -keyboard.getKeyboadHeight() - PelraraApplication.getFixPx(this, 40) + btnOk.getMeasuredHeight(), 0, keyboard.getKeyboadHeight() + PelraraApplication.getFixPx(this, 40) - btnOk.getMeasuredHeight());
        llRigist.setLayoutParams(params);
        btnOk.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the plate from the visible cells of the row chosen by visitConfig, then strips spaces
     * and upper-cases it. Cells "WJ", "a", "1" and two empty ones give "WJA1". With no config
     * loaded it returns "".
     */
    private String getPlate() {
        if (visitConfig == null) {
            return "";
        }
        String plate = "";
        LinearLayout ll_input = llCarPlateNum;
        if (visitConfig.getHumanVisitFlag() == 1 && (visitConfig.getVisitorType() == 1 || visitConfig.getVisitorType() == 3)) {
            ll_input = llHasCarNum;
        } else {
            ll_input = llCarPlateNum;
        }

        for (int i = 0, len = ll_input.getChildCount(); i < len; i++) {
            if (ll_input.getChildAt(i).getVisibility() != View.VISIBLE) {
                continue;
            }
            plate += ((TextView) ll_input.getChildAt(i)).getText();
        }
        return plate.trim().replaceAll(" ", "").toUpperCase();
    }

    /**
     * Mode of the row that getPlate reads: visitPlateMode in person-visit mode, otherwise
     * plateMode. visitConfig must be non-null.
     */
    private int getPlateType() {
        return (visitConfig.getHumanVisitFlag() == 1 && (visitConfig.getVisitorType() == 1 || visitConfig.getVisitorType() == 3)) ? visitPlateMode
                : plateMode;
    }

    /**
     * Null or empty input clears every cell and its highlight. Otherwise a leading "WJ" goes whole
     * into cell 0 and shifts all later characters by one. For "WJ12345", cell 0 gets "WJ" and cell
     * i gets the character at i + 1. Cells past the end of the plate keep their old text.
     */
    private void setPlate(String plate, LinearLayout ll_input) {
        if (plate == null || plate.isEmpty()) {
            for (int i = 0, len = ll_input.getChildCount(); i < len; i++) {
                TextView tv = ((TextView) ll_input.getChildAt(i));
                tv.setBackgroundResource(R.drawable.selector_plate_input);
                tv.setText("");
            }
        } else {
            int i = 0;
            int offset = plate.startsWith("WJ") ? 1 : 0;
            while (i < ll_input.getChildCount()) {
                if (plate.length() >= i + 1 + offset) {
                    TextView tv = ((TextView) ll_input.getChildAt(i));
                    String edit = i == 0 ? plate.substring(0, 1 + offset) : plate.substring(i + offset, i + 1 + offset);
                    tv.setText(edit);
                    if (edit != null && edit.equalsIgnoreCase("WJ")) {
                        tv.setTextSize(14);
                    } else {
                        tv.setTextSize(22);
                    }
                }
                i++;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // VisitConfig goes into the bundle as a Serializable, so it must implement Serializable.
        savedInstanceState.putSerializable("visitConfig", visitConfig);
        savedInstanceState.putInt("parkID", parkID);
        savedInstanceState.putString("parkName", parkName);
        savedInstanceState.putString("address", tvParkAddress.getText().toString().trim());
        savedInstanceState.putInt("visitorType", visitorType);
        savedInstanceState.putInt("visitTimeType", visitTimeType);
        // Only the time fields of the active mode are saved: the shown day for day mode, or the
        // raw start and end strings for period mode.
        if (visitTimeType == 0) {
            savedInstanceState.putString("visitTime", tvTime.getText().toString().trim());
        } else if (visitTimeType == 1) {
            savedInstanceState.putString("visitstarttime", visitStart);
            savedInstanceState.putString("visitendtime", visitEnd);
        }
        savedInstanceState.putString("carUnit", etCarVisitor.getText().toString().trim());
        savedInstanceState.putString("visitorPhone", etCarTel.getText().toString());
        // Saved as one string from the config-selected row. showSaved splits it back into cells
        // with setPlate.
        savedInstanceState.putString("plate", getPlate());
        savedInstanceState.putInt("visitorsex", visitorSex);
        savedInstanceState.putInt("hasCarFlag", hasCarFlag);
        savedInstanceState.putInt("lockParkingSpace", lockParkingSpace);
        // Only plateMode is stored. showSaved rebuilds the person-visit row with 7 cells
        // regardless.
        savedInstanceState.putInt("plateMode", plateMode);
        super.onSaveInstanceState(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    private void addVisitor(View v) {
        // verify also refreshes visitorName, visitTime and visitTel from the views, and the
        // request uses those refreshed values.
        if (!verify()) {
            return;
        }
        UserBO bo = UserConfig.getUser();
        Map<String, String> parMap = new HashMap<String, String>();
        // Without a logged-in user, the name and phone are sent as empty strings rather than left
        // out.
        if (bo != null) {
            parMap.put("username", UserConfig.getUser().getUserName());
            parMap.put("userPhone", bo.getTelNo());
        } else {
            parMap.put("username", "");
            parMap.put("userPhone", "");
        }

        parMap.put("userID", "" + UserConfig.getUserID());
        parMap.put("parkID", "" + parkID);
        parMap.put("visitorType", "" + visitorType);
        parMap.put("visitTimeType", "" + visitTimeType);
        // Mirrors the time mode: day mode sends visitTime, period mode sends the start and end
        // values with seconds.
        if (visitTimeType == 0) {
            parMap.put("visitTime", visitTime);
        } else if (visitTimeType == 1) {
            parMap.put("visitstarttime", visitStart);
            parMap.put("visitendtime", visitEnd);
        }
        Log.e(TAG, "visitStart:" + visitStart + " visitEnd:" + visitEnd);
        parMap.put("carUnit", visitorName);
        parMap.put("visitorPhone", etCarTel.getText().toString());
        parMap.put("plate", getPlate());
        parMap.put("visitorsex", "" + visitorSex);
        parMap.put("hasCarFlag", "" + hasCarFlag);
        parMap.put("operatorID", "" + UserConfig.getUserID());
        parMap.put("lockParkingSpace", "" + lockParkingSpace);
        // The non-cancelable dialog stays up until one of the three callbacks below hides it.
        notCancelPd.show(getResources().getString(R.string.pd_sumbit));
        NetUtil.request(this, NetUrl.checkVisitor(), parMap, new NetListenerR() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                notCancelPd.hide();
                String visitQRCode = "";
                int visitID = -1;
                if (null != resultInfo && resultInfo.isSuccess()) {
                    // Both keys are optional in the response. visitID keeps -1 when it is absent
                    // and must be an Integer when present, or the cast throws.
                    if (resultInfo.getData().containsKey("visitQRCode")) {
                        visitQRCode = (String) resultInfo.getData().get("visitQRCode");
                    }
                    if (resultInfo.getData().containsKey("visitID")) {
                        visitID = (Integer) resultInfo.getData().get("visitID");
                    }
                    // Person visits (visitorType 1) go to the passport screen, which passes back
                    // RESULT_OK to trigger clearView. Car visits reset the form at once.
                    if (visitorType == 1) {
                        Intent intent = new Intent(VisitorRigistActivity.this, VisitorPassportActivity.class);
                        intent.putExtra("parkName", parkName);
                        intent.putExtra("visitorName", visitorName);
                        intent.putExtra("visitorsex", visitorSex);
                        if (visitTimeType == 0) {
                            intent.putExtra("visitTime", visitTime);
                        } else {
                            // Period times have the layout YYYY-MM-DD hh:mm:00, so the first 16
                            // characters drop the seconds, and the two parts are joined with "-".
                            intent.putExtra("visitTime", visitStart.substring(0, 16) + "-" + visitEnd.substring(0, 16));
                        }
                        intent.putExtra("visitQRCode", visitQRCode);
                        intent.putExtra("visitID", visitID);
                        intent.putExtra("telNo", visitTel);
                        intent.putExtra("lockParkingSpace", lockParkingSpace);
                        intent.putExtra("hasCarFlag", hasCarFlag);
                        startActivityForResult(intent, RC_PASSPOAT);
                    } else {
                        showToast("车辆预约成功！");
                        clearView();
                    }

                } else if (resultInfo != null) {
                    // Shows the server message when it is non-empty, otherwise a generic failure
                    // that includes the plate.
                    showToast(resultInfo.getMessage() != null && !resultInfo.getMessage().equalsIgnoreCase("") ? resultInfo.getMessage() : "访客登记:" + getPlate() + "失败");
                    if (resultInfo.getMessage() != null) {
                        Log.i(TAG, resultInfo.getMessage());
                    }
                } else {
                    showToast("访客登记失败！");
                }
            }
        }, new NetListenerError() {

            @Override
            public void onErrorResponse(String msg) {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener() {

            // The net-check callback only hides the dialog and shows no message.
            @Override
            public void netCheckER() {
                notCancelPd.hide();
            }
        });
    }

    /**
     * Copies the text fields into the visit fields, then runs the checks in order and stops at the
     * first failure with a toast. Park first, then the visitor name (required only in person-visit
     * mode), then the phone, the plate and the time. It dereferences visitConfig once a park is
     * set.
     */
    private boolean verify() {
        visitorName = etCarVisitor.getText().toString().trim();
        visitTime = tvTime.getText().toString().trim();
        visitTel = etCarTel.getText().toString().trim();
        if (parkID <= 0) {
            showToast("请选择停车场");
            return false;
        }
        if (visitConfig.getHumanVisitFlag() == 1 && (visitConfig.getVisitorType() == 1 || visitConfig.getVisitorType() == 3)) {
            if ("".equals(visitorName)) {
                showToast("请填写访客姓名！");
                return false;
            }
        }
        // The phone is optional, but a non-empty value must pass RegularExpression.isTeleNo.
        if (!"".equals(visitTel) && !RegularExpression.isTeleNo(visitTel)) {
            showToast("手机号格式不正确，请重新输入！");
            return false;
        }
        // Plate checks run only when the visitor drives. setVisitConfigView sets hasCarFlag to 1
        // in person-visit mode, so a config of visitor type 1 never asks for a plate.
        if (hasCarFlag == 0) {// 有车
            if (StringUtil.isNull(getPlate())) {
                showToast("请填写车牌号！");
                return false;
            }
            // In 8-cell mode, fewer than 8 characters is incomplete; 7 typed characters fail here
            // before the format check runs.
            if (getPlateType() == 1 && getPlate().length() < 8) {
                showToast("请填写完整车牌。");
                return false;
            }
            if (!StringUtil.isNull(getPlate()) && !RegularExpression.isPlate(getPlate(), getPlateType())) {
                showToast(String.format("车牌号%s格式错误，请重新填写。", getPlate()));
                return false;
            }
        }
        // Day mode needs the day text. Period mode needs both ends, which getData has already
        // checked against each other.
        if (visitTimeType == 0) {// 按天预约
            if ("".equals(visitTime)) {
                showToast("请预约来访时间！");
                return false;
            }
        } else if (visitTimeType == 1) {// 按时段预约
            if ("".equals(visitStart)) {
                showToast("请预约到访起始时间！");
                return false;
            }
            if ("".equals(visitEnd)) {
                showToast("请预约来访结束时间！");
                return false;
            }
        }
        return true;
    }

    /**
     * Resets the form after a successful registration while keeping the park and its config.
     * setVisitConfigView at the end re-derives hasCarFlag and visitorType and rebuilds the plate
     * rows.
     */
    private void clearView() {
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llRigist.setPadding(0, 0, 0, 0);
        llRigist.setLayoutParams(params1);
        btnOk.setVisibility(View.VISIBLE);
        for (int i = 0, len = llCarPlateNum.getChildCount(); i < len; i++) {
            TextView tv = ((TextView) llCarPlateNum.getChildAt(i));
            tv.setText("");
        }
        for (int i = 0, len = llHasCarNum.getChildCount(); i < len; i++) {
            TextView tv = ((TextView) llHasCarNum.getChildAt(i));
            tv.setText("");
        }
        etCarVisitor.setText("");
        etCarTel.setText("");
        llMale.setBackgroundResource(R.drawable.gender_on);
        llFemale.setBackgroundResource(R.drawable.gender_off);
        tvMale.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
        tvFemale.setTextColor(getBaseContext().getResources().getColor(R.color.gray_d3));
        visitorSex = 1;
        setCurrentDay();
        llHasCarPlate.setVisibility(View.GONE);
        sbHasCar.setCheckedImmediately(false);
        sb_lock.setCheckedImmediately(false);
        lockParkingSpace = 0;
        // Disabled here, but setVisitConfigView below enables it again whenever a config is
        // loaded.
        btnOk.setEnabled(false);

        visitorName = "";
        // Takes the fresh date that setCurrentDay has just written into tvTime.
        visitTime = tvTime.getText().toString().trim();
        visitTel = "";
        visitTimeType = 0;
        llDayTime.setBackgroundResource(R.drawable.gender_on);
        llPeriodTime.setBackgroundResource(R.drawable.gender_off);
        tvDayTime.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
        tvPeriodTime.setTextColor(getBaseContext().getResources().getColor(R.color.gray_d3));
        rlTime.setVisibility(View.VISIBLE);
        vTime.setVisibility(View.VISIBLE);
        rlStartTime.setVisibility(View.GONE);
        rlEndTime.setVisibility(View.GONE);
        vStartTime.setVisibility(View.GONE);
        vEndTime.setVisibility(View.GONE);

        visitStart = "";
        visitEnd = "";
        tvStartTime.setText("点击选择起始时间");
        tvEndTime.setText("点击选择结束时间");
        setVisitConfigView();
    }

    /**
     * Registers a receiver that only logs the action of each broadcast it receives. onDestroy
     * unregisters it.
     */
    private void registerReceivers() {
        IntentFilter localIntentFilter = new IntentFilter();
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
            }
        };
        this.registerAppReceiver(receiver, localIntentFilter);
    }

    private void unregisterReceivers() {
        this.unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        // Ends the analytics page named by TAG before the pause completes. onResume starts it
        // again after super.onResume.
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
        // Dismisses both dialogs so neither outlives the activity's window, then stops the shared
        // loading animation.
        if (null != notCancelPd) {
            notCancelPd.dismiss();
        }
        if (null != pd) {
            pd.dismiss();
        }
        TongAnimationDrawable.stopAnimation();
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the form only when the passport screen reports success. Other results leave the
        // entries in place.
        if (requestCode == RC_PASSPOAT && resultCode == Activity.RESULT_OK) {
            clearView();
        }
    }

    /**
     * Fetches the config for parkID, sending the user id under two keys. A failed, empty or
     * key-less response shows the retry view and disables submit. Success stores the config and
     * applies it through setVisitConfigView. All three callbacks reveal the root and hide every
     * loader.
     */
    private void getVisitorConfig() {
        Map<String, String> parMap = new HashMap<String, String>();
        parMap.put("USER_ID", "" + UserConfig.getUserID());
        parMap.put("operatorID", "" + UserConfig.getUserID());
        parMap.put("parkID", "" + parkID);
        NetUtil.request(this, NetUrl.getVisitorConfigUrl(), parMap, new NetListenerR() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                fl_root.setVisibility(View.VISIBLE);
                ll_page_loading.setVisibility(View.GONE);
                pd.hide();
                TongAnimationDrawable.stopAnimation();
                // A response without "visitConfig" counts as failure even when isSuccess is true.
                if (null == resultInfo || !resultInfo.isSuccess() || !resultInfo.getData().containsKey("visitConfig")) {
                    llNoNet.setVisibility(View.VISIBLE);
                    btnOk.setEnabled(false);
                    return;
                }
                visitConfig = (VisitConfig) resultInfo.getData().get("visitConfig");
                llNoNet.setVisibility(View.GONE);
                setVisitConfigView();
            }
        }, new NetListenerError() {

            @Override
            public void onErrorResponse(String msg) {
                fl_root.setVisibility(View.VISIBLE);
                ll_page_loading.setVisibility(View.GONE);
                TongAnimationDrawable.stopAnimation();
                pd.hide();
                showToast("连接超时，请稍后重试");
                btnOk.setEnabled(false);
            }
        }, new OnNetCheckListener() {

            @Override
            public void netCheckER() {
                fl_root.setVisibility(View.VISIBLE);
                ll_page_loading.setVisibility(View.GONE);
                TongAnimationDrawable.stopAnimation();
                pd.hide();
            }
        });
    }

    /**
     * Lays the form out in one of three shapes. In person-visit mode the visitor name and sex are
     * shown, and the has-car switch only for type 3. In car-visit mode (any other loaded config) a
     * 7-cell car row and the parking tip are shown. With no config, the car layout is shown
     * without a tip and submit is not enabled. Each shape resets visitorType, hasCarFlag and the
     * row's mode.
     */
    private void setVisitConfigView() {
        if (visitConfig != null) {
            btnOk.setEnabled(true);
            if (visitConfig.getHumanVisitFlag() == 1) {
                if (visitConfig.getVisitorType() == 1 || visitConfig.getVisitorType() == 3) {// 人员来访
                    // Person visits start as "no car", so the plate is not checked until the type
                    // 3 has-car switch turns hasCarFlag to 0.
                    hasCarFlag = 1;
                    visitorType = 1;
                    etCarVisitor.setHint("请输入姓名");
                    llCarRigistPlate.setVisibility(View.GONE);
                    // Rebuilding the row resets it and its mode to 7 standard cells, even if the
                    // row had been switched to new-energy before.
                    visitPlateMode = 0;
                    initPlateInput(0, llHasCarNum);
                    rlSex.setVisibility(View.VISIBLE);
                    if (visitConfig.getVisitorType() == 1) {
                        llHasCar.setVisibility(View.GONE);
                    } else if (visitConfig.getVisitorType() == 3) {
                        llHasCar.setVisibility(View.VISIBLE);
                    }
                } else {
                    hasCarFlag = 0;
                    etCarVisitor.setHint("请输入姓名 （可选）");
                    visitorType = 0;
                    llCarRigistPlate.setVisibility(View.VISIBLE);
                    plateMode = 0;
                    initPlateInput(0, llCarPlateNum);
                    rlSex.setVisibility(View.GONE);
                    llHasCar.setVisibility(View.GONE);
                    if (visitConfig.getUseSelfParkSpaceFlag() == 1) {
                        tvParkingTip.setText("访客车辆只能使用自有车位");
                    } else if (visitConfig.getUseSelfParkSpaceFlag() == 2) {
                        tvParkingTip.setText("访客车辆优先使用自有车位");
                    } else if (visitConfig.getUseSelfParkSpaceFlag() == 3) {
                        tvParkingTip.setText("访客车辆不能使用自有车位");
                    }
                }
            } else {
                hasCarFlag = 0;
                etCarVisitor.setHint("请输入姓名 （可选）");
                visitorType = 0;
                rlSex.setVisibility(View.GONE);
                llHasCar.setVisibility(View.GONE);
                llCarRigistPlate.setVisibility(View.VISIBLE);
                plateMode = 0;
                initPlateInput(0, llCarPlateNum);
                if (visitConfig.getUseSelfParkSpaceFlag() == 1) {
                    tvParkingTip.setText("访客车辆只能使用自有车位");
                } else if (visitConfig.getUseSelfParkSpaceFlag() == 2) {
                    tvParkingTip.setText("访客车辆优先使用自有车位");
                } else if (visitConfig.getUseSelfParkSpaceFlag() == 3) {
                    tvParkingTip.setText("访客车辆不能使用自有车位");
                }
            }
        } else {
            hasCarFlag = 0;
            etCarVisitor.setHint("请输入姓名 （可选）");
            visitorType = 0;
            rlSex.setVisibility(View.GONE);
            llHasCar.setVisibility(View.GONE);
            llCarRigistPlate.setVisibility(View.VISIBLE);
            plateMode = 0;
            initPlateInput(0, llCarPlateNum);
            tvParkingTip.setText("");
        }
    }

    /**
     * Rebuilds the form from the keys onSaveInstanceState wrote, skipping any key that is missing.
     * The plate rows are rebuilt only when a config was saved, and the plate string is put back
     * after the row exists. No network call is made.
     */
    private void showSaved(Bundle savedInstanceState) {
        fl_root.setVisibility(View.VISIBLE);
        ll_page_loading.setVisibility(View.GONE);
        String plate = "";
        if (savedInstanceState.containsKey("visitConfig")) {
            visitConfig = (VisitConfig) savedInstanceState.getSerializable("visitConfig");
        }

        if (savedInstanceState.containsKey("parkID")) {
            parkID = savedInstanceState.getInt("parkID");
        }
        if (savedInstanceState.containsKey("parkName")) {
            parkName = savedInstanceState.getString("parkName");
            tvParkName.setText(parkName);
        }
        if (savedInstanceState.containsKey("address")) {
            tvParkAddress.setText(savedInstanceState.getString("address"));
        }
        if (savedInstanceState.containsKey("visitorType")) {
            visitorType = savedInstanceState.getInt("visitorType");
        }

        if (savedInstanceState.containsKey("visitTimeType")) {
            visitTimeType = savedInstanceState.getInt("visitTimeType");
        }
        // Restores the day/period toggle styling and visibility to match the saved mode, then the
        // saved time text.
        if (visitTimeType == 0) {
            llDayTime.setBackgroundResource(R.drawable.gender_on);
            llPeriodTime.setBackgroundResource(R.drawable.gender_off);
            tvDayTime.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
            tvPeriodTime.setTextColor(getBaseContext().getResources().getColor(R.color.gray_d3));
            rlTime.setVisibility(View.VISIBLE);
            vTime.setVisibility(View.VISIBLE);
            rlStartTime.setVisibility(View.GONE);
            rlEndTime.setVisibility(View.GONE);
            vStartTime.setVisibility(View.GONE);
            vEndTime.setVisibility(View.GONE);
            if (savedInstanceState.containsKey("visitTime")) {
                visitTime = savedInstanceState.getString("visitTime");
                tvTime.setText(visitTime);
            }
        } else if (visitTimeType == 1) {
            llDayTime.setBackgroundResource(R.drawable.gender_off);
            llPeriodTime.setBackgroundResource(R.drawable.gender_on);
            tvDayTime.setTextColor(getBaseContext().getResources().getColor(R.color.gray_d3));
            tvPeriodTime.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
            rlTime.setVisibility(View.GONE);
            vTime.setVisibility(View.GONE);
            rlStartTime.setVisibility(View.VISIBLE);
            rlEndTime.setVisibility(View.VISIBLE);
            vStartTime.setVisibility(View.VISIBLE);
            vEndTime.setVisibility(View.VISIBLE);
            if (savedInstanceState.containsKey("visitstarttime")) {
                visitStart = savedInstanceState.getString("visitstarttime");
                tvStartTime.setText(visitStart);
            }
            if (savedInstanceState.containsKey("visitendtime")) {
                visitEnd = savedInstanceState.getString("visitendtime");
                tvEndTime.setText(visitEnd);
            }
        }

        if (savedInstanceState.containsKey("carUnit")) {
            etCarVisitor.setText(savedInstanceState.getString("carUnit"));
        }
        if (savedInstanceState.containsKey("visitorPhone")) {
            etCarTel.setText(savedInstanceState.getString("visitorPhone"));
        }
        if (savedInstanceState.containsKey("plateMode")) {
            plateMode = savedInstanceState.getInt("plateMode");
        }

        if (savedInstanceState.containsKey("plate")) {
            plate = savedInstanceState.getString("plate");
        }
        if (savedInstanceState.containsKey("visitorsex")) {
            visitorSex = savedInstanceState.getInt("visitorsex");
        }
        if (savedInstanceState.containsKey("hasCarFlag")) {
            hasCarFlag = savedInstanceState.getInt("hasCarFlag");
        }
        if (savedInstanceState.containsKey("lockParkingSpace")) {
            lockParkingSpace = savedInstanceState.getInt("lockParkingSpace");
        }
        // With a config, the padding is reset and the park selector locked, even when the park had
        // originally been chosen from the list.
        if (visitConfig != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llRigist.setPadding(0, 0, 0, 0);
            llRigist.setLayoutParams(params);
            btnOk.setEnabled(true);
            rlParkSelect.setEnabled(false);
            if (visitorType == 1) {// 人员来访
                llCarRigistPlate.setVisibility(View.GONE);
                // The person-visit row is always rebuilt with 7 cells here, then filled from the
                // saved plate.
                initPlateInput(0, llHasCarNum);
                setPlate(plate, llHasCarNum);
                rlSex.setVisibility(View.VISIBLE);
                if (visitorSex == 2) {
                    llMale.setBackgroundResource(R.drawable.gender_off);
                    llFemale.setBackgroundResource(R.drawable.gender_on);
                    tvMale.setTextColor(getBaseContext().getResources().getColor(R.color.gray_d3));
                    tvFemale.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
                } else {
                    llMale.setBackgroundResource(R.drawable.gender_on);
                    llFemale.setBackgroundResource(R.drawable.gender_off);
                    tvMale.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
                    tvFemale.setTextColor(getBaseContext().getResources().getColor(R.color.gray_d3));
                }
                if (visitConfig.getVisitorType() == 1) {
                    llHasCar.setVisibility(View.GONE);
                } else if (visitConfig.getVisitorType() == 3) {
                    llHasCar.setVisibility(View.VISIBLE);
                    // For type 3, the has-car switch and plate row follow the restored hasCarFlag
                    // (0 means a car).
                    if (hasCarFlag == 0) {
                        llHasCarPlate.setVisibility(View.VISIBLE);
                        sbHasCar.setCheckedImmediately(true);
                    } else {
                        llHasCarPlate.setVisibility(View.GONE);
                        sbHasCar.setCheckedImmediately(false);
                    }
                    if (plateMode == 0) {
                        tv_plate_change.setText("切换到新能源车牌");
                    } else {
                        tv_plate_change.setText("切换到普通车牌");
                    }
                }
            } else {
                rlSex.setVisibility(View.GONE);
                llHasCar.setVisibility(View.GONE);
                llCarRigistPlate.setVisibility(View.VISIBLE);
                // The car row is rebuilt in the saved plateMode before the saved characters are
                // filled in.
                initPlateInput(plateMode, llCarPlateNum);
                setPlate(plate, llCarPlateNum);
                if (visitConfig.getUseSelfParkSpaceFlag() == 1) {
                    tvParkingTip.setText("访客车辆只能使用自有车位");
                } else if (visitConfig.getUseSelfParkSpaceFlag() == 2) {
                    tvParkingTip.setText("访客车辆优先使用自有车位");
                } else if (visitConfig.getUseSelfParkSpaceFlag() == 3) {
                    tvParkingTip.setText("访客车辆不能使用自有车位");
                }
            }
        }
    }

    /**
     * Loads the parks the user can register at. Failure shows the retry view, an empty list shows
     * the "no park" view, and otherwise the first park is selected, which starts the config fetch
     * through adjustViews.
     */
    private void queryPark() {
        Map<String, String> parMap = new HashMap<String, String>();
        parMap.put("USER_ID", "" + UserConfig.getUserID());
        NetUtil.request(this, NetUrl.getVisitorParkList(), parMap, new NetListenerR() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                fl_root.setVisibility(View.VISIBLE);
                ll_page_loading.setVisibility(View.GONE);
                pd.hide();
                TongAnimationDrawable.stopAnimation();
                if (null == resultInfo || !resultInfo.isSuccess() || !resultInfo.getData().containsKey("parks")) {
                    llNoNet.setVisibility(View.VISIBLE);
                    btnOk.setVisibility(View.GONE);
                    llNoPark.setVisibility(View.GONE);
                    return;
                }
                // Unchecked cast: the response map must hold an ArrayList of ParkBO under "parks".
                parks = (ArrayList<ParkBO>) resultInfo.getData().get("parks");
                if (parks.isEmpty()) {
                    btnOk.setVisibility(View.GONE);
                    llNoPark.setVisibility(View.VISIBLE);
                    llNoNet.setVisibility(View.GONE);
                } else {
                    btnOk.setVisibility(View.VISIBLE);
                    llNoPark.setVisibility(View.GONE);
                    llNoNet.setVisibility(View.GONE);
                    adjustViews(parks.get(0));
                }
            }
        }, new NetListenerError() {

            @Override
            public void onErrorResponse(String msg) {
                fl_root.setVisibility(View.VISIBLE);
                ll_page_loading.setVisibility(View.GONE);
                TongAnimationDrawable.stopAnimation();
                pd.hide();
                llNoNet.setVisibility(View.VISIBLE);
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener() {

            @Override
            public void netCheckER() {
                fl_root.setVisibility(View.VISIBLE);
                ll_page_loading.setVisibility(View.GONE);
                TongAnimationDrawable.stopAnimation();
                pd.hide();
                llNoNet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Bottom popup listing the parks in the activity's parks list. Picking one applies it through
     * adjustViews and closes the popup.
     */
    public class SelectPicPopupWindow extends PopupWindow {
        private View mMenuView;
        private ListView list;
        private ParkSelectAdapter adapter;

        @SuppressLint("InflateParams")
        public SelectPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.park_select_populayout, null);
            list = (ListView) mMenuView.findViewById(R.id.listView);
            adapter = new ParkSelectAdapter(VisitorRigistActivity.this, parks);
            this.setContentView(mMenuView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            // Allows 90 scaled units per park, capped at six rows once there are more than 5.
            // Three parks give getFixPx(270), and eight parks give getFixPx(540), the same as six.
            int height = parks.size() > 5 ? PelraraApplication.getFixPx(VisitorRigistActivity.this, 90 * 6) : PelraraApplication.getFixPx(VisitorRigistActivity.this, parks.size() * 90);
            list.setDividerHeight(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            params.setMargins(0, 0, 0, 0);
            list.setLayoutParams(params);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the ParkBO stored on the row view under R.string.secondparm.
                    // adjustViews ignores a null.
                    ParkBO parkBo = (ParkBO) view.getTag(R.string.secondparm);
                    adjustViews(parkBo);
                    dismiss();
                }
            });
            // On finger-up, a touch above the top of park_select_top dismisses the popup. Every
            // touch is consumed either way.
            mMenuView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mMenuView.findViewById(R.id.park_select_top).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Receives the picker result. day is its first 10 characters, and str drops the last 3 so that
     * ":00" can be appended as seconds. The picked value is routed by `type`. A rejected value
     * only shows a toast, and the previous value stays.
     */
    @Override
    public void getData(String jsonDate) {
        String day = StringUtil.substring(jsonDate, 0, 10);
        String str = StringUtil.substring(jsonDate, 0, jsonDate.length() - 3);
        switch (type) {
            case 0:
                // A past day is replaced by today, formatted as yyyy-MM-dd, with a toast, so the
                // day field never holds a past date.
                if (StringUtil.isBeforeToday(day)) {
                    tvTime.setText(StringUtil.formatDate(new Date(), "yyyy-MM-dd"));
                    showToast("预约时间不可早于今天");
                    visitTime = tvTime.getText().toString().trim();
                } else {
                    tvTime.setText(day);
                    visitTime = day;
                }
                break;
            case 1:
                // With no end chosen yet, any start is accepted. Once an end exists, the start
                // must pass StringUtil.isAfter against it and be at least one hour away by
                // getHourDiff.
                if (visitEnd.equals("")) {//未选结束时间
                    tvStartTime.setText(str);
                    visitStart = str + ":00";
                } else if (!StringUtil.isAfter(str + ":00", visitEnd)) {//起始时间晚于结束时间
                    showToast("起始时间须在结束时间之前");
                } else if (StringUtil.getHourDiff(str + ":00", visitEnd) < 1) {//起始时间距离结束时间相差不足一小时
                    showToast("起始时间与结束时间需至少相隔1个小时");
                } else {
                    tvStartTime.setText(str);
                    visitStart = str + ":00";
                }
                break;
            case 2:
                // The end must pass isAfterNowHour, then isAfter against the start, then the same
                // one-hour gap. selectTime ensures a start exists first.
                if (!StringUtil.isAfterNowHour(str)) {//结束时间早于当前时间
                    showToast("结束时间不能早于当前时间");
                } else if (!StringUtil.isAfter(visitStart, str + ":00")) {//结束时间早于起始时间
                    showToast("结束时间须在起始时间之后");
                } else if (StringUtil.getHourDiff(visitStart, str + ":00") < 1) {//结束时间距离起始时间相差不足一小时
                    showToast("结束时间与起始时间需至少相隔1个小时");
                } else {
                    tvEndTime.setText(str);
                    visitEnd = str + ":00";
                }
                break;
        }
    }

    /**
     * Opens the date-time picker for the day (0), start (1) or end (2), seeded from the current
     * value or from now, and records the choice in `type`. Values are parsed by position from the
     * layout YYYY-MM-DD hh:mm, so "03" gives month 3 and "09" gives hour 9. The picker takes a
     * zero-based month, hence month - 1.
     */
    private void selectTime(int op) {
        // The end cannot be picked before the start, because getData compares the two.
        if (op == 2 && visitStart.equals("")) {// 若选择结束时间，则起始时间必须先选
            showToast("请先设置起始时间");
            return;
        }
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        type = op;
        if (type == 0) {
            if (!visitTime.equals("")) {
                year = Integer.valueOf(visitTime.substring(0, 4));
                if (visitTime.substring(5, 6).equals("0")) {
                    month = Integer.valueOf(visitTime.substring(6, 7));
                } else {
                    month = Integer.valueOf(visitTime.substring(5, 7));
                }
                if (visitTime.substring(8, 9).equals("0")) {
                    day = Integer.valueOf(visitTime.substring(9, 10));
                } else {
                    day = Integer.valueOf(visitTime.substring(8, 10));
                }
            }
            // The day picker is seeded with the current hour and minute 0. getData keeps only the
            // date part for this case.
            DatePickerFragment dpf = DatePickerFragment.newInstance(year, month - 1, day, hour, 0);
            dpf.show(getFragmentManager(), "date_picker");
        }

        if (type == 1) {
            if (!visitStart.equals("")) {
                year = Integer.valueOf(visitStart.substring(0, 4));
                month = visitStart.substring(5, 6).equals("0") ? Integer.valueOf(visitStart.substring(6, 7))
                        : Integer.valueOf(visitStart.substring(5, 7));
                day = visitStart.substring(8, 9).equals("0") ? Integer.valueOf(visitStart.substring(9, 10))
                        : Integer.valueOf(visitStart.substring(8, 10));
                hour = visitStart.substring(11, 12).equals("0") ? Integer.valueOf(visitStart.substring(12, 13))
                        : Integer.valueOf(visitStart.substring(11, 13));
                if (visitStart.substring(14, 15).equals("0")) {
                    minute = Integer.valueOf(visitStart.substring(15, 16));
                } else {
                    minute = Integer.valueOf(visitStart.substring(14, 16));
                }
            }
            DatePickerFragment dpf = DatePickerFragment.newInstance(year, month - 1, day, hour,
                    minute);
            dpf.show(getFragmentManager(), "date_picker");
        } else if (type == 2) {
            // With no end yet, the picker opens one hour after the current time.
            if (visitEnd.equals("")) {// 结束时间没有设置,则默认在当前基础上加1个小时
                DatePickerFragment dpf = DatePickerFragment.newInstance(year, month - 1, day, hour + 1,
                        minute);
                dpf.show(getFragmentManager(), "date_picker");
            } else {
                int yr = Integer.valueOf(visitEnd.substring(0, 4));
                int mt = visitEnd.substring(5, 6).equals("0") ? Integer.valueOf(visitEnd.substring(6, 7))
                        : Integer.valueOf(visitEnd.substring(5, 7));
                int dy = visitEnd.substring(8, 9).equals("0") ? Integer.valueOf(visitEnd.substring(9, 10))
                        : Integer.valueOf(visitEnd.substring(8, 10));
                int hr = visitEnd.substring(11, 12).equals("0") ? Integer.valueOf(visitEnd.substring(12, 13))
                        : Integer.valueOf(visitEnd.substring(11, 13));
                int mm = visitEnd.substring(14, 15).equals("0") ? Integer.valueOf(visitEnd.substring(15, 16))
                        : Integer.valueOf(visitEnd.substring(14, 16));
                DatePickerFragment dpf = DatePickerFragment.newInstance(yr, mt - 1, dy, hr,
                        mm);
                dpf.show(getFragmentManager(), "date_picker");
            }
        }
    }
}
