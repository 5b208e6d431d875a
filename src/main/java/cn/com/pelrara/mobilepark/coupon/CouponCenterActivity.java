/*
 * Shows the server-hosted coupon center page in a WebView, with the stored user ID and app token
 * appended as query parameters. It reports page start and end to MobclickAgent analytics on resume
 * and pause.
 */
package cn.com.pelrara.mobilepark.coupon;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;

import com.umeng.analytics.MobclickAgent;

/**
 * 领券中心：服务端页面，列出可领取的停车券
 */
public class CouponCenterActivity extends BaseActivity {
    private static final String TAG = CouponCenterActivity.class.getSimpleName();
    public static final String COUPON_CENTER_URL = "/home/weixin/coupon_center.html?";

    @BindView(R.id.wv_coupon_center)
    WebView wvCouponCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes ahead of
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coupon_center_activity);
        ButterKnife.bind(this);
        setPageTitle("领券中心");
        initGoBack();
        wvCouponCenter.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wvCouponCenter.setWebViewClient(new WebViewClient());
        // COUPON_CENTER_URL already ends in "?", so the first parameter is appended directly. For
        // user 7 the query becomes userID=7&appToken= followed by the stored token.
        wvCouponCenter.loadUrl(SysConfig.getServerURL() + COUPON_CENTER_URL + "userID=" + UserConfig.getUserID()
                + "&appToken=" + UserConfig.getToken());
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
    protected void onDestroy() {
        wvCouponCenter.destroy();
        super.onDestroy();
    }
}
