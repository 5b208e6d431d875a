/*
 * Shows a server web page for temporary-parking invoicing. The title follows pageType: 1 shows
 * history, and any other value shows apply. contentUrl from the intent is appended to the server
 * URL and loaded with JavaScript on; without it the page stays blank. Back steps through web
 * history before leaving, and Umeng page timing is paired across onResume and onPause.
 */
package cn.com.pelrara.mobilepark.invoice;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.SysConfig;

import com.umeng.analytics.MobclickAgent;

/**
 * 临时停车开票页面（服务端网页）：pageType 0 申请开票，1 开票历史
 */
public class InvoiceTempBillWebActivity extends BaseActivity {
    private static final String TAG = InvoiceTempBillWebActivity.class.getSimpleName();

    @BindView(R.id.wv_invoice)
    WebView wvInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the framework rejects it once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invoice_temp_bill_web_activity);
        ButterKnife.bind(this);
        int pageType = getIntent().getIntExtra("pageType", 0);
        setPageTitle(pageType == 1 ? "开票历史" : "临时停车开票");
        initGoBack();
        wvInvoice.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        wvInvoice.setWebViewClient(new WebViewClient());
        String contentUrl = getIntent().getStringExtra("contentUrl");
        if (contentUrl != null) {
            wvInvoice.loadUrl(SysConfig.getServerURL() + contentUrl);
        }
    }

    @Override
    public void onBackPressed() {
        if (wvInvoice.canGoBack()) {
            wvInvoice.goBack();
        } else {
            super.onBackPressed();
        }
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
        // Destroys the WebView before the activity finishes tearing down, which releases its
        // resources.
        wvInvoice.destroy();
        super.onDestroy();
    }
}
