/*
 * Provides a form screen for either a help request or a complaint about a parking record; the
 * showType intent extra picks the title and labels. The user chooses a plate, a car park and one
 * of four issue types (the type field, 1 to 4), and for types 1 and 2 an entry or exit time. Plate
 * and car park come from the user's saved cars and a nearby-park picker, or from an unpaid-record
 * list passed in the launching intent. On submit, invalid() checks the form and builds content and
 * dateString, and sendHelp() posts them and closes the screen on success.
 */
package cn.com.pelrara.mobilepark.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.park.NearParkListActivity;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.datetimepicker.DataCallBack;
import cn.com.pelrara.util.view.datetimepicker.DatePickerFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求帮助 投诉
 */

public class HelpActivity extends BaseActivity implements View.OnClickListener, DataCallBack {
    /**
     * Used as the page name for the analytics start and end calls in onResume and onPause.
     */
    private static final String TAG = HelpActivity.class.getName();

    @BindView(R.id.homeBack)
    ImageButton homeBack;
    @BindView(R.id.homeTitle)
    TextView homeTitle;
    @BindView(R.id.homeRightBtn)
    Button homeRightBtn;
    @BindView(R.id.homeRight)
    ImageView homeRight;
    @BindView(R.id.homeRightLlt)
    LinearLayout homeRightLlt;

    /**
     * Plate row: clickable only when the screen may change the plate (see initData); its text is
     * what gets checked and sent.
     */
    @BindView(R.id.rl_plate)
    RelativeLayout rl_plate;
    @BindView(R.id.tv_plate)
    TextView tv_plate;

    /**
     * Option for type 1: rl_hadIn_time and v_in_line are shown only while this option is chosen.
     */
    @BindView(R.id.rl_in)
    RelativeLayout rlIn;
    @BindView(R.id.ivIn)
    ImageView ivIn;
    @BindView(R.id.ivInRight)
    ImageView ivInRight;
    @BindView(R.id.rl_hadIn_time)
    RelativeLayout rl_hadIn_time;
    @BindView(R.id.v_in_line)
    View v_in_line;
    @BindView(R.id.tv_in_time)
    TextView tv_in_time;

    /**
     * Option for type 2: rl_hadout_time and v_out_line are shown only while this option is chosen.
     */
    @BindView(R.id.rl_out)
    RelativeLayout rlOut;
    @BindView(R.id.ivOut)
    ImageView ivOut;
    @BindView(R.id.ivOutRight)
    ImageView ivOutRight;
    @BindView(R.id.rl_hadout_time)
    RelativeLayout rl_hadout_time;
    @BindView(R.id.v_out_line)
    View v_out_line;
    @BindView(R.id.tv_out_time)
    TextView tv_out_time;

    /**
     * Option for type 3, which needs no time or text.
     */
    @BindView(R.id.rl_no_parking)
    RelativeLayout rlNoParking;
    @BindView(R.id.ivNoParking)
    ImageView ivNoParking;
    @BindView(R.id.ivParkright)
    ImageView ivParkright;

    /**
     * Option for type 4: shows et_other, whose text becomes the request content.
     */
    @BindView(R.id.rl_other)
    RelativeLayout rlOther;
    @BindView(R.id.ivOther)
    ImageView ivOther;
    @BindView(R.id.ivRight)
    ImageView ivRight;

    @BindView(R.id.v_other_line)
    View v_other_line;
    @BindView(R.id.et_other)
    EditText et_other;

    /**
     * Car park row; the name shown here is also used to preselect the matching entry in the park
     * dialog.
     */
    @BindView(R.id.rl_park)
    RelativeLayout rl_park;
    @BindView(R.id.tv_park)
    TextView tv_park;

    @BindView(R.id.tv_help_des)
    TextView tvHelpDes;

    @BindView(R.id.b_send)
    Button b_send;

