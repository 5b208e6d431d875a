/*
 * Shows a bottom notice for an unpaid bill on the home screen and opens that bill's detail page
 * when the user taps pay. initView must run first, because it stores the activity and binds the
 * notice container and pay button that showUnPayNotice and the click listener use.
 * getFreePasswordUnPayBill requests unpaid bills and passes the first one to showUnPayNotice. On
 * success or error it also bumps the shared HomeFragment.requestNum counter, so the page's refresh
 * indicator can be hidden when that count reaches 6 for a logged-in user. The chosen bill travels
 * from showUnPayNotice to the click handler as the pay button's view tag.
 */
package cn.com.pelrara.mobilepark.home;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.pelrara.mobilepark.BasePresent;
import cn.com.pelrara.mobilepark.BaseView;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.order.OrderDetailActivity;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeOtherInfoPartPresent implements BasePresent {
    private RelativeLayout rl_have_unpay_bill;
    private LinearLayout ll_go_pay;

    private Activity context;
    private BaseView baseView;

    /**
     * The view is kept only to call hideRefresh once the shared request counter reaches its
     * target.
     */
    public HomeOtherInfoPartPresent(BaseView baseView){
        this.baseView=baseView;
    }

    @Override
    public void initView(View view, Activity context,int type) {
        // Kept for loading the appear and disappear animations and for starting
        // OrderDetailActivity.
        this.context=context;
        rl_have_unpay_bill=(RelativeLayout)view.findViewById(R.id.rl_have_unpay_bill);
        ll_go_pay=(LinearLayout)view.findViewById(R.id.ll_go_pay);

        ll_go_pay.setOnClickListener(onClickListener);
    }



    /**
     * 获取免密缴费订单，如果有未支付的显示该底部
     */
    public void getFreePasswordUnPayBill() {
        // The request is bound to the home activity instance, so nothing is sent until that
        // activity exists; skipping here also leaves requestNum unchanged.
        if(!PelraraApplication.getInstance().isHomeActivityCreated()){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userID", UserConfig.getUserID() + "");
        // The same type value is required again in showUnPayNotice, which ignores bills of any
        // other type.
        params.put("type", "20");
        NetUtil.request(PelraraApplication.getInstance().homeActivity, 0, NetUrl.getFreePasswordUnPayUrl(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo != null) {
                    if (resultInfo.isSuccess() && resultInfo.getData() != null) {
                        if (resultInfo.getData().containsKey("billList")) {
                            // Unchecked cast: the data map must already hold a List of AppBill
                            // under this key. Only the first bill is shown, and an empty list
                            // leaves the notice untouched.
                            List<AppBill> billList = (List<AppBill>) resultInfo.getData().get("billList");
                            if (billList != null && billList.size() > 0) {
                                showUnPayNotice(billList.get(0));
                            }
                        }
                    }
                }
                // The counter rises on every response, including null or unsuccessful ones, so
                // each finished request counts once toward the shared total.
                HomeFragment.requestNum++;
                Log.e("1111","11110 other num:"+HomeFragment.requestNum);
                // The test is for exact equality, so hideRefresh fires only on the sixth
                // completion and not again if the count goes past 6.
                if (UserConfig.isLogin()&&HomeFragment.requestNum==6) {
                    baseView.hideRefresh();
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String message) {
                // Errors count too, so a failed request cannot keep the refresh indicator showing.
                HomeFragment.requestNum++;
                Log.e("1111","11111 other num:"+HomeFragment.requestNum);
                if (UserConfig.isLogin()&&HomeFragment.requestNum==6) {
                    baseView.hideRefresh();
                }
            }
        }, null);

    }

    /**
     * 显示缴费提示
     */
    public void showUnPayNotice(final AppBill bill) {
        // A null bill or a bill of another type leaves the notice in whatever state it was in.
        if (bill != null && bill.getType() == 20) {
            rl_have_unpay_bill.setVisibility(View.VISIBLE);
            //底部动画显示出来
            Animation footerAni = AnimationUtils.loadAnimation(context, R.anim.footer_appear);
            rl_have_unpay_bill.startAnimation(footerAni);
            // The bill rides on the button's tag so the click handler can read it without another
            // field.
            ll_go_pay.setTag(bill);
        }


    }


    /**
     * 监听事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_go_pay: {
                    // No tag means showUnPayNotice has not accepted a bill yet, so the tap does
                    // nothing.
                    if (v.getTag() == null) {
                        return;
                    }
                    // Held as a final local so the animation listener can read it after the tag
                    // might change.
                    final AppBill tempBill = (AppBill) v.getTag();
                    rl_have_unpay_bill.setVisibility(View.GONE);
                    Animation footerDisAni = AnimationUtils.loadAnimation(context, R.anim.footer_disappear);
                    if (footerDisAni != null) {
                        rl_have_unpay_bill.startAnimation(footerDisAni);
                        footerDisAni.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Intent intent = new Intent(context, OrderDetailActivity.class);
                                intent.putExtra("bill", tempBill);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        // Without an animation, the detail page opens at once with the same extra.
                        Intent intent = new Intent(context, OrderDetailActivity.class);
                        intent.putExtra("bill", tempBill);
                        context.startActivity(intent);
                    }

                    break;
                }

            }
        }
    };
}
