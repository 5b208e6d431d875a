/*
 * Runs the home screen's top section: a destination search box, a weather readout, and four
 * feature entries for scan, pay, my cars and messages. initView must run before the other methods,
 * since it stores the hosting view and activity and binds every widget they touch. Typed text is
 * mirrored into searchPark, which the keyboard's search action sends to MapActivity. Weather
 * arrives through doWithData, which parses it with WeatherAssistant and hands the result to
 * initWeatherInfo. Entry taps open the feature for logged-in users, or LoginActivity with a
 * loginForFunc code otherwise. After the first layout, the section reports its height to the
 * HomeNearPartview through communicate.
 */
package cn.com.pelrara.mobilepark.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.BasePresent;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.home.weather.WeatherAssistant;
import cn.com.pelrara.mobilepark.home.weather.WeatherBO;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.mobilepark.msg.MsgActivity;
import cn.com.pelrara.mobilepark.mycar.MyCarListActivity;
import cn.com.pelrara.mobilepark.order.PayForOtherActivity;
import cn.com.pelrara.mobilepark.qrcode.CaptureActivity;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeTopPresent implements BasePresent {

    /**
     * Activities are launched through the fragment so that the scan result comes back to
     * HomeFragment under SCAN_CODE.
     */
    private HomeFragment hf;


    ImageView iv_weather;
    TextView tv_weather;
    EditText et_destination;


    ImageView iv_clear_destination;

    TextView tv_city;





    //下面4个控件是功能入口
    LinearLayout ll_scan;
    LinearLayout ll_pay;
    LinearLayout ll_mycars;
    LinearLayout ll_msg;
    /**
     * Used for three things: the isActive gate before weather updates, the fallback for unhandled
     * clicks, and the one-time height report.
     */
    private HomeNearPartview baseView;
    /**
     * Kept in step with the search box by the text watcher. It stays null until the first text
     * change, so a search fired before any typing sends a null extra.
     */
    private String searchPark;
    private Activity mActivity;
    private View view;

    public HomeTopPresent(HomeNearPartview baseView, HomeFragment hf){
        this.baseView=baseView;
        this.hf=hf;
    }

    @Override
    public void initView(final View view, final Activity context,int flag) {
        this.view=view;
        this.mActivity=context;
        iv_weather = (ImageView)view.findViewById(R.id.iv_weather);
        tv_weather = (TextView)view.findViewById(R.id.tv_weather);
        et_destination = (EditText)view.findViewById(R.id.et_destination);

        iv_clear_destination = (ImageView)view.findViewById(R.id.iv_clear_destination);
        tv_city = (TextView)view.findViewById(R.id.tv_city);

        ll_scan = (LinearLayout)view.findViewById(R.id.ll_scan);
        ll_pay = (LinearLayout)view.findViewById(R.id.ll_pay);
        ll_mycars = (LinearLayout)view.findViewById(R.id.ll_mycars);
        ll_msg = (LinearLayout)view.findViewById(R.id.ll_msg);


        // All clickable widgets share one listener that dispatches on view id.
        iv_clear_destination.setOnClickListener(onClickListener);
        ll_scan.setOnClickListener(onClickListener);
        ll_pay.setOnClickListener(onClickListener);
        ll_mycars.setOnClickListener(onClickListener);
        ll_msg.setOnClickListener(onClickListener);

        //监听输入框输入
        et_destination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible exactly while the box holds text; emptying the box
                // resets searchPark to an empty string and hides the icon.
                if (s != null && s.length() > 0) {
                    searchPark = s.toString();
                    iv_clear_destination.setVisibility(View.VISIBLE);
                } else {
                    searchPark = "";
                    iv_clear_destination.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_destination.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action opens the map; any other editor action falls through
                // without effect.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent mapIntent = new Intent(context, MapActivity.class);
                    mapIntent.putExtra("searchPark", searchPark);
                    mapIntent.putExtra("showType", 0);
                    context.startActivity(mapIntent);

                    // Clearing after launch leaves an empty box on return. setText also triggers
                    // the watcher, which repeats the reset.
                    searchPark="";
                    iv_clear_destination.setVisibility(View.GONE);
                    et_destination.setText(searchPark);
                }
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs.
                return false;
            }
        });

        // Registered here because the section's height is only known after layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener1());


    }

    /**
     * 天气信息初始化并显示
     *
     * @param info
     */
    public void doWithData(ResultInfo info) {
        // Every failure path shows the weather_unknown icon and the fixed placeholder text: a null
        // result, an unsuccessful one, missing data, or a missing weatherResult key. The city
        // label is updated only when data is present.
        if (info != null) {
            if (info.isSuccess()) {
                if (info.getData() != null) {
                    // Concatenating with an empty string turns a null city into the text "null"
                    // rather than throwing.
                    tv_city.setText(UserConfig.getCurrentCity()+"");
                    if (info.getData().containsKey("weatherResult")) {
                        String weatherJson = (String) info.getData().get("weatherResult");
                        WeatherAssistant assistant = new WeatherAssistant();
                        // The parsed weather is also kept in the curWeather field.
                        curWeather = assistant.getWeather(weatherJson);
                        initWeatherInfo(curWeather);
                    } else {
                        iv_weather.setImageResource(R.drawable.weather_unknown);
                        tv_weather.setText("未知");
                    }
                } else {
                    iv_weather.setImageResource(R.drawable.weather_unknown);
                    tv_weather.setText("未知");
                }
            } else {
                iv_weather.setImageResource(R.drawable.weather_unknown);
                tv_weather.setText("未知");
            }
        } else {
            iv_weather.setImageResource(R.drawable.weather_unknown);
            tv_weather.setText("未知");
        }
    }

    /**
     * 初始化天气信息
     * @param curWeather
     */
    public void initWeatherInfo(final WeatherBO curWeather) {
        // A null parse result leaves the previous weather display unchanged.
        if(curWeather==null){
            return;
        }
        // Skips widget updates while the near-part view reports itself inactive.
        if (!baseView.isActive()) {
            return;
        }

        // Temperature and condition are joined by one space, which the span offsets below depend
        // on.
        String weatherInfo = curWeather.getCurTemp() + " " + curWeather.getTianQiInfo();
        SpannableString spanStr = new SpannableString(weatherInfo);

        //温度
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(mActivity, R.style.tv_weather_temperature);
        // Example: if getCurTemp returns "12" and the condition text is three characters,
        // weatherInfo has 6 characters. The temperature style covers [0,2), the space sits at
        // index 2, and the climate style covers [3,6).
        spanStr.setSpan(textAppearanceSpan, 0, curWeather.getCurTemp().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //天气状况
        TextAppearanceSpan textAppearanceSpan2 = new TextAppearanceSpan(mActivity, R.style.tv_weather_climate);
        spanStr.setSpan(textAppearanceSpan2, curWeather.getCurTemp().length() + 1, weatherInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_weather.setText(spanStr, TextView.BufferType.SPANNABLE);
        String tianqiInfo = curWeather.getTianQiInfo();
        // The first matching branch wins, so combined keyword checks come before single ones. Text
        // that matches both the cloudy and sunny keywords gets weather_cloudy_sun, not
        // weather_cloudy. Likewise, the sun-and-rain check precedes the plain rain check.
        if (tianqiInfo.contains("多云") && tianqiInfo.contains("晴")) {
            iv_weather.setImageResource(R.drawable.weather_cloudy_sun);
        } else if (tianqiInfo.contains("阴")) {
            iv_weather.setImageResource(R.drawable.weather_cloudy);
        } else if (tianqiInfo.contains("晴") && tianqiInfo.contains("雨")) {
            iv_weather.setImageResource(R.drawable.weather_sun_rain);
        } else if (tianqiInfo.contains("多云")) {
            iv_weather.setImageResource(R.drawable.weather_cloudy);
        } else if (tianqiInfo.contains("冰雹")) {
            iv_weather.setImageResource(R.drawable.weather_hail);
        } else if (tianqiInfo.contains("雪")) {
            iv_weather.setImageResource(R.drawable.weather_snow);
        } else if (tianqiInfo.contains("雷")) {
            iv_weather.setImageResource(R.drawable.weather_thouder);
        } else if (tianqiInfo.contains("雨")) {
            iv_weather.setImageResource(R.drawable.weather_rain);
        } else if (tianqiInfo.contains("晴")) {
            iv_weather.setImageResource(R.drawable.weather_sun);
        } else {
            iv_weather.setImageResource(R.drawable.weather_unknown);
        }
        // The init flag is set only when weather was actually displayed, not on the early returns
        // or in doWithData's unknown branches.
        SysConfig.setHomeWeatherInit(true);


    }
    /**
     * Holds the most recently parsed weather from doWithData.
     */
    private WeatherBO curWeather;


    /**
     * 监听事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_clear_destination:
                    // Setting empty text also fires the watcher, which hides the clear icon.
                    searchPark="";
                    et_destination.setText(searchPark);
                    break;
                case R.id.ll_scan://扫一扫
                    // Each entry needs a logged-in user; otherwise LoginActivity opens with a
                    // loginForFunc value specific to that entry.
                    if (UserConfig.isLogin()) {
                        //动态权限检查相机权限
                        String[] perms = {Manifest.permission.CAMERA};
                        if (EasyPermissions.hasPermissions(mActivity, perms)) {
                            Intent scanIntent = new Intent(mActivity, CaptureActivity.class);
                            // Started through the fragment with SCAN_CODE so HomeFragment receives
                            // the scan result.
                            hf.startActivityForResult(scanIntent, HomeFragment.SCAN_CODE);
                        } else {
                            //第二个参数是被拒绝后再次申请该权限的解释
                            //第三个参数是请求码
                            //第四个参数是要申请的权限
                            EasyPermissions.requestPermissions(mActivity, "扫一扫功能需要相机权限，请授予权限", 1000, perms);
                        }
                    } else {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.putExtra("loginForFunc", 11);
                        hf.startActivity(intent);
                    }
                    break;
                case R.id.ll_pay://缴费
                    if (UserConfig.isLogin()) {
                        Intent intent = new Intent(mActivity, PayForOtherActivity.class);
                        //代缴费类型
                        intent.putExtra("showType", 1);
                        hf.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.putExtra("loginForFunc", 9);
                        hf.startActivity(intent);
                    }
                    break;
                case R.id.ll_mycars://我的车辆
                    if (UserConfig.isLogin()) {
                        Intent intent = new Intent(mActivity, MyCarListActivity.class);
                        hf.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.putExtra("loginForFunc", 5);
                        hf.startActivity(intent);
                    }
                    break;
                case R.id.ll_msg://我的消息
                    if (UserConfig.isLogin()) {
                        Intent intent = new Intent(mActivity, MsgActivity.class);
                        hf.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.putExtra("loginForFunc", 10);
                        hf.startActivity(intent);
                    }
                    break;
                default:
                    // Ids not handled here are passed on to the near-part view.
                    baseView.onBaseClick(v);
                    break;
            }
        }
    };



    /**
     * Fires once: it unregisters itself on the first global layout, then sends the part type 1 and
     * the measured view height to the near-part view.
     */
    private class OnGlobalLayoutListener1 implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {

            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            Intent intent=new Intent();
            intent.putExtra("KEY_PART_TYPE",1);
            intent.putExtra("KEY_PART_HEIGHT",view.getHeight());
            baseView.communicate(intent);
        }
    }


}
