/*
 * Shows a web page whose title and URL arrive as the intent extras contentTittle and contentUrl.
 * initView configures the WebView before initData loads the page, so the settings apply to the
 * first load. Links open inside the same view, and the back key steps back through that page
 * history before the activity handles it. The OK button and goBack both close the screen.
 */
package cn.com.pelrara.mobilepark.login;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LoginNoticeActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = LoginNoticeActivity.class.getSimpleName();
    @BindView(R.id.webView)
    WebView wv_content;
    @BindView(R.id.btn_ok)
    Button btnOK;
    private String titleText;
    private String urlText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 利用代码取消title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_notice);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        initGoBack();
        btnOK.setOnClickListener(this);
        // JavaScript, UTF-8 default text encoding, plugins and zoom are enabled before any page
        // loads.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setDefaultTextEncodingName("utf-8");
        wv_content.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv_content.getSettings().setSupportZoom(true);

        // History, form data and cache are cleared so no earlier content or stored input carries
        // into this page.
        wv_content.clearHistory();
        wv_content.clearFormData();

        wv_content.clearCache(true);
        wv_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wv_content.setScrollbarFadingEnabled(false);
        // Each clicked link is loaded into this WebView, and returning true stops the system from
        // handling the URL elsewhere.
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initData() {
        titleText = getIntent().getStringExtra("contentTittle");
        urlText = getIntent().getStringExtra("contentUrl");

        // If either extra is missing, nothing is loaded and the page title is left unset.
        if (titleText == null || urlText == null)
            return;

        setPageTitle(titleText);
        // Calls the WebView's no-argument onResume by reflection before loading.
        callWebViewMethod("onResume");
        wv_content.loadUrl(urlText);
    }

    private void callWebViewMethod(String methodName) {
        if (wv_content != null) {
            try {
                // getDeclaredMethod finds only methods declared on the runtime class itself, not
                // inherited ones. Any lookup or invocation failure is logged and ignored, so page
                // loading continues.
                Method method = wv_content.getClass().getDeclaredMethod(methodName);
                method.invoke(wv_content);
            } catch (NoSuchMethodException e) {
                Log.i("No such method: " + methodName, e.toString());
            } catch (IllegalAccessException e) {
                Log.i("Illegal Access: " + methodName, e.toString());
            } catch (InvocationTargetException e) {
                Log.e("Exception: " + methodName, e.toString());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history; only when there is nothing to go back to does the
        // activity handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_content.canGoBack()) {
            wv_content.goBack();    //后退
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Only btn_ok is handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.btn_ok:
                finish();
                break;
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
        super.onDestroy();
    }

    @Override
    public void goBack(View view) {
        finish();
    }

}