    /**
     * Filled by invalid() just before sendHelp() reads it, so it always matches the option chosen
     * at submit time.
     */
    private String content = "";
    /**
     * Record time for types 1 and 2; set to empty for types 3 and 4, so no recordTime is taken
     * from it.
     */
    private String dateString = "";
    /**
     * 0 means nothing chosen yet and blocks submission; 1 to 4 are set by the four option rows in
     * onClick.
     */
    private int type = 0;
    /**
     * A value below 1 blocks submission; set from the intent, the park list result or the
     * unpaid-record park dialog.
     */
    private int curParkID = 0;
    private String curParkName = "";
    /**
     * Request code that onActivityResult matches to recognise the return from the nearby-park
     * list.
     */
    private int HELP_REQUEST = 1;
    private CustomProgressDialog pd;
    private int showType = 0;//0，请求帮助；1，收照投诉
    /**
     * Read from the intent only when showType is 1; otherwise it stays empty but is still sent.
     */
    private String parkingSpaceCode = "";


    /**
     * ButterKnife.bind must run after setContentView and before initView, because initView calls
     * methods on the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_activity);
        ButterKnife.bind(this);

        initView();
        initData();
    }

    /**
     * Sets up the header and registers this activity as click handler for every interactive row;
     * onClick tells them apart by view id.
     */
    private void initView() {
        //返回按钮显示左上角
        initGoBack();
        //标题
        setPageTitle("请求帮助");
        // The history screen gets the same showType, so it matches the kind of request made on
        // this screen.
        setBtnRight(R.drawable.history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpActivity.this, HelpHistoryActivity.class);
                intent.putExtra("showType",showType);
                startActivity(intent);
            }
        });

        rl_plate.setOnClickListener(this);
        rl_hadIn_time.setOnClickListener(this);
        rl_hadout_time.setOnClickListener(this);

        b_send.setOnClickListener(this);
        rl_park.setOnClickListener(this);

        rlIn.setOnClickListener(this);
        rlOut.setOnClickListener(this);
        rlNoParking.setOnClickListener(this);
        rlOther.setOnClickListener(this);

        // Not cancellable, so the user cannot dismiss it while a submit is pending; each network
        // callback hides it.
        pd = new CustomProgressDialog(HelpActivity.this);
        pd.setCancelable(false);

    }

    private void initData() {

        // A parkID above 0 means the caller already fixed the park and plate.
        curParkID = getIntent().getIntExtra("parkID", 0);
        showType = getIntent().getIntExtra("showType",0);
        // When present, this value overrides any picked time as recordTime in sendHelp.
        if (getIntent().hasExtra("billInTime")){
            bill_inTime = getIntent().getStringExtra("billInTime");
        }

        //请求帮助和收照投诉样式不同
        if (showType == 0){
            setPageTitle("请求帮助");
            b_send.setText("提交求助");
            tvHelpDes.setText( "请选择您要求助的内容:");
        }else if (showType == 1){
            parkingSpaceCode = getIntent().getStringExtra("parkingSpaceCode");
            setPageTitle("我要投诉");
            b_send.setText("提交投诉");
            tvHelpDes.setText( "请选择您要投诉的内容:");
        }

        //由其它页面跳转过来，不能进行修改
        if (curParkID > 0) {
            rl_park.setClickable(false); //停车场不可用；
            rl_plate.setClickable(false); //选择车牌号不可用
            String plate = getIntent().getStringExtra("plate");
            tv_plate.setText(plate);
            tv_plate.setTextColor(0xff333333);
            String parkName = getIntent().getStringExtra("parkName");
            tv_park.setText(StringUtil.replaceTongTongOrLuluByOfficalTag(parkName));
            tv_park.setTextColor(0xff333333);
        } else {
            rl_park.setClickable(true);
            rl_plate.setClickable(true);
        }

        // Both time fields start at the current time, so choosing type 1 or 2 without using the
        // picker still submits a time.
        tv_in_time.setText(StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHM_EN.toString()));
        tv_out_time.setText(StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHM_EN.toString()));

        //外部传入追缴列表
        if (getIntent().hasExtra("unpayRecordList")) {
            ResultInfo res = (ResultInfo) getIntent().getSerializableExtra("unpayRecordList");
            if (res.getData() != null && res.getData().containsKey("unpayRecordList")) {
                orderUnpayLst = (List<UnpayRecord>) res.getData().get("unpayRecordList");
                if (orderUnpayLst!=null && orderUnpayLst.size()>0){
                    rl_park.setClickable(true);
                    rl_plate.setClickable(true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Option rows act as a single choice: each sets type, shows only its own extra fields and
     * marks only its own icon as selected.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Submits only when invalid() returns true, which also fills content and dateString
            // for sendHelp.
            case R.id.b_send:
                if (invalid()) {
                    sendHelp();
                }
                break;
            // In and out rows share one picker; getData uses type to decide which field gets the
            // result.
            case R.id.rl_hadIn_time:
                selectDateTime(); //选择时间。
                break;
            case R.id.rl_hadout_time:
                selectDateTime(); //选择时间。
                break;
            case R.id.rl_in:
                type = 1;
                //lineView
                v_in_line.setVisibility(View.VISIBLE);
                rl_hadIn_time.setVisibility(View.VISIBLE);
                v_out_line.setVisibility(View.GONE);
                rl_hadout_time.setVisibility(View.GONE);
                et_other.setVisibility(View.GONE);
                v_other_line.setVisibility(View.GONE);

                ivIn.setImageResource(R.drawable.ic_selected);
                ivOut.setImageResource(R.drawable.ic_unselected);
                ivNoParking.setImageResource(R.drawable.ic_unselected);
                ivOther.setImageResource(R.drawable.ic_unselected);

                break;
            case R.id.rl_no_parking:
                type = 3;
                //lineView
                v_in_line.setVisibility(View.GONE);
                rl_hadIn_time.setVisibility(View.GONE);
                v_out_line.setVisibility(View.GONE);
                rl_hadout_time.setVisibility(View.GONE);
                et_other.setVisibility(View.GONE);
                v_other_line.setVisibility(View.GONE);

                ivIn.setImageResource(R.drawable.ic_unselected);
                ivOut.setImageResource(R.drawable.ic_unselected);
                ivNoParking.setImageResource(R.drawable.ic_selected);
                ivOther.setImageResource(R.drawable.ic_unselected);

                break;
            case R.id.rl_other:
                type = 4;
                //lineView
                v_in_line.setVisibility(View.GONE);
                rl_hadIn_time.setVisibility(View.GONE);
                v_out_line.setVisibility(View.GONE);
                rl_hadout_time.setVisibility(View.GONE);
                et_other.setVisibility(View.VISIBLE);
                v_other_line.setVisibility(View.VISIBLE);

                ivIn.setImageResource(R.drawable.ic_unselected);
                ivOut.setImageResource(R.drawable.ic_unselected);
                ivNoParking.setImageResource(R.drawable.ic_unselected);
                ivOther.setImageResource(R.drawable.ic_selected);

                break;
            case R.id.rl_out:
                type = 2;
                v_in_line.setVisibility(View.GONE);
                rl_hadIn_time.setVisibility(View.GONE);
                v_out_line.setVisibility(View.VISIBLE);
                rl_hadout_time.setVisibility(View.VISIBLE);
                et_other.setVisibility(View.GONE);
                v_other_line.setVisibility(View.GONE);

                ivIn.setImageResource(R.drawable.ic_unselected);
                ivOut.setImageResource(R.drawable.ic_selected);
                ivNoParking.setImageResource(R.drawable.ic_unselected);
                ivOther.setImageResource(R.drawable.ic_unselected);

                break;
            // With an unpaid-record list, offers only parks that have records for the current
            // plate; otherwise opens the nearby-park list for a result.
            case R.id.rl_park:
                if (orderUnpayLst != null && orderUnpayLst.size()>0){ //外边有追缴，直接展示有追缴的停车场
                    selectPark(tv_plate.getText().toString());

                }else {
                    Intent park = new Intent(this, NearParkListActivity.class);
                    startActivityForResult(park, HELP_REQUEST);
                }

                break;

            // Mode 1 lists plates from the unpaid records, mode 0 the user's saved cars.
            case R.id.rl_plate:
                if (orderUnpayLst != null && orderUnpayLst.size()>0){ //外边有追缴，直接展示有追缴的车牌号
                    selectPlates(1);
                }else {
                    selectPlates(0);
                }

                break;
        }
    }


    //选择时间
    private void selectDateTime() {
        // The picker opens on the current date and time; the chosen value comes back through the
        // DataCallBack getData method.
        Calendar c = Calendar.getInstance();
        DatePickerFragment newFragment = DatePickerFragment.newInstance(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        newFragment.show(getFragmentManager(), "date_picker");

    }

    /**
     * Drops the last three characters of the picked value (a 19-character value keeps its first
     * 16); the value is ignored unless type is 1 or 2.
     */
    @Override
    public void getData(String data) {

        if (type == 1) {
            tv_in_time.setText(StringUtil.substring(data, 0, data.length() - 3));
        } else if (type == 2) {
            tv_out_time.setText(StringUtil.substring(data, 0, data.length() - 3));
        }

    }

    /**
     * Mode 0 picks from the logged-in user's cars; mode 1 picks from distinct plates in
     * orderUnpayLst and then goes straight on to the park choice.
     */
    private void selectPlates(int mode) {
        if (mode == 0) { //本地数据
            // With no saved cars the dialog is not shown and only a toast asks the user to add
            // one.
            if (UserConfig.getUser().getCars() == null || UserConfig.getUser().getCars().size() < 1) {
                Toast.makeText(HelpActivity.this, "您还未添加车牌号，请添加车牌号", Toast.LENGTH_SHORT).show();
                return;
            }
            // Array order matches the car list order, so the dialog's which index maps back to the
            // same AppCar.
            final String[] plates = new String[UserConfig.getUser().getCars().size()];
            for (int i = 0; i < UserConfig.getUser().getCars().size(); i++) {
                plates[i] = ((AppCar) UserConfig.getUser().getCars().get(i)).getPlateNo();
            }

            new AlertDialog.Builder(this, R.style.AlertDialog).setTitle("请选择需要帮助的车牌")
                    .setSingleChoiceItems(plates, 0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    tv_plate.setText(((AppCar) UserConfig.getUser().getCars().get(which)).getPlateNo());
                                    tv_plate.setTextColor(0xff333333);
                                    dialog.dismiss();
                                }
                            }
                    ).create().show();
        } else if (mode == 1) { //外部展入的追缴列表
            // getPlateFromData returns null for an empty list, in which case no dialog is shown.
            final List<String> plateDatas = getPlateFromData(orderUnpayLst);
            if (plateDatas != null && plateDatas.size() > 0) {
                final String[] plates = new String[plateDatas.size()];
                // Preselects the plate already shown, matched case-insensitively; stays 0 when
                // none matches.
                int index = 0;
                for (int i = 0; i < plateDatas.size(); i++) {
                    plates[i] = plateDatas.get(i);
                    if (plateDatas.get(i).equalsIgnoreCase(tv_plate.getText().toString())) {
                        index = i;
                    }
                }

                new AlertDialog.Builder(this, R.style.AlertDialog).setTitle("请选择需要帮助的车牌")
                        .setSingleChoiceItems(plates, index,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        tv_plate.setText(plateDatas.get(which));
                                        tv_plate.setTextColor(0xff333333);
                                        dialog.dismiss();
                                        //用户没有选择停车场，选择了车牌号后。直接展开有追缴的停车场给用户选择
                                        selectPark(plateDatas.get(which));

                                    }
                                }
                        ).create().show();
            }
        }


    }

    /**
     * 从外部列表中选择停车场
     *
     * @param plate
     */
    private void selectPark(String plate) {
        // Keeps only the unpaid records for this plate; a null or empty plate gives null, and
        // either case leaves the park unchanged.
        final List<UnpayRecord> items = getDataFromPlate(plate, orderUnpayLst);
        if (items != null && items.size() > 0) {
            List<String> parks = getParkNameFromData(items);
            // With a single distinct park name no dialog is shown: that name is displayed and the
            // first record's park ID is used.
            if (parks != null && parks.size() == 1) {//用户没选择停车场，但有追缴的停车场只有一个，直接赋值
                tv_park.setText(parks.get(0));
                curParkID = items.get(0).getParkID();
            } else if (parks != null && parks.size() > 1) {
                final List<String> parkDatas = parks;
                final String[] plateParks = new String[parks.size()];
                // Preselects the park already shown, or the first entry when none matches.
                int index = 0;
                for (int i = 0; i < parks.size(); i++) {
                    plateParks[i] = parks.get(i);
                    if (parks.get(i).equalsIgnoreCase(tv_park.getText().toString())) {
                        index = i;
                    }
                }

                new AlertDialog.Builder(HelpActivity.this, R.style.AlertDialog).setTitle("请选择车辆所在的停车场")
                        .setSingleChoiceItems(plateParks, index,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        tv_park.setText(parkDatas.get(which));
                                        // Scans all records for the chosen name, so when several
                                        // records share that name the last one's park ID wins.
                                        for (UnpayRecord r : items) if (parkDatas.get(which).equals(r.getParkName())) curParkID = r.getParkID();
                                        tv_park.setTextColor(0xff333333);
                                        dialog.dismiss();

                                    }
                                }
                        ).create().show();

            }
        }
    }

    /**
     * Returns true when the form may be submitted, checking plate, then park, then issue type;
     * each failure shows one toast and stops.
     */
    private boolean invalid() {
        //1,车牌合法？
        //2，停车场合法？
        //3, 选择了何种方式，且时间是否填写，合法；

        String plate = tv_plate.getText().toString();
        // Accepts a plate that matches either of the two RegularExpression.isPlate modes.
        if (plate == null || "".equalsIgnoreCase(plate) || !(RegularExpression.isPlate(plate, 0) || RegularExpression.isPlate(plate,1))) {
            showToast("请选择车牌");
            return false;
        }

        if (curParkID < 1) {
            showToast("请选择停车场");
            return false;
        }

        // Builds content and dateString before the type check below, so type 0 reaches that check
        // with both left unchanged.
        if (type == 1) { //已进场

            content = "我已停车，但无停车记录，入场时间:" + tv_in_time.getText().toString();
            dateString = tv_in_time.getText().toString();

        } else if (type == 2) { //已离场
            content = "我已离场，但依旧显示停车，离场时间:" + tv_out_time.getText().toString();
            dateString = tv_out_time.getText().toString();

        } else if (type == 3) { //未进场
            content = "我未停车，但有停车记录";
            dateString = "";
        } else if (type == 4) { //其他
            // Only an exactly empty text is rejected; text made only of spaces passes.
            if (et_other.getText().toString() == null || et_other.getText().toString().equalsIgnoreCase("")) {
                showToast("求助内容不能为空");
                return false;
            } else {
                content = et_other.getText().toString();
                dateString = "";
            }

        }

        if (type < 1) {
            showToast("请选择帮助内容");
            return false;
        }


        return true;
    }


    /**
     * 提交帮助
     */
    private void sendHelp() {
        // Every value is sent as a string; parkID and type are turned into decimal text.
        Map<String, String> params = new HashMap<>();
        params.put("plate", tv_plate.getText().toString());
        params.put("parkID", "" + curParkID);
        params.put("content", this.content);
        params.put("type", "" + this.type);
        params.put("requestType", ""+showType);
        params.put("parkingSpaceCode",parkingSpaceCode);
        // For types 1 and 2 recordTime is the time from the matching field.
        if (dateString != null && !"".equalsIgnoreCase(dateString)) {
            params.put("recordTime", dateString);
        }
        // Written second, so a billInTime passed in the intent replaces the picked time for every
        // type.
        if (bill_inTime != null && !bill_inTime.isEmpty()){
            params.put("recordTime", bill_inTime);
        }

        // The dialog is hidden in the response, error and net-check callbacks, so it is hidden
        // however the request ends.
        pd.show(getResources().getString(R.string.pd_sumbit));
        NetUtil.request(HelpActivity.this, NetUrl.getRequestHelpUrl(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(final ResultInfo result) {
                pd.hide();
                // Only a success result closes the screen; on failure the form stays filled so the
                // user can send it again.
                if (result != null && result.isSuccess()) {
                    showToast("提交成功");
                    finish();
                } else {
                    // Uses the server's message when there is a non-empty one, otherwise a generic
                    // failure text.
                    String msg = "提交失败";
                    if (result != null && result.getMessage() != null && !result.getMessage().equalsIgnoreCase("")) {
                        msg = result.getMessage();
                    }
                    showToast(msg);
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(final String msg) {
                pd.hide();
                showToast(msg);
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                pd.hide();
            }
        });
    }

    /**
     * Handles only a successful return from the nearby-park list started with HELP_REQUEST.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == HELP_REQUEST) {// 从停车场列表界面返回
            if (data.getSerializableExtra("park") != null) {
                // The returned Park sets both the shown name and curParkID, which invalid() later
                // checks.
                Park park = (Park) data.getSerializableExtra("park");
                tv_park.setText(park.getParkName());
                tv_park.setTextColor(0xff333333);
                curParkID = park.getParkID();
            }
        }
        // Other request codes and cancelled results go straight to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stays null unless the intent carried an unpaid-record list; when it is non-empty, the plate
     * and park rows pick from it instead of the usual sources.
     */
    private List<UnpayRecord> orderUnpayLst = null;
    /**
     * Empty unless the intent had billInTime; sendHelp sends it only when it is non-empty.
     */
    private String bill_inTime = "";

    /**
     * 从列表中获取所有车牌号，并去除重复 的
     *
     * @param datas
     * @return
     */
    private List<String> getPlateFromData(List<UnpayRecord> datas) {
        // Removes repeats in first-seen order: plates A, B, A give [A, B]. Returns null, not an
        // empty list, for a null or empty input.
        List<String> result = new ArrayList<>();
        if (datas != null && datas.size() >= 1) {

            for (int i = 0; i < datas.size(); i++) {
                if (!result.contains(datas.get(i).getPlate())) {
                    result.add(datas.get(i).getPlate());
                }
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * 从列表中获取所有停车场名称并去除重复的
     *
     * @param datas
     * @return
     */
    private List<String> getParkNameFromData(List<UnpayRecord> datas) {
        // Same removal of repeats as getPlateFromData, but on park names; its size decides between
        // auto-assign and a dialog in selectPark.
        List<String> result = new ArrayList<>();
        if (datas != null && datas.size() >= 1) {
            for (int i = 0; i < datas.size(); i++) {
                if (!result.contains(datas.get(i).getParkName())) {
                    result.add(datas.get(i).getParkName());
                }
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * 根据plate 来确定列表
     *
     * @param plate
     * @param datas 所有追缴数据
     * @return
     */
    private List<UnpayRecord> getDataFromPlate(String plate, List<UnpayRecord> datas) {
        // Compares plates case-insensitively; null or empty inputs give null, while a plate with
        // no records gives an empty list.
        List<UnpayRecord> result = new ArrayList<>();
        if (datas != null && datas.size() >= 1 && plate != null && !plate.isEmpty()) {
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getPlate().equalsIgnoreCase(plate)) {
                    result.add(datas.get(i));
                }
            }
        } else {
            return null;
        }
        return result;

    }
}
