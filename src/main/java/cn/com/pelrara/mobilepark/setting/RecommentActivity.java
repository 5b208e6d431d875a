/*
 * Offers buttons that either share a fixed download web link through the Umeng social SDK or copy
 * that link to the clipboard. onClick turns each share button into a numeric share type from 0 to
 * 4. shareContent checks that the needed client app is installed, then builds a UMWeb with a
 * thumbnail, title and description and sends it with ShareAction to one SHARE_MEDIA target.
 * Results coming back from the share clients arrive in onActivityResult, which passes them on to
 * UMShareAPI. Umeng analytics page tracking starts in onResume and ends in onPause.
 */
package cn.com.pelrara.mobilepark.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class RecommentActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.ll_kongjian)
    LinearLayout ll_kongjian;
    @BindView(R.id.ll_link)
    LinearLayout ll_link;
    @BindView(R.id.ll_pengyouquan)
    LinearLayout ll_pengyouquan;
    @BindView(R.id.ll_qq)
    LinearLayout ll_qq;
    @BindView(R.id.ll_recommand_tool)
    LinearLayout ll_recommand_tool;
    @BindView(R.id.ll_sina)
    LinearLayout ll_sina;
    @BindView(R.id.ll_weixin)
    LinearLayout ll_weixin;


    /**
     * Page name reported to Umeng analytics in onPageStart and onPageEnd.
     */
    private static final String TAG = RecommentActivity.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend_activity);
        ButterKnife.bind(this);
        initView();
    }



    private void initView() {
        setPageTitle("推荐给好友");

        initGoBack();
        // All six option rows send their clicks to the single onClick handler below.
        ll_weixin.setOnClickListener(this);
        ll_pengyouquan.setOnClickListener(this);

        ll_sina.setOnClickListener(this);
        ll_qq.setOnClickListener(this);

        ll_kongjian.setOnClickListener(this);
        ll_link.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);

    }

    //以下按钮事件
    @Override
    public void onClick(View v) {
        // Share type codes as matched in shareContent: 0 WEIXIN, 1 WEIXIN_CIRCLE, 2 SINA, 3 QQ, 4
        // QZONE.
        int i = v.getId();
        if (i == R.id.ll_kongjian) {
            shareContent(4);
        } else if (i == R.id.ll_link) {
            // The link row copies the download URL as plain text and does not share, so it needs
            // no client check.
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText("http://android.myapp.com/myapp/detail.htm?apkName=com.pxteche.mobilepark");
            showToast("复制成功");
        } else if (i == R.id.ll_pengyouquan) {
            shareContent(1);
        } else if (i == R.id.ll_qq) {
            shareContent(3);
        } else if (i == R.id.ll_sina) {
            shareContent(2);
        } else if (i == R.id.ll_weixin) {
            shareContent(0);
        }
    }

    private void shareContent(final int shareType) {
        // Both WEIXIN targets depend on PelraraApplication.isWXClientInstalled. If the client is
        // missing, a toast is shown and the method returns before anything is built.
        if (shareType == 0 || shareType == 1) {
            boolean isInstall = PelraraApplication.isWXClientInstalled(this);
            if (!isInstall) {
                showToast("未安装微信");
                return;
            }
        }

        // QQ and QZONE both use the SHARE_MEDIA.QQ install check, so sharing to QZONE is also
        // blocked when that client is absent.
        if (shareType == 3 || shareType == 4) {
            boolean isInstall = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ);
            if (!isInstall) {
                Toast.makeText(RecommentActivity.this, "未安装QQ", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (shareType == 0) {
            // Each branch builds its own UMImage and UMWeb, with the thumbnail loaded from a
            // drawable resource.
            UMImage image = new UMImage(this, R.drawable.ic_launcher_f);//资源文件

            UMWeb web = new UMWeb("http://android.myapp.com/myapp/detail.htm?apkName=com.pxteche.mobilepark");
            web.setTitle("常州停车");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("推荐一个不错的APP-常州停车，让您不再为停车烦忧。");//描述
            // No share callback is attached to the ShareAction, so this activity is not told
            // whether the share succeeded, failed or was cancelled.
            new ShareAction(this)
                    .withMedia(web)
                    .withText("推荐一个不错的APP-常州停车，让您不再为停车烦忧。")
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .share();
        } else if (shareType == 1) {
            UMImage image = new UMImage(this, R.drawable.ic_launcher_f);//资源文件

            UMWeb web = new UMWeb("http://android.myapp.com/myapp/detail.htm?apkName=com.pxteche.mobilepark");
            // For WEIXIN_CIRCLE the title is the long recommendation sentence, whereas the other
            // targets use the short app name as the title.
            web.setTitle("推荐一个不错的APP-常州停车，让您不再为停车烦忧。");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("推荐一个不错的APP-常州停车，让您不再为停车烦忧。");//描述
            new ShareAction(this)
                    .withMedia(web)
                    .withText("推荐一个不错的APP-常州停车，让您不再为停车烦忧。")
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .share();
        } else if (shareType == 2) {
            // SINA is the only target that passes neither install check above, and the only one
            // whose thumbnail uses the 256 drawable.
            UMImage image = new UMImage(this, R.drawable.ic_launcher_256);//资源文件

            UMWeb web = new UMWeb("http://android.myapp.com/myapp/detail.htm?apkName=com.pxteche.mobilepark");
            web.setTitle("常州停车");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("推荐一个不错的APP-常州停车，让您不再为停车烦忧。");//描述
            new ShareAction(this)
                    .withMedia(web)
                    .withText("推荐一个不错的APP-常州停车，让您不再为停车烦忧。")
                    .setPlatform(SHARE_MEDIA.SINA)
                    .share();
        } else if (shareType == 3) {
            UMImage image = new UMImage(this, R.drawable.ic_launcher_f);//资源文件

            UMWeb web = new UMWeb("http://android.myapp.com/myapp/detail.htm?apkName=com.pxteche.mobilepark");
            web.setTitle("常州停车");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("推荐一个不错的APP-常州停车，让您不再为停车烦忧。");//描述
            new ShareAction(this)
                    .withMedia(web)
                    .withText("推荐一个不错的APP-常州停车，让您不再为停车烦忧。")
                    .setPlatform(SHARE_MEDIA.QQ)
                    .share();
        } else if (shareType == 4) {
            UMImage image = new UMImage(this, R.drawable.ic_launcher_f);//资源文件

            UMWeb web = new UMWeb("http://android.myapp.com/myapp/detail.htm?apkName=com.pxteche.mobilepark");
            web.setTitle("常州停车");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("推荐一个不错的APP-常州停车，让您不再为停车烦忧。");//描述
            new ShareAction(this)
                    .withMedia(web)
                    .withText("推荐一个不错的APP-常州停车，让您不再为停车烦忧。")
                    .setPlatform(SHARE_MEDIA.QZONE)
                    .share();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to UMShareAPI so the SDK can finish a share that ShareAction started
        // in another client app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
