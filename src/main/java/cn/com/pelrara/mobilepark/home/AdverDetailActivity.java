/*
 * Shows an advertisement page in a WebView, loading the URL from the intent's "url" extra; without
 * that extra the WebView stays blank.
 */
package cn.com.pelrara.mobilepark.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;

/**
 * 广告详情：在WebView中打开广告页面（extra "url"）
 */
public class AdverDetailActivity extends BaseActivity {

    // bound by AdverDetailActivity_ViewBinding
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adver_detail_activity);
        ButterKnife.bind(this);
        initGoBack();
        setPageTitle("广告详情");
        // A WebViewClient keeps link taps inside this WebView instead of opening them in another
        // app.
        webview.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webview.loadUrl(url);
        }
    }
}
