/*
 * Lets a user offer a parking space for rent, either as a recurring daily window or as one
 * continuous date-time range, set the unit price, and submit the result to the server. initData
 * fills the form from a ParkSpaceRentInfoBO and a repeat label passed in the launching intent. Row
 * clicks open a repeat chooser activity or time and date pickers, and the chosen strings come back
 * through getData. The field type records whether the open picker is for a start or an end, and
 * rentType records which mode is selected; getData needs both to route and check a value.
 * setRentInfo validates the selected mode, posts it, and finishes with an isSucceed extra for the
 * caller.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ParkSpaceRentInfoBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.datetimepicker.DataCallBack;
import cn.com.pelrara.util.view.datetimepicker.DatePickerFragment;
import cn.com.pelrara.util.view.datetimepicker.TimePickerFragment;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ParkSpaceSetRentActivity extends BaseActivity
        implements View.OnClickListener, DataCallBack {
    /**
     * Used as the analytics page name, so onPageStart and onPageEnd in onResume and onPause are
     * paired under the same key.
     */
    private static final String TAG = ParkSpaceSetRentActivity.class.getSimpleName();
    /**
     * Each ...To arrow is visible while its row still waits for a value, and is set GONE once the
     * matching text view has been filled.
     */
    @BindView(R.id.ivRepeateTo)ImageView ivRepeateTo;
    @BindView(R.id.sftvRepeat)TextView sftvRepeat;
    @BindView(R.id.ivPeriodStartTo)ImageView ivPeriodStartTo;
    @BindView(R.id.tvPeriodStart)TextView tvPeriodStart;
    @BindView(R.id.ivPeriodEndTo)ImageView ivPeriodEndTo;
    @BindView(R.id.tvPeriodEnd)TextView tvPeriodEnd;
    @BindView(R.id.ivContinueStartTo)ImageView ivContinueStartTo;
    @BindView(R.id.tvContinueStart)TextView tvContinueStart;
    @BindView(R.id.ivContinueEndTo)ImageView ivContinueEndTo;
    @BindView(R.id.tvContinueEnd)TextView tvContinueEnd;

    /**
     * ivPeriod and ivContinue act as a two-way selector: every place that changes rentType swaps
     * the selected and unselected drawables between them.
     */
    @BindView(R.id.ivPeriod) ImageView ivPeriod;
    @BindView(R.id.ivContinue) ImageView ivContinue;
    @BindView(R.id.tvPrice) TextView tvPrice;
    @BindView(R.id.ll_plus) LinearLayout llPlus;
    @BindView(R.id.ll_subtract) LinearLayout llSubtract;
    @BindView(R.id.btn_ok) Button btnOk;
    @BindView(R.id.tv_unit) TextView tvUnit;
    @BindView(R.id.rl_repeat) RelativeLayout rlRepeat;
    @BindView(R.id.rl_period_start) RelativeLayout rlPeriodStart;
    @BindView(R.id.rl_period_end) RelativeLayout rlPeriodEnd;
    @BindView(R.id.rl_continue_start) RelativeLayout rlContinueStart;
    @BindView(R.id.rl_continue_end) RelativeLayout rlContinueEnd;
    @BindView(R.id.rl_period) RelativeLayout rlPeriod;
    @BindView(R.id.rl_continue) RelativeLayout rlContinue;


    /**
     * Created not cancelable in initView, shown just before the submit request, and hidden in each
     * of the three network callbacks, so the user cannot interact while a request is pending.
     */
    private CustomProgressDialog pd;

    /**
     * Amount added or subtracted per tap in setPrice; it is kept as a string so that the
     * BigDecimal built from it is exactly 0.5.
     */
    private final String FEE_STEP = "0.5";

    /**
     * dhms parses the full stored timestamps; dhm and hm turn them into the shorter text shown in
     * the continuous and period rows.
     */
    private SimpleDateFormat dhms = new SimpleDateFormat(Format.DATA_FORMAT_YMDHMS_EN.toString());
    private SimpleDateFormat dhm = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
    private SimpleDateFormat hm = new SimpleDateFormat(Format.DATA_FORMAT_HM.toString());
    private ParkSpaceRentInfoBO rentInfoBO=null;
    /**
     * Request code for RentRepeatActivity, checked in onActivityResult before the repeat extras
     * are read.
     */
    private static final int RC_REPEAT = 1;
    /**
     * repeatShow is the label shown in the repeat row, and repeatStr is the code sent as
     * timePeriod; the code "0" triggers the same-day start check in setRentInfo.
     */
    private String repeatShow="";
    private String repeatStr="";
    /**
     * Period values are full timestamps with today's date prepended to the picked time, and
     * continuous values are the full picked date-time. An empty string means not chosen yet, which
     * both setRentInfo and the pickers test for.
     */
    private String starttimePeroid="";
    private String endtimePeroid="";
    private String starttimeContinue="";
    private String endtimeContinue="";
    /**
     * 0 means no mode is selected yet; setRentInfo refuses to submit in that state.
     */
    private int rentType=0;//1:时段出租 2:连续出租

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parkspace_set_rent);
        ButterKnife.bind(this);
        initView();
        // Only the period start and end are restored. They are turned back into hour-minute text
        // the same way initData does for a saved record.
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey("starttimePeroid") && savedInstanceState.getString("starttimePeroid")!=null){
                starttimePeroid = savedInstanceState.getString("starttimePeroid");
            }
            if(savedInstanceState.containsKey("endtimePeroid") && savedInstanceState.getString("endtimePeroid")!=null){
                endtimePeroid = savedInstanceState.getString("endtimePeroid");
            }
            String piratePeriodStartTime = "";
            String piratePeriodEndTime = "";
            try {
                // Empty values skip parsing. A parse failure leaves the later strings empty: if
                // the start fails to parse, the end is not reached and also stays empty, so
                // neither row is overwritten.
                piratePeriodStartTime = (starttimePeroid==null || starttimePeroid.isEmpty())?"":hm.format(dhms.parse(starttimePeroid));
                piratePeriodEndTime = (endtimePeroid==null || endtimePeroid.isEmpty())?"":hm.format(dhms.parse(endtimePeroid));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (piratePeriodStartTime!=null && !piratePeriodStartTime.isEmpty()) {
                tvPeriodStart.setText(piratePeriodStartTime);
            }
            if (piratePeriodEndTime!=null && !piratePeriodEndTime.isEmpty())  {
                tvPeriodEnd.setText(piratePeriodEndTime);
            }
            // compareTime codes follow the list in periodRentGetData. Code 3 marks an end on the
            // following day and gets the "次日" prefix, while codes 2 and 4 keep the plain end text
            // set just above.
            if (piratePeriodStartTime!=null && !piratePeriodStartTime.isEmpty() && piratePeriodEndTime!=null && !piratePeriodEndTime.isEmpty()) {
                int i = StringUtil.compareTime(piratePeriodStartTime, piratePeriodEndTime);
                if (i == 1) {
                    tvPeriodEnd.setText(piratePeriodEndTime);
                }
                if (i == 3) {
                    tvPeriodEnd.setText("次日" + piratePeriodEndTime);
                }
            }
        }

        // initData runs after the restore, so for a record of type 1 the record's own start and
        // end replace the values restored from the bundle.
        initData();

    }
    /**
     * Only non-empty period values are saved, which is why onCreate checks containsKey before
     * reading. The continuous start and end are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        if ( starttimePeroid!=null && !starttimePeroid.isEmpty()){
            state.putString("starttimePeroid", starttimePeroid);
        }
        if ( endtimePeroid!=null && !endtimePeroid.isEmpty() ) {
            state.putString("endtimePeroid", endtimePeroid);
        }
        super.onSaveInstanceState(state);
    }
    private void initView() {

        setPageTitle(getResources().getString(R.string.title_parkspace_set_rent));
        initGoBack();

        // Every clickable row and button is routed to onClick, which dispatches on the view id.
        pd = new CustomProgressDialog(this);
        pd.setCancelable(false);
        rlRepeat.setOnClickListener(this);
        rlPeriodStart.setOnClickListener(this);
        rlPeriodEnd.setOnClickListener(this);
        rlContinueStart.setOnClickListener(this);
        rlContinueEnd.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        llPlus.setOnClickListener(this);
        llSubtract.setOnClickListener(this);
        rlPeriod.setOnClickListener(this);
        rlContinue.setOnClickListener(this);

    }


    /**
     * Reads the existing record and repeat label from the intent and presets the mode, rows and
     * arrows. If the record is null, or it is rented with a type other than 1 or 2, rentType stays
     * 0 and submitting will ask for a mode.
     */
    private void initData() {
        rentInfoBO= (ParkSpaceRentInfoBO) getIntent().getSerializableExtra("rentInfo");
        repeatShow =getIntent().getStringExtra("rentRepeat");
        if(rentInfoBO!=null){
            repeatStr=rentInfoBO.getTimePeriod();
            // The fee is rounded half-up to two places; for example a fee of 3 shows as "3.00".
            // setPrice later parses this text back into a BigDecimal, and setRentInfo sends it as
            // unitFee.
            tvPrice.setText(String.format("%s", rentInfoBO.getUnitFee().setScale(2, BigDecimal.ROUND_HALF_UP)));
            tvUnit.setText("元/"+rentInfoBO.getUnit()+"分钟");
            //state为0表示未出租；type 1：时段设置 2：连续出租
            if(rentInfoBO.getState()==0){
                // For an unrented space, period mode is preselected with nothing filled, so every
                // arrow is visible and only the period rows accept clicks.
                rentType=1;
                ivPeriod.setImageResource(R.drawable.ic_selected);
                ivContinue.setImageResource(R.drawable.ic_unselected);
                ivRepeateTo.setVisibility(View.VISIBLE);
                ivPeriodStartTo.setVisibility(View.VISIBLE);
                ivPeriodEndTo.setVisibility(View.VISIBLE);
                ivContinueStartTo.setVisibility(View.VISIBLE);
                ivContinueEndTo.setVisibility(View.VISIBLE);
                rlRepeat.setEnabled(true);
                rlPeriodStart.setEnabled(true);
                rlPeriodEnd.setEnabled(true);
                rlContinueStart.setEnabled(false);
                rlContinueEnd.setEnabled(false);

            }else if(rentInfoBO.getType()==1){
                // For a period record the period rows are filled, so their arrows are hidden, but
                // the rows stay enabled so the values can still be edited.
                rentType=1;
                ivPeriod.setImageResource(R.drawable.ic_selected);
                ivContinue.setImageResource(R.drawable.ic_unselected);
                ivRepeateTo.setVisibility(View.GONE);
                ivPeriodStartTo.setVisibility(View.GONE);
                ivPeriodEndTo.setVisibility(View.GONE);
                ivContinueStartTo.setVisibility(View.VISIBLE);
                ivContinueEndTo.setVisibility(View.VISIBLE);
                rlRepeat.setEnabled(true);
                rlPeriodStart.setEnabled(true);
                rlPeriodEnd.setEnabled(true);
                rlContinueStart.setEnabled(false);
                rlContinueEnd.setEnabled(false);

                // For the custom label, the row shows the text getCustomRepeat builds from the
                // repeat code instead of the label itself.
                if(repeatShow.equals("自定义")) {
                    String customRepeatStr = StringUtil.getCustomRepeat(repeatStr);
                    sftvRepeat.setText(customRepeatStr);
                }else {
                    sftvRepeat.setText(repeatShow);
                }
                // The raw stored timestamps are kept for submission; only the displayed copies are
                // reformatted.
                starttimePeroid =rentInfoBO.getStartTime();
                endtimePeroid=rentInfoBO.getEndTime();
                String piratePeriodStartTime="";
                String piratePeriodEndTime="";
                try {
                    piratePeriodStartTime = hm.format(dhms.parse(rentInfoBO.getStartTime()));
                    piratePeriodEndTime = hm.format(dhms.parse(rentInfoBO.getEndTime()));
                }catch (Exception e){e.printStackTrace();}
                tvPeriodStart.setText(piratePeriodStartTime);
                // Same code mapping as in the restore path: code 1 shows the plain end time and
                // code 3 shows it prefixed with "次日".
                int i=StringUtil.compareTime(piratePeriodStartTime,piratePeriodEndTime);
                if(i==1){
                    tvPeriodEnd.setText(piratePeriodEndTime);
                }
                if(i==3){
                    tvPeriodEnd.setText("次日"+piratePeriodEndTime);
                }

            }else if(rentInfoBO.getType()==2){
                // For a continuous record the continuous rows are filled and editable, while the
                // repeat and period rows are disabled.
                rentType=2;
                ivPeriod.setImageResource(R.drawable.ic_unselected);
                ivContinue.setImageResource(R.drawable.ic_selected);
                ivRepeateTo.setVisibility(View.VISIBLE);
                ivPeriodStartTo.setVisibility(View.VISIBLE);
                ivPeriodEndTo.setVisibility(View.VISIBLE);
                ivContinueStartTo.setVisibility(View.GONE);
                ivContinueEndTo.setVisibility(View.GONE);
                rlRepeat.setEnabled(false);
                rlPeriodStart.setEnabled(false);
                rlPeriodEnd.setEnabled(false);
                rlContinueStart.setEnabled(true);
                rlContinueEnd.setEnabled(true);
                starttimeContinue=rentInfoBO.getStartTime();
                endtimeContinue=rentInfoBO.getEndTime();
                String pirateContinueStartTime="";
                String pirateContinueEndTime="";
                try {
                    // dhm keeps the date and drops the seconds for display; the stored values keep
                    // the full format.
                    pirateContinueStartTime =dhm.format(dhms.parse(rentInfoBO.getStartTime()));
                    pirateContinueEndTime = dhm.format(dhms.parse(rentInfoBO.getEndTime()));
                }catch (Exception e){e.printStackTrace();}
                tvContinueStart.setText(pirateContinueStartTime);
                tvContinueEnd.setText(pirateContinueEndTime);
            }
        }
    }

    /**
     * Validates only the fields of the selected mode, stopping at the first missing value with a
     * toast, then posts the form. On success it returns to the caller.
     */
    private void setRentInfo(){
        if(rentType==0){
            showToast("请选择出租方式");
            return;
        }else if(rentType==1){
            if(repeatStr.equals("")){
                showToast("请选择重复方式");
                return;
            }
            if(starttimePeroid.equals("")){
                showToast("请选择开始时间");
                return;
            }
            if(endtimePeroid.equals("")){
                showToast("请选择结束时间");
                return;
            }
            //0表示当天
            if(repeatStr.equals("0")&&!StringUtil.isAfterNow(StringUtil.formatDate(new Date(), "yyyy-MM-dd") + starttimePeroid.substring(10))){
                showToast("您选择的重复为当天，开始时间需晚于当前时间。");
                return;
            }
        }else if(rentType==2){
            if(starttimeContinue.equals("")){
                showToast("请选择开始时间");
                return;
            }
            if(endtimeContinue.equals("")){
                showToast("请选择结束时间");
                return;
            }
        }

        // The IDs are converted to text by string concatenation. unitFee is taken from the
        // displayed price, so it reflects every setPrice tap.
        Map<String, String> map = new HashMap<>();
        map.put("parkingSpaceID", rentInfoBO.getParkingSpaceID()+"");
        map.put("parkID", rentInfoBO.getParkID()+"");
        map.put("unitFee", tvPrice.getText().toString());
        if(rentType==1){
            //1：时段设置 2：连续出租
            map.put("type", "1");
            map.put("startTime", starttimePeroid);// 格式 ： yyyy-MM-dd HH:mm:ss
            map.put("endTime", endtimePeroid);// 格式 ： yyyy-MM-dd HH:mm:ss
            // The repeat code is sent only in period mode; continuous mode sends an empty
            // timePeriod.
            map.put("timePeriod", repeatStr);
        }else if(rentType==2){
            map.put("type", "2");
            map.put("startTime", starttimeContinue);// 格式 ： yyyy-MM-dd HH:mm:ss
            map.put("endTime", endtimeContinue);// 格式 ： yyyy-MM-dd HH:mm:ss
            map.put("timePeriod", "");
        }
        // The dialog stays up until one of the listeners below hides it.
        pd.show(getResources().getString(R.string.pd_sumbit));
        NetUtil.request(this, NetUrl.setRentInfoURL(), map,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo response) {
                        pd.hide();
                        // A null response or an unsuccessful one shows a failure toast and keeps
                        // the activity open so the user can retry.
                        if (response != null && response.isSuccess()) {
                            // The caller receives RESULT_OK together with isSucceed true and can
                            // then refresh its rent data.
                            Intent intent = new Intent();
                            intent.putExtra("isSucceed", true);
                            setResult(RESULT_OK, intent);
                            showToast("设置成功");
                            finish();

                        } else {
                            showToast("设置出租信息失败!");
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String volleyError) {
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
    /**
     * Back also returns RESULT_OK, so the caller must read isSucceed, which is false here, to tell
     * a cancel from a save.
     */
    public void goBack(View v) {
        Intent intent = new Intent();
        intent.putExtra("isSucceed", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Dismisses the progress dialog so it does not outlive the activity window.
     */
    protected void onDestroy() {
        if (pd != null)
            pd.dismiss();
        super.onDestroy();
    }


    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Paired with onResume so the analytics can measure the time spent on this page.
        MobclickAgent.onPause(this);//统计时长
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);//统计时长
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                setRentInfo();
                break;
            case R.id.ll_plus:
                // setPrice treats 2 as an increase and 1 as a decrease.
                setPrice(2);
                break;
            case R.id.ll_subtract:
                setPrice(1);
                break;
            case R.id.rl_repeat://选择重复
                // The current code and label are passed so the chooser can show the existing
                // selection; the result is handled in onActivityResult.
                Intent intentRepeat=new Intent(this,RentRepeatActivity.class);
                intentRepeat.putExtra("rentRepeatStr",repeatStr);
                intentRepeat.putExtra("rentRepeat",repeatShow);
                startActivityForResult(intentRepeat,RC_REPEAT);
                break;
            case R.id.rl_period_start:
                // 1 and 2 tell selectTime and selectDateTime whether the start or the end is being
                // picked.
                selectTime(1);
                break;
            case R.id.rl_period_end:
                selectTime(2);
                break;
            case R.id.rl_continue_start:
                selectDateTime(1);
                break;
            case R.id.rl_continue_end:
                selectDateTime(2);
                break;
            case R.id.rl_period:
                // Switching mode only toggles the selector and which rows are enabled. Values
                // entered for the other mode are kept, but setRentInfo sends only the selected
                // mode's values.
                rentType=1;
                ivPeriod.setImageResource(R.drawable.ic_selected);
                ivContinue.setImageResource(R.drawable.ic_unselected);
                rlRepeat.setEnabled(true);
                rlPeriodStart.setEnabled(true);
                rlPeriodEnd.setEnabled(true);
                rlContinueStart.setEnabled(false);
                rlContinueEnd.setEnabled(false);
                break;
            case R.id.rl_continue:
                rentType=2;
                ivPeriod.setImageResource(R.drawable.ic_unselected);
                ivContinue.setImageResource(R.drawable.ic_selected);
                rlRepeat.setEnabled(false);
                rlPeriodStart.setEnabled(false);
                rlPeriodEnd.setEnabled(false);
                rlContinueStart.setEnabled(true);
                rlContinueEnd.setEnabled(true);
                break;
            default:
                break;
        }

    }

    /**
     * Stores the code and label returned by RentRepeatActivity and updates the repeat row. Other
     * request codes and canceled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_REPEAT && resultCode == Activity.RESULT_OK) {
            repeatStr = data.getExtras().getString("repeat");
            repeatShow = data.getExtras().getString("repeatShow");
            // If either returned value is null or empty, the row is cleared and its arrow shown
            // again, so setRentInfo will ask for a repeat choice.
            if(repeatStr==null||repeatStr.equals("")||repeatShow==null||repeatShow.equals("")) {
                ivRepeateTo.setVisibility(View.VISIBLE);
                sftvRepeat.setText("");
            }else {
                ivRepeateTo.setVisibility(View.GONE);
                if(repeatShow.equals("自定义")) {
                    String customRepeatStr = StringUtil.getCustomRepeat(repeatStr);
                    sftvRepeat.setText(customRepeatStr);
                }else {
                    sftvRepeat.setText(repeatShow);
                }

            }
        }
    }

    /**
     * Parses the displayed price and steps it by FEE_STEP. Each result is shown with two decimals,
     * so the text always parses back on the next tap.
     */
    private void setPrice(int type ) {
        String initValue =tvPrice.getText().toString();
        BigDecimal value =new BigDecimal(initValue) ;
        if (type == 1 ) {
           // compareTo returning 1 means the result would be strictly above zero. So 1.00 steps
           // down to 0.50, but a decrease from 0.50 would reach 0.00 and is refused with a toast.
           if( value.subtract(new BigDecimal( FEE_STEP )).compareTo(new BigDecimal(BigInteger.ZERO))==1){
               tvPrice.setText(String.format("%s", (value.subtract(new BigDecimal(FEE_STEP))).setScale(2, BigDecimal.ROUND_HALF_UP)));
           }else{
               showToast("单价需大于0");
           }
        } else if (type == 2 ) {
            // Increases have no upper bound; for example 2.00 becomes 2.50.
            tvPrice.setText(String.format("%s", (value.add(new BigDecimal(FEE_STEP))).setScale(2, BigDecimal.ROUND_HALF_UP)));
        }
    }
    /**
     * Set by selectTime and selectDateTime before a picker is shown, and read by the getData
     * handlers to decide whether the returned value is a start or an end.
     */
    private int type=0;
    /**
     * Opens the hour-minute picker for a period start or end, preset to the existing value or else
     * to the current time.
     */
    private void selectTime(int type){
        // An end can only be picked after a start is displayed, because the end is validated
        // against the start text.
        if(type==2&&tvPeriodStart.getText().toString().equals("") ){
            showToast("请先设置开始时间");
            return;
        }
        Calendar mcCalendar = java.util.Calendar.getInstance();
        int hour = mcCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mcCalendar.get(Calendar.MINUTE) ;
        this.type=type;
        if(this.type==1){
            //开始时间
            if(!starttimePeroid.equals("")){
                // The stored values follow the yyyy-MM-dd HH:mm:ss layout, so the hour sits at
                // positions 11 to 13 and the minute at 14 to 16. For a time part of 08:05:00, the
                // hour starts with '0', so only position 12 is parsed, giving 8; the minute gives
                // 5 the same way.
                hour= starttimePeroid.substring(11,12).equals("0")?(Integer.valueOf(starttimePeroid.substring(12,13))):(Integer.valueOf(starttimePeroid.substring(11,13)));
                minute=starttimePeroid.substring(14,15).equals("0")?(Integer.valueOf(starttimePeroid.substring(15,16))):(Integer.valueOf(starttimePeroid.substring(14,16)));
            }
        }else if(this.type==2){
            //结束时间
            if(!endtimePeroid.equals("")){
                hour=endtimePeroid.substring(11,12).equals("0")?(Integer.valueOf(endtimePeroid.substring(12,13))):(Integer.valueOf(endtimePeroid.substring(11,13)));
                minute=endtimePeroid.substring(14,15).equals("0")?(Integer.valueOf(endtimePeroid.substring(15,16))):(Integer.valueOf(endtimePeroid.substring(14,16)));
            }

        }
        TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(hour, minute);
        timePickerFragment.show(getFragmentManager(), "time_picker");
    }
    /**
     * Opens the date-time picker for a continuous start or end, preset to the existing value or
     * else to one minute from now.
     */
    private void selectDateTime(int type){
        if(type==2&&tvContinueStart.getText().toString().equals("") ){
            showToast("请先设置开始时间");
            return;
        }
        Calendar mcCalendar = java.util.Calendar.getInstance();
        // Adding one minute makes the default start fall after the current time, which
        // continueRentGetData requires.
        mcCalendar.add(Calendar.MINUTE, 1);
        int year = mcCalendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added here to match the one-based months read
        // from stored strings. The picker is then given month-1.
        int month = mcCalendar.get(Calendar.MONTH) + 1;
        int day = mcCalendar.get(Calendar.DATE);
        int hour = mcCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mcCalendar.get(Calendar.MINUTE);
        this.type=type;
        if(this.type==1){
            //开始时间
            if(!starttimeContinue.equals("")){
                // Year, month, day, hour and minute are cut from fixed positions of the yyyy-MM-dd
                // HH:mm:ss layout; for month and day, a leading zero is skipped in the same way as
                // for the hour.
                year=Integer.valueOf(starttimeContinue.substring(0,4));
                month=  starttimeContinue.substring(5,6).equals("0")?(Integer.valueOf(starttimeContinue.substring(6,7))):(Integer.valueOf(starttimeContinue.substring(5, 7)));
                day= starttimeContinue.substring(8,9).equals("0")?(Integer.valueOf(starttimeContinue.substring(9,10))):(Integer.valueOf(starttimeContinue.substring(8,10)));
                hour= starttimeContinue.substring(11,12).equals("0")?(Integer.valueOf(starttimeContinue.substring(12,13))):(Integer.valueOf(starttimeContinue.substring(11,13)));
                minute=starttimeContinue.substring(14,15).equals("0")?(Integer.valueOf(starttimeContinue.substring(15,16))):(Integer.valueOf(starttimeContinue.substring(14,16)));
            }
        }else if(this.type==2){
            //结束时间
            if(!endtimeContinue.equals("")){
                year=Integer.valueOf(endtimeContinue.substring(0,4));
                month= endtimeContinue.substring(5,6).equals("0")?(Integer.valueOf(endtimeContinue.substring(6,7))):(Integer.valueOf(endtimeContinue.substring(5,7)));
                day=endtimeContinue.substring(8,9).equals("0")?(Integer.valueOf(endtimeContinue.substring(9,10))):(Integer.valueOf(endtimeContinue.substring(8,10)));
                hour=endtimeContinue.substring(11,12).equals("0")?(Integer.valueOf(endtimeContinue.substring(12,13))):(Integer.valueOf(endtimeContinue.substring(11,13)));
                minute=endtimeContinue.substring(14,15).equals("0")?(Integer.valueOf(endtimeContinue.substring(15,16))):(Integer.valueOf(endtimeContinue.substring(14,16)));
            }

        }
        DatePickerFragment datePickerDialog = DatePickerFragment.newInstance(year, month-1, day, hour, minute);
        datePickerDialog.show(getFragmentManager(), "date_picker");

    }

    /**
     * Callback from the picker fragments. It routes by the selected mode; while rentType is 0 the
     * picked value is dropped.
     */
    public void getData(String time) {
        if(rentType==2){
            continueRentGetData(time);
        }else if(rentType==1){
            periodRentGetData(time);
        }
    }
    /**
     * Handles a picked time of day for period mode, using this.type to tell a start from an end
     * and compareTime to accept or reject the pair.
     */
    private void periodRentGetData(String mode){
        if(this.type==1){
            //开始时间选择器
            if(!endtimePeroid.equals("")) {
                try {
                    // The picked string is appended to today's date and parsed with dhms, so it
                    // must supply the time part that pattern expects. It is then reduced to
                    // hour-minute for comparison with the stored end.
                    String pirateStartTime = hm.format(dhms.parse(StringUtil.formatDate(new Date(), "yyyy-MM-dd") + " " + mode));
                    String pirateEndTime =  hm.format(dhms.parse(endtimePeroid));
                    int i = StringUtil.compareTime(pirateStartTime, pirateEndTime);
                    //1：结束时间在当天（可操作）
                    //2：开始时间与结束时间相隔不足1小时（不可操作）
                    //3：结束时间在次日（可操作）
                    //4：时长等于24小时（不可操作）
                    if (i == 1) {
                        // The last three characters of the picked string are dropped for display.
                        tvPeriodStart.setText(StringUtil.substring(mode, 0, (mode.length() - 3)));
                        starttimePeroid = StringUtil.formatDate(new Date(), "yyyy-MM-dd") + " " + mode;
                        ivPeriodStartTo.setVisibility(View.GONE);
                        tvPeriodEnd.setText(pirateEndTime);
                        ivPeriodEndTo.setVisibility(View.GONE);
                    }
                    if (i == 2) {
                        showToast("开始时间与结束时间需至少相隔1个小时");
                    }
                    if (i == 3) {
                        tvPeriodStart.setText(StringUtil.substring(mode, 0, (mode.length() - 3)));
                        starttimePeroid = StringUtil.formatDate(new Date(), "yyyy-MM-dd") + " " + mode;
                        ivPeriodStartTo.setVisibility(View.GONE);
                        tvPeriodEnd.setText("次日" + pirateEndTime);
                        ivPeriodEndTo.setVisibility(View.GONE);
                    }
                    if (i == 4) {
                        showToast("时段出租时间长度等于24小时，请按连续出租方式设置。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // With no end chosen yet there is nothing to compare, so the start is accepted as
                // picked.
                tvPeriodStart.setText(StringUtil.substring(mode, 0, (mode.length() - 3)));
                starttimePeroid = StringUtil.formatDate(new Date(), "yyyy-MM-dd") + " " + mode;
                ivPeriodStartTo.setVisibility(View.GONE);
            }

        }else if(this.type==2){
            // The end is compared with the displayed start text, not with starttimePeroid, so it
            // relies on that text being the plain hour-minute form set by this method or by
            // initData.
            int i= StringUtil.compareTime(tvPeriodStart.getText().toString(),mode);
            //1：结束时间在当天（可操作）
            //2：开始时间与结束时间相隔不足1小时（不可操作）
            //3：结束时间在次日（可操作）
            //4：时长等于24小时（不可操作）
            if(i==1) {
                tvPeriodEnd.setText(StringUtil.substring(mode, 0, (mode.length() - 3)));
                // The end is stored with today's date even when it falls on the next day; that
                // case is conveyed only by the "次日" prefix on the display.
                endtimePeroid = StringUtil.formatDate(new Date(), "yyyy-MM-dd") + " " + mode;
                ivPeriodEndTo.setVisibility(View.GONE);
            }
            if(i==2){
                showToast("开始时间与结束时间需至少相隔1个小时");
            }
            if(i==3){
                tvPeriodEnd.setText("次日"+(StringUtil.substring(mode, 0, (mode.length() - 3))));
                endtimePeroid =StringUtil.formatDate(new Date(), "yyyy-MM-dd") + " "+ mode;
                ivPeriodEndTo.setVisibility(View.GONE);
            }
            if(i==4){
                showToast("时段出租时间长度等于24小时，请按连续出租方式设置。");
            }

        }
    }
    /**
     * The parameter carries whichever value was just picked, a start or an end depending on
     * this.type, in the yyyy-MM-dd HH:mm:ss layout.
     */
    private void continueRentGetData(String starttime){
        if(this.type==1){
            // A start that is not after now is replaced by the current time plus one second, shown
            // without seconds and stored with them, and a toast explains the change.
            if (!StringUtil.isAfterNow(starttime)) {
                long  time = System.currentTimeMillis() + 1000;
                Date newDate = new Date(time);
                tvContinueStart.setText(StringUtil.formatDate(newDate, "yyyy-MM-dd HH:mm"));
                ivContinueStartTo.setVisibility(View.GONE);
                showToast("开始时间需在当前时间之后");
                starttimeContinue=StringUtil.formatDate(newDate,"yyyy-MM-dd HH:mm:ss");
            }else{
                if (!endtimeContinue.equals("")){
                    // With an end already set, a new start is kept only if it is before the end
                    // and getHourDiff gives at least one hour; otherwise a toast is shown and the
                    // previous start is left unchanged.
                    if (!StringUtil.isAfter(starttime,endtimeContinue)) {    // endTime < startTime
                        showToast("开始时间须在结束时间之前");
                    } else {
                        // endTime - startTime < 1 hour
                        if (StringUtil.getHourDiff(starttime,endtimeContinue)<1) {
                            showToast("开始时间与结束时间需至少相隔1个小时");
                        } else {
                            tvContinueStart.setText(StringUtil.substring(starttime,0,(starttime.length()-3)));
                            ivContinueStartTo.setVisibility(View.GONE);
                            starttimeContinue=starttime;
                        }
                    }
                }else{
                    // With no end yet, any future start is accepted.
                    tvContinueStart.setText(StringUtil.substring(starttime,0,(starttime.length()-3)));
                    ivContinueStartTo.setVisibility(View.GONE);
                    starttimeContinue=starttime;
                }
            }

        }else if(this.type==2){
            // A new end is checked against the stored start; a rejected end leaves the previous
            // end in place.
            if (!StringUtil.isAfter(starttimeContinue,starttime)) {    // endTime < startTime
                showToast("结束时间须在开始时间之后");
            } else {
                long hourDiff = StringUtil.getHourDiff(starttimeContinue,starttime);
                // Ends less than one hour after the start, by getHourDiff, are rejected with the
                // same toast used for starts.
                if (hourDiff < 1) {
                    showToast("开始时间与结束时间需至少相隔1个小时");
                } else {
                    tvContinueEnd.setText(StringUtil.substring(starttime,0,(starttime.length()-3)));
                    endtimeContinue=starttime;
                    ivContinueEndTo.setVisibility(View.GONE);
                }
            }
        }
    }

}
