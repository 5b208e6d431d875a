/*
 * Hosts a full-screen camera preview and returns the path of one captured photo to the calling
 * screen. onCreate binds the views, gets the camera helper and sizes the preview surface to the
 * screen before any camera work starts. The camera opens either in onResume, when the surface
 * already exists, or later in surfaceCreated, and the hasSurface flag links the two. A failed open
 * is passed through the handler to show a permission hint, and a finished capture sends the photo
 * path back as the activity result and closes the screen.
 */
package cn.com.pelrara.mobilepark.certificate;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.util.Base;
import cn.com.pelrara.util.MessageBox;
import cn.com.pelrara.util.camera.CameraInterface;
import cn.com.pelrara.util.camera.CameraSurfaceView;
import cn.com.pelrara.util.camera.DisplayUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
	static String TAG = "[CameraActivity]";
	CameraInterface cameraInterface;
	SurfaceHolder surfaceHolder;
	/**
	 * Set only in surfaceCreated and cleared in surfaceDestroyed, so onResume knows whether it can
	 * open the camera at once or must wait for the surface.
	 */
	private boolean hasSurface;
	/**
	 * Stays -1 until initViewParams computes it from the screen; onCreate runs before onResume, so
	 * openCamera always gets the computed value.
	 */
	float previewRate = -1f;
	@ViewInject(R.id.iv_photo)
	ImageView ivPhoto;
	@ViewInject(R.id.btn_take_pic)
	ImageButton ibTakePic;
	@ViewInject(R.id.btn_cut)
	ImageButton ibCut;
	@ViewInject(R.id.camera_surfaceview)
	CameraSurfaceView surfaceView;
	@ViewInject(R.id.tv_cancel)
	TextView tvCancel;
	@ViewInject(R.id.tv_delete)
	TextView tvDelete;
	@ViewInject(R.id.rl_change_button)
	RelativeLayout rl_change_button;
	String action;

	/**
	 * Built with no looper argument, so it runs on the thread that created the activity; only
	 * message code 2 (camera open failed) is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					showErrorDialog();
					break;
			}
		}
	};

	View.OnClickListener takePicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button is disabled before the capture starts so a second tap cannot start
			// another capture; this screen finishes when the picture callback arrives.
			ibTakePic.setEnabled(false);
			ibTakePic.setClickable(false);
			cameraInterface.doTakePicture(new CameraInterface.PictureListener() {
				@Override
				public void onCallback(String path) {
					// The caller reads the saved file under the "path" extra together with
					// RESULT_OK.
					Intent data = new Intent();
					data.putExtra("path", path);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		ViewUtils.inject(this);
		action = getIntent().getStringExtra("action");
		cameraInterface = CameraInterface.getInstance();
		initUI();
		initLintener();
		initViewParams();
	}

	private void initUI() {
		ibCut.setVisibility(View.GONE);
		tvDelete.setVisibility(View.GONE);
		rl_change_button.setVisibility(View.GONE);
	}

	private void initLintener() {
		//点击取消
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 打开摄像头
	 */
	private void openCamera() {
		ivPhoto.setVisibility(View.GONE);
		// Without camera hardware the screen shows a notice and closes before any open is tried.
		if (cameraInterface.checkCameraHardware(this) == false) {
			showToast("很抱歉，您的设备可能不支持摄像头功能！");
			finish();
			return;
		}
		cameraInterface.doOpenCamera(new CameraInterface.CamOpenOverCallback() {
			@Override
			public void cameraHasOpened(boolean success) {
				if (success) {
					SurfaceHolder holder = surfaceView.getSurfaceHolder();
					cameraInterface.doStartPreview(holder, previewRate);
				} else {
					// The failure is posted to the handler instead of showing the dialog here, so
					// the dialog is built on the handler's thread whichever thread runs this
					// callback.
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		});

		// The shutter button is shown and wired right after the open request, whatever that
		// request's result turns out to be.
		ibTakePic.setVisibility(View.VISIBLE);
		ibTakePic.setOnClickListener(takePicListener);
	}

	private void showErrorDialog() {
		MessageBox.showMessage(this, "摄像头打开失败", "请在手机的\"设置>应用>" + Base.getResources().getString(R.string.app_name) + ">权限>拍照和录像\"，设置为\"允许\"后再试试");
	}

	/**
	 * 预览区域铺满屏幕，并计算预览比例
	 **/
	private void initViewParams() {
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		Point p = DisplayUtil.getScreenMetrics(this);
		params.width = p.x;
		params.height = p.y;
		previewRate = DisplayUtil.getScreenRate(this);
		Log.i(TAG, "previewRate  = " + previewRate);
		surfaceView.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		// cameraInterface is nulled after destory(), so the null check keeps a second onDestroy
		// from calling it again.
		if (cameraInterface != null) {
			cameraInterface.destory();
			cameraInterface = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		cameraInterface.doStopCamera();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		surfaceHolder = surfaceView.getHolder();
		// When the surface survived the pause the camera reopens directly; otherwise the callback
		// is registered and surfaceCreated opens it.
		if (hasSurface) {
			openCamera();
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes openCamera run once for each surface lifetime, even if surfaceCreated is
		// reported again before surfaceDestroyed.
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}
}
