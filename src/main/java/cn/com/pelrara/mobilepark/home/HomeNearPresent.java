/*
 * Drives the nearby-parking card on the home page. initView fills the park count and address from
 * values cached in UserConfig, and queryNearParkInfo refreshes both from the server. The request
 * sends the user ID, coordinates and city, passes the response to the partview, and caches a new
 * park count in UserConfig for the next initView. Its callbacks increment the static
 * HomeFragment.requestNum shared with other home requests. The refresh indicator hides when that
 * count reaches the number expected for the login state.
 */
package cn.com.pelrara.mobilepark.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.BasePresent;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class HomeNearPresent implements BasePresent {
    private HomeNearPartview baseView;
    private View view;
    private Activity context;
    TextView tv_near_parks;
    TextView tv_location;
    private HomeFragment hf;


    /**
     * The fragment is kept so a tap on the card can start MapActivity from it.
     */
    public HomeNearPresent(HomeNearPartview mainPartview, HomeFragment fg){
        baseView=mainPartview;
        hf = fg;
    }

    @Override
    public void initView(View viewPage, Activity context,int pos) {
        view = viewPage;
        this.context = context;
        tv_near_parks = (TextView) viewPage.findViewById(R.id.tv_near_parks);
        tv_location = (TextView) viewPage.findViewById(R.id.tv_location);
        viewPage.setOnClickListener(onClickListener);
        int nearPark = UserConfig.getLastSearchPark();
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.rgb(26, 153, 227));
        SpannableStringBuilder builder = new SpannableStringBuilder("附近1000米内有" + nearPark + "个停车场");
        // The prefix before the count is 9 characters, so for a count of 12 the blue span covers
        // indices 9 to 11, exactly the digits.
        builder.setSpan(blueSpan, 9, (nearPark + "").length() + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_near_parks.setText(builder);
        if(!(UserConfig.getCurrentAddress() == null)&&!UserConfig.getCurrentAddress().isEmpty()){
            // substring(2) drops the two-character prefix tested by startsWith and shows the rest
            // of the address.
            if(UserConfig.getCurrentAddress().startsWith("中国"))
                tv_location.setText(UserConfig.getCurrentAddress().substring(2));
            else
                tv_location.setText(UserConfig.getCurrentAddress());
        }
        else {
            // This placeholder is shown only while no address is cached; queryNearParkInfo uses a
            // different text for the same case.
            tv_location.setText("定位中");
        }
    }

    public void queryNearParkInfo() {
        if (!(UserConfig.getCurrentAddress() == null) && !UserConfig.getCurrentAddress().isEmpty()) {
            if (UserConfig.getCurrentAddress().startsWith("中国"))
                tv_location.setText(UserConfig.getCurrentAddress().substring(2));
            else
                tv_location.setText(UserConfig.getCurrentAddress());
        } else {
            tv_location.setText("暂无网络地址获取失败");
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", Integer.toString(UserConfig.getUserID()));
        param.put("coordX", "" + UserConfig.getLongtitude());//经度
        param.put("coordY", "" + UserConfig.getLatitude());//纬度
        param.put("cityName", "" + UserConfig.getCurrentCity());

        NetUtil.request(context, NetUrl.getLocationInfoUrl(), param,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo response) {

                        // An inactive partview returns before any view update and also before
                        // requestNum is incremented.
                        if (!baseView.isActive()) return;

                        // Type 4 carries the raw response, so the partview also receives failed or
                        // null responses.
                        Intent intent = new Intent();
                        intent.putExtra("type", 4);
                        intent.putExtra("result",response);
                        baseView.communicate(intent);

                        if (response != null && response.isSuccess()) {
                            if(response.getData() != null && response.getData().containsKey("parkCount")){
                                // The count is read through toString and parseInt, shown with the
                                // same blue span, and cached for the next initView.
                                int nearPark = Integer.parseInt(response.getData().get("parkCount").toString());
                                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.rgb(26, 153, 227));
                                SpannableStringBuilder builder = new SpannableStringBuilder("附近1000米内有" + nearPark + "个停车场");
                                builder.setSpan(blueSpan, 9, (nearPark + "").length() + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_near_parks.setText(builder);
                                UserConfig.setLastSearchPark(nearPark);
                            }
                        }
                        HomeFragment.requestNum++;
                        Log.e("1111", "11110 near num:" + HomeFragment.requestNum);
                        // Equality is tested, so the indicator hides only when the count hits
                        // exactly 6 when logged in or 2 when logged out.
                        if ((UserConfig.isLogin() && HomeFragment.requestNum == 6) || (!UserConfig.isLogin() && HomeFragment.requestNum == 2))
                            baseView.hideRefresh();


                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String msg) {
                        baseView.showMessage("连接超时，请稍后重试");
                        // Errors count toward requestNum too, so one failed request does not leave
                        // the refresh indicator showing.
                        HomeFragment.requestNum++;
                        Log.e("1111", "11111 near num:" + HomeFragment.requestNum);
                        if ((UserConfig.isLogin() && HomeFragment.requestNum == 6) || (!UserConfig.isLogin() && HomeFragment.requestNum == 2))
                            baseView.hideRefresh();
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        // A failed network check also counts, and shows no message.
                        HomeFragment.requestNum++;
                        Log.e("1111", "11112 near num:" + HomeFragment.requestNum);
                        if ((UserConfig.isLogin() && HomeFragment.requestNum == 6) || (!UserConfig.isLogin() && HomeFragment.requestNum == 2))
                            baseView.hideRefresh();

                    }
                });

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // Branches on the page view stored by initView rather than on v; when that page is
                // ll_home_near_part the map opens, otherwise the click is forwarded.
                if (view.getId() != R.id.ll_home_near_part){
                    baseView.onBaseClick(v);
                }else{
                    hf.startActivity(new Intent(context, MapActivity.class));
                }

        }
    };

}
