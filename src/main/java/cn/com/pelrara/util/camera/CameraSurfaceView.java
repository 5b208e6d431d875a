/*
 * A plain SurfaceView for the camera preview; getSurfaceHolder exposes the holder that
 * CameraInterface.doStartPreview draws into.
 */
package cn.com.pelrara.util.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览视图
 */
public class CameraSurfaceView extends SurfaceView {

	public CameraSurfaceView(Context context) {
		super(context);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SurfaceHolder getSurfaceHolder() {
		return getHolder();
	}
}
