/*
 * Runs the about screen: it shows the app version label, opens the service agreement page, opens
 * the dialer with the service phone, and checks for updates on demand. Tapping the update row
 * sends the installed version code to the version-check endpoint. A non-empty list reply opens a
 * full-screen popup built from its first entry. Confirming either installs an APK already sitting
 * in the public Downloads folder or queues a new download through DownloadManager and passes the
 * download id to ApkDownloadComplete. Analytics page and session tracking are paired in onResume
 * and onPause.
 */
package cn.com.pelrara.mobilepark.setting;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppVersion;
import cn.com.pelrara.mobilepark.login.LoginNoticeActivity;
import cn.com.pelrara.mobilepark.receiver.ApkDownloadComplete;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Serves both as the log tag and as the analytics page name, so renaming the class changes the
	 * reported page name.
	 */
	private static final String TAG = AboutActivity.class.getSimpleName();

	@BindView(R.id.tvPhone)
	TextView tvPhone;

	// 当前版本名称
	@BindView(R.id.tv_version)
	TextView tv_version;

	@BindView(R.id.rl_update)
	RelativeLayout rl_update;

	@BindView(R.id.rl_tel)
	RelativeLayout rlTel;

	// 服务协议
	@BindView(R.id.rl_service)
	RelativeLayout rl_service;

	/**
	 * A new popup is created on each processVerion call, and the close and confirm listeners
	 * dismiss through this field, so they act on the most recently created popup.
	 */
	PopupWindow updateWidow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, which the platform
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout must be inflated before ButterKnife.bind can look up views in it, and binding
		// must happen before initView touches the bound fields.
		setContentView(R.layout.about);
		// 绑定初始化
		ButterKnife.bind(this);
		// 初始化界面
		initView();
	}

	private void initView() {
		// 设置标题
		String pageTitle = getResources().getString(R.string.title_about);
		setPageTitle(pageTitle);
		//返回按钮
		this.initGoBack();

		rl_update.setOnClickListener(this);
		rl_service.setOnClickListener(this);
		rlTel.setOnClickListener(this);

		// For example, a version name of 2.1.0 gives the label "常州停车 V2.1.0".
		tv_version.setText("常州停车 " + String.format("V%s", PelraraApplication.getVersionName(this)));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 页面访问统计
		MobclickAgent.onPageEnd(TAG);
		// 时长统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面访问统计
		MobclickAgent.onPageStart(TAG);
		// 时长统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_update:
			checkUpdateVersion();
			break;
		case R.id.rl_service: {
			Intent nIntent = new Intent(this, LoginNoticeActivity.class);
			nIntent.putExtra("contentTittle", "服务协议");
			nIntent.putExtra("contentUrl", "file:///android_asset/tongtongtingchetext.htm");
			startActivity(nIntent);
			break;
		}
		case R.id.rl_tel: {
			// 客服电话
			String contactTel = getResources().getString(R.string.service_phone);
			// An empty or missing service_phone resource shows a toast instead of opening the
			// dialer. ACTION_DIAL only fills in the number and does not place the call.
			if (!StringUtil.isNull(contactTel)) {
				Intent it = new Intent(Intent.ACTION_DIAL);
				it.setData(Uri.parse("tel:" + contactTel));
				startActivity(it);
			} else {
				showToast("暂未提供联系方式");
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测更新
	 */
	private void checkUpdateVersion() {
		Map<String, String> map = new HashMap<String, String>();
		// The int version code is sent as a string through concatenation.
		map.put("versionCode", "" + PelraraApplication.getVersionCode(this));
		map.put("appType", "100");
		NetUtil.request(0, NetUrl.getCheckVersionUrl(), map, new TypeToken<List<AppVersion>>() {
		}.getType(), new NetUtil.NetListenerL() {

			@Override
			public <T> void onResponse(List<T> response, String url) {
				// A null reply and an empty list are both treated as already up to date. Only the
				// first list element is used.
				if (response == null) {
					showToast("当前已是最新版本");
				} else {
					if (response != null && response.size() > 0) {
						final AppVersion ver = (AppVersion) response.get(0);
						processVerion(ver);
					} else {
						showToast("当前已是最新版本");
					}
				}
			}
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String errInfo) {
				// Every request error shows the same timeout message, whatever the cause.
				showToast("连接超时，请稍后重试");
			}
		});
	}


	/**
	 * 处理版本更新
	 *
	 * @param ver
	 */
	protected void processVerion(final AppVersion ver) {
		updateWidow = new PopupWindow(this);
		View popupView = LayoutInflater.from(AboutActivity.this).inflate(R.layout.update_tips_layout, null);
		TextView tvVersionName = (TextView) popupView.findViewById(R.id.tv_version_name);
		TextView tvVersionSize = (TextView) popupView.findViewById(R.id.tv_version_size);
		TextView tvUpdateContent = (TextView) popupView.findViewById(R.id.tv_update_content);
		TextView tvUpdateOk = (TextView) popupView.findViewById(R.id.tv_update_ok);
		TextView tv_hulve = (TextView) popupView.findViewById(R.id.tv_hulve);
		// Hides this button, so the popup offers only the close icon and the confirm button.
		tv_hulve.setVisibility(View.GONE);
		ImageView ivClose = (ImageView) popupView.findViewById(R.id.iv_close);
		tvVersionName.setText("最新版本:" + ver.getVersionName());
		tvUpdateContent.setText(ver.getRemark());
		tvUpdateContent.setMovementMethod(new ScrollingMovementMethod());
		// %.2f needs a floating-point size, for example 12.345 prints as "版本大小:12.35M".
		tvVersionSize.setText(String.format("版本大小:%.2fM", ver.getFileSize()));

		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateWidow.dismiss();
			}
		});

		tvUpdateOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateWidow.dismiss();
				try {
					Uri uri = Uri.parse(ver.getDownloadUrl());
					// Builds the same path that setDestinationInExternalPublicDir writes to, from
					// the external root, the Downloads folder and the URL's last segment. A URL
					// ending in app.apk gives <root>/Download/app.apk, which lets isDownloaded
					// find a file from an earlier run.
					String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
							+ Environment.DIRECTORY_DOWNLOADS + "/" + uri.getLastPathSegment();
					if (ApkDownloadComplete.isDownloaded(AboutActivity.this, new File(apkPath), ver.getVersionName())) {
						ApkDownloadComplete.installApk(AboutActivity.this,new File(apkPath));
					} else {
						// Removes any file at that path that did not pass the version check, then
						// queues a new download to the same path.
						new File(apkPath).delete();
						DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						DownloadManager.Request req = new DownloadManager.Request(uri);
						// A failure while setting the destination or enqueueing is shown to the
						// user as a missing SD card.
						try {
							req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
									uri.getLastPathSegment());
							//保存下载id
							ApkDownloadComplete.setDownLoadID(manager.enqueue(req));
						} catch (Exception e1) {
							Log.e(TAG, "[processVersion]", e1);
							new AlertDialog.Builder(AboutActivity.this, R.style.AlertDialog).setTitle("未发现sd卡")
									.setMessage("未发现有效的sd卡，请安装好sd卡后重试。").show();
						}
					}
				} catch (Exception e) {
					// Other failures inside the handler, such as a bad download URL or an install
					// error, end in a generic download-failed toast.
					Log.e(TAG, "[processVersion]", e);
					showToast("下载失败");
				}
			}
		});
		updateWidow.setContentView(popupView);
		updateWidow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		updateWidow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		updateWidow.setFocusable(true);
		// A translucent dark background covers the screen behind the full-size popup.
		ColorDrawable dw = new ColorDrawable(0xc0000000);
		updateWidow.setBackgroundDrawable(dw);
		// Needs a view with id ll_root in the about layout to anchor the popup.
		updateWidow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.CENTER, 0, 0);
	}


}
