/*
 * Shows a web page whose address and title arrive as the intent extras "contentUrl" and
 * "contentTittle", in a WebView that init_views configures before getData loads it. Links followed
 * inside the page load in the same view. The back key walks that view's history before leaving the
 * activity. Downloads the page starts go to the system DownloadManager, and the queue id is handed
 * to ApkDownloadComplete. onResume and onPause report page start and end to MobclickAgent.
 */
package cn.com.pelrara.mobilepark.setting;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.receiver.ApkDownloadComplete;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 简单的显示网络的url文档
 *
 */
public class SimpleWebActivity extends BaseActivity
{

    /**
     * Bound by ButterKnife.bind in onCreate and null until then, so init_views and getData must
     * run after the bind.
     */
    @BindView(R.id.webContent)
    WebView     web;

    /**
     * Overwritten in getData with the intent extra, so it becomes null when the extra is missing.
     */
    private String urlText   = "";      //  网络地址
    private String titleText = "";      //  标题

    private static final String TAG = SimpleWebActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android rejects feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.web_activity);
        ButterKnife.bind(this);

        // Configuration comes before loading so that the JavaScript setting, download listener and
        // client are in place for the first request.
        init_views();

        getData();
    }


    private void init_views()
    {
        initGoBack();
        // The visible title is always this fixed "version update" text; the contentTittle extra is
        // only used as a presence check in getData.
        setPageTitle("版本更新");

        web.getSettings().setJavaScriptEnabled(true);// 可用JS
        web.getSettings().setDefaultTextEncodingName("utf-8");
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.getSettings().setSupportZoom(true);
        // Clearing history, form data and the cache (true also removes disk files) makes each
        // opening fetch the page fresh rather than from a stored copy.
        web.clearHistory();
        web.clearFormData();
        web.clearCache(true);

        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web.setScrollbarFadingEnabled(false);

        // Hands links that the page serves as downloads to MyWebViewDownLoadListener instead of
        // leaving them to the WebView.
        web.setDownloadListener(new MyWebViewDownLoadListener());

        web.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loads the new address in this same view and returns true, so the system does not
                // open it in another app; each such load adds a history entry that onKeyDown can
                // step back through.
                view.loadUrl(url);// 重定向
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
            }
        });
    }

    private void getData()
    {
        titleText = getIntent().getStringExtra("contentTittle");
        urlText = getIntent().getStringExtra("contentUrl");

        // Loads only when both extras are present; if either is missing, the view stays blank.
        if(titleText != null && urlText != null)
        {
            // Resumes the WebView by name through reflection before the load.
            callWebViewMethod("onResume");
            web.loadUrl(urlText);
        }
    }

    /**
     * 调用 web view 的方法
     * @param methodName
     */
    private void callWebViewMethod(String methodName)
    {
        if(web != null)
        {
            try
            {
                // getDeclaredMethod with no parameter types finds only a no-argument method
                // declared by the view's runtime class itself; if none is found, the lookup fails
                // and the call is logged at info level and skipped.
                Method method = web.getClass().getDeclaredMethod(methodName);
                method.invoke(web);
            }
            catch (NoSuchMethodException e)
            {
                Log.i("No such method: " + methodName, e.toString());
            }
            catch (IllegalAccessException e)
            {
                Log.i("Illegal Access: " + methodName, e.toString());
            }
            catch (InvocationTargetException e)
            {
                Log.e("Exception: " + methodName, e.toString());
            }
        }
    }

    /**
     * 物理按键事件
     * @param keyCode        按键数值
     * @param event            按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //按键按下
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack())
        {
            // While the page has history, the back key steps back one page; only when canGoBack is
            // false does super handle the key.
            web.goBack();
            return true;
        }
        //  执行原始处理
        return super.onKeyDown(keyCode, event);
    }

    // 返回操作
    @Override
    public void goBack(View view)
    {
        // Closes at once and ignores page history, unlike the hardware back key.
        this.finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Page tracking is keyed by the full class name in TAG, and onPause ends the same key.
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);        //统计时长

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);


    }


    /**
     *
     * 下载事件处理
     *
     */
    private class MyWebViewDownLoadListener implements DownloadListener
    {

        /**
         * A null or empty URL is ignored. Otherwise the file is queued into the public Downloads
         * directory, named after the URL's last path segment; for example, a path ending in
         * /files/app.apk is saved as app.apk.
         */
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength)
        {

            if (url != null && !url.equalsIgnoreCase(""))
            {
                try
                {
                    DownloadManager downManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    try
                    {
                        // This call throws when external storage cannot be used, which lands in
                        // the inner catch and shows the "no SD card found" dialog instead of the
                        // generic toast.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
                        long downID = downManager.enqueue(request);   //  执行下载

                        // The id returned by enqueue is passed on so ApkDownloadComplete can
                        // identify this download.
                        ApkDownloadComplete.setDownLoadID(downID);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "[processVersion]" , e);

                         new AlertDialog.Builder(SimpleWebActivity.this, R.style.AlertDialog)
                                .setTitle("未发现sd卡").setMessage("未发现有效的sd卡，请安装好sd卡后重试。")
                                .show();
                    }
                }
                catch (Exception ex)
                {
                    // Failures outside the destination step, such as getting the service or
                    // building a Request for a URL that is not HTTP or HTTPS, end in a "download
                    // failed" toast.
                    Log.e(TAG, "[processVersion]" , ex);
                    showToast("下载失败");
                }
            }
        }
    }
}
