/*
 * Shows a message's web page in a WebView, using the title and URL from the launching intent. It
 * lets the user share that page to five Umeng share targets or copy its URL. onCreate binds the
 * views, then init_views wires the WebView clients and click handlers, and only then does getData
 * start loading. As the user navigates, the WebView callbacks keep urlText and titleText current,
 * so a later share or copy uses the page being shown. The back key and goBack step back through
 * WebView history before closing. Share results come back through onActivityResult.
 */
package cn.com.pelrara.mobilepark.msg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MsgDetailActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds content, or Android
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_detail_activity);
        // Binding has to follow setContentView and come before init_views and getData, because
        // both use the @BindView fields filled here.
        ButterKnife.bind(this);
        init_views();
        getData();
    }

    private void init_views() {
        initGoBack();
        // The share icon only reveals the share panel; every option handled in onClick hides it
        // again.
        setBtnRight(R.drawable.open_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_detail_share.setVisibility(View.VISIBLE);
            }
        });
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setDefaultTextEncodingName("utf-8");
        wv_content.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv_content.getSettings().setSupportZoom(true);// 支持缩放
        // Clearing history before the first load means canGoBack stays false on the first page, so
        // the close button stays hidden there.
        wv_content.clearHistory();
        wv_content.clearFormData();
        wv_content.clearCache(true);

        wv_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条在WebView内侧显示
        wv_content.setScrollbarFadingEnabled(false);//滚动条不隐

        wv_content.setWebViewClient(new WebViewClient() {

            // Every followed link is loaded in this same WebView, and returning true marks it as
            // handled. The new URL is also recorded, so sharing and copying use the latest link
            // rather than the one from the intent.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                urlText = url;
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The content stays hidden while a page loads and reappears in onPageFinished, at
                // the same point the bar is set to 100.
                wv_content.setVisibility(View.INVISIBLE);
                pb_webview.setProgress(1);
            }

            public void onPageFinished(WebView view, String url) {
                wv_content.setVisibility(View.VISIBLE);
                pb_webview.setProgress(100);
                // The close button appears only when there is history to step back through, so the
                // user can leave with one tap instead of pressing back once per page.
                if (wv_content.canGoBack()) {
                    ib_msg_close.setVisibility(View.VISIBLE);
                } else {
                    ib_msg_close.setVisibility(View.GONE);
                }
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title replaces the intent title, both on screen and as the text
                // used for sharing.
                setPageTitle(title);
                titleText = title;
                if (wv_content.canGoBack()) {
                    ib_msg_close.setVisibility(View.VISIBLE);
                } else {
                    ib_msg_close.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar is shown and advanced; at exactly 100 it is hidden. Values
                // above 100 leave it as it is.
                if (newProgress < 100) {
                    pb_webview.setProgress(newProgress);
                    pb_webview.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    pb_webview.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        ll_weixin.setOnClickListener(this);
        ll_pengyouquan.setOnClickListener(this);
        ll_sina.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_kongjian.setOnClickListener(this);
        ll_link.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        ib_msg_close.setOnClickListener(this);
    }

    /**
     * Starts empty, then holds the intent's contentUrl, which is null when that extra is absent,
     * and later each URL followed in shouldOverrideUrlLoading.
     */
    private String urlText = "";
    private String titleText = "";

    private void getData() {
        titleText = getIntent().getStringExtra("contentTittle");
        // A missing or empty contentTittle extra falls back to the fixed title.
        if (titleText == null || titleText.isEmpty()) {
            titleText = "消息";
        }
        setPageTitle(titleText);

        urlText = getIntent().getStringExtra("contentUrl");
        // Without a contentUrl extra nothing is loaded, and the WebView stays blank.
        if (urlText != null) {
            callWebViewMethod("onResume");
            wv_content.loadUrl(urlText);
        }
    }

    /**
     * 通过反射调用WebView的指定方法
     *
     * @param name 方法名
     */
    private void callWebViewMethod(String name) {
        try {
            if (wv_content != null) {
                // getDeclaredMethod finds only a no-argument method declared by the exact runtime
                // class of wv_content, not one it inherits. Any lookup or call failure is logged
                // and swallowed, so the page load that follows still runs.
                Method m = wv_content.getClass().getDeclaredMethod(name);
                m.invoke(wv_content);
            }
        } catch (NoSuchMethodException e) {
            Log.i("No such method: " + name, e.toString());
        } catch (IllegalAccessException e) {
            Log.i("Illegal Access: " + name, e.toString());
        } catch (InvocationTargetException e) {
            Log.e("Exception: " + name, e.toString());
        }
    }

    /**
     * Returning true consumes the back key, so the base handler does not also finish the activity
     * after goBack.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wv_content.canGoBack()) {
                wv_content.goBack();//返回前一个页面
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @BindView(R.id.ib_msg_close)
    ImageButton ib_msg_close;

    /**
     * Same rule as the back key: step back in WebView history if possible, otherwise close.
     */
    @Override
    public void goBack(View view) {
        if (wv_content.canGoBack()) {
            wv_content.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics are paired with onPageEnd in onPause, using TAG as the page name. Both
        // calls must stay in matching lifecycle methods.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @BindView(R.id.pb_webview)
    ProgressBar pb_webview;
    @BindView(R.id.wv_content)
    WebView wv_content;
    @BindView(R.id.rl_detail_share)
    RelativeLayout rl_detail_share;
    @BindView(R.id.ll_kongjian)
    LinearLayout ll_kongjian;
    @BindView(R.id.ll_qq)
    LinearLayout ll_qq;
    @BindView(R.id.ll_sina)
    LinearLayout ll_sina;
    @BindView(R.id.ll_link)
    LinearLayout ll_link;
    @BindView(R.id.ll_weixin)
    LinearLayout ll_weixin;
    @BindView(R.id.ll_pengyouquan)
    LinearLayout ll_pengyouquan;
    @BindView(R.id.iv_close)
    ImageView iv_close;

    @Override
    public void onClick(View v) {
        // Each share option passes its platform code to shareContent, whose parameter doc maps
        // code to platform, and then hides the panel. ib_msg_close finishes the activity directly,
        // whatever history the WebView holds.
        switch (v.getId()) {
            case R.id.ll_weixin:
                shareContent(0, titleText, urlText);
                rl_detail_share.setVisibility(View.GONE);
                break;
            case R.id.ll_pengyouquan:
                shareContent(1, titleText, urlText);
                rl_detail_share.setVisibility(View.GONE);
                break;
            case R.id.ll_sina:
                shareContent(2, titleText, urlText);
                rl_detail_share.setVisibility(View.GONE);
                break;
            case R.id.ll_qq:
                shareContent(3, titleText, urlText);
                rl_detail_share.setVisibility(View.GONE);
                break;
            case R.id.ll_kongjian:
                shareContent(4, titleText, urlText);
                rl_detail_share.setVisibility(View.GONE);
                break;
            case R.id.ll_link:
                // Copies the current urlText, which may be a link followed inside the page rather
                // than the original intent URL.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(urlText);
                showToast("复制成功");
                rl_detail_share.setVisibility(View.GONE);
                break;
            case R.id.iv_close:
                rl_detail_share.setVisibility(View.GONE);
                break;
            case R.id.ib_msg_close:
                finish();
                break;
        }
    }

    /**
     * @param type  0微信好友，1朋友圈,2新浪微博,3QQ好友,4QQ空间
     * @param title 分享标题
     * @param url   需要分享的网址
     */
    private void shareContent(int type, String title, String url) {
        //定义分享接口回调
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // A finished share hides the panel again; start, error and cancel do nothing.
                rl_detail_share.setVisibility(View.GONE);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };

        // Both WeChat targets (codes 0 and 1) need the WeChat client. Without it a toast is shown
        // and nothing is shared.
        if (0 == type || 1 == type) {
            boolean isInstallWeChart = PelraraApplication.isWXClientInstalled(MsgDetailActivity.this);
            if (!isInstallWeChart) {
                showToast("未安装微信");
                return;
            }
        }

        // QQ friends and Qzone (codes 3 and 4) both check for the QQ client, then stop with a
        // toast if it is missing.
        if (3 == type || 4 == type) {
            boolean isInstallQQ = UMShareAPI.get(MsgDetailActivity.this).isInstall(MsgDetailActivity.this, SHARE_MEDIA.QQ);
            if (!isInstallQQ) {
                Toast.makeText(this, "未安装QQ", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // For WeChat friends the card title is the fixed app name and the page title becomes the
        // description. Moments, in the next branch, uses the page title for both. A type outside 0
        // to 4 matches no branch and shares nothing.
        if (0 == type) {
            UMImage image = new UMImage(MsgDetailActivity.this, R.drawable.ic_launcher_f);
            UMWeb web = new UMWeb(url);
            web.setTitle("常州停车");//标题
            web.setThumb(image);//缩略图
            web.setDescription(title);//描述

            new ShareAction(MsgDetailActivity.this).withMedia(web)
                    .withText(title)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(umShareListener)
                    .share();
        } else if (1 == type) {
            UMImage image = new UMImage(MsgDetailActivity.this, R.drawable.ic_launcher_f);
            UMWeb web = new UMWeb(url);
            web.setTitle(title);//标题
            web.setThumb(image);//缩略图
            web.setDescription(title);//描述

            new ShareAction(MsgDetailActivity.this).withMedia(web)
                    .withText(title)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener)
                    .share();
        } else if (2 == type) {
            // Weibo uses a different icon resource from the other four targets.
            UMImage image = new UMImage(MsgDetailActivity.this, R.drawable.ic_launcher_256);
            UMWeb web = new UMWeb(url);
            web.setTitle("常州停车");//标题
            web.setThumb(image);//缩略图
            web.setDescription(title);//描述

            new ShareAction(MsgDetailActivity.this).withMedia(web)
                    .withText(title)
                    .setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(umShareListener)
                    .share();
        } else if (3 == type) {
            UMImage image = new UMImage(MsgDetailActivity.this, R.drawable.ic_launcher_f);
            UMWeb web = new UMWeb(url);
            web.setTitle("常州停车");//标题
            web.setThumb(image);//缩略图
            web.setDescription(title);//描述

            new ShareAction(MsgDetailActivity.this).withMedia(web)
                    .withText(title)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(umShareListener)
                    .share();
        } else if (4 == type) {
            UMImage image = new UMImage(MsgDetailActivity.this, R.drawable.ic_launcher_f);
            UMWeb web = new UMWeb(url);
            web.setTitle("常州停车");//标题
            web.setThumb(image);//缩略图
            web.setDescription(title);//描述

            new ShareAction(MsgDetailActivity.this).withMedia(web)
                    .withText(title)
                    .setPlatform(SHARE_MEDIA.QZONE)
                    .setCallback(umShareListener)
                    .share();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the result from the platform's app to report back to the share
        // callback.
        UMShareAPI.get(MsgDetailActivity.this).onActivityResult(requestCode, resultCode, data);
    }
}
