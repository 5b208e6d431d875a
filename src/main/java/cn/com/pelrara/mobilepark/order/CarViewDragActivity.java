/*
 * Shows one car photo passed in the intent and lets the user pan it with one finger and pinch-zoom
 * it with two. A single Matrix holds the accumulated transform. The scale callback and the touch
 * listener both post changes onto it and push it to the ImageView, while lastX and lastY carry the
 * previous finger position between move events.
 */
package cn.com.pelrara.mobilepark.order;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.CarViewBO;
import cn.com.pelrara.util.ImageLoader;

import com.umeng.analytics.MobclickAgent;

/**
 * 查看单张车辆照片，可拖动、双指缩放
 */
public class CarViewDragActivity extends BaseActivity {
    private static final String TAG = CarViewDragActivity.class.getSimpleName();

    private ImageView ivCarView;
    private Matrix matrix = new Matrix();
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_view_drag_activity);
        setPageTitle("车辆照片");
        initGoBack();
        ivCarView = (ImageView) findViewById(R.id.iv_car_view);

        // width and height default to 0, which skips the size limits.
        CarViewBO bo = (CarViewBO) getIntent().getSerializableExtra("carViewBo");
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        if (width > 0 && height > 0) {
            ivCarView.setMaxWidth(width);
            ivCarView.setMaxHeight(height);
        }
        if (bo != null && bo.getImgUrl() != null && bo.getImgUrl().length() > 0) {
            String url = bo.getImgUrl();
            String name = url.substring(url.lastIndexOf('/') + 1);
            ImageLoader.getInstance().load(ivCarView, R.drawable.new_park_img_default, url,
                    PelraraApplication.getRootPath() + "/pic/carview/" + name);
        } else {
            ivCarView.setImageResource(R.drawable.new_park_img_default);
        }

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so post-multiplying
                // accumulates: 1.1 and then 1.1 gives 1.21 overall, centred on the fingers' focus
                // point.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                ivCarView.setImageMatrix(matrix);
                return true;
            }
        });
        // setImageMatrix only takes effect with the MATRIX scale type.
        ivCarView.setScaleType(ImageView.ScaleType.MATRIX);
        ivCarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so isInProgress is current when the move
                // case checks it.
                scaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Panning is skipped while several fingers are down or a scale is under
                        // way. The position is still updated, so the next single-finger move
                        // starts from here rather than from a stale point.
                        if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                            ivCarView.setImageMatrix(matrix);
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // When the pointer at index 0 lifts, tracking moves to index 1, and
                        // otherwise to index 0, so the image does not jump to the lifted finger's
                        // old spot.
                        int remain = event.getActionIndex() == 0 ? 1 : 0;
                        lastX = event.getX(remain);
                        lastY = event.getY(remain);
                        break;
                    default:
                        break;
                }
                // Consuming ACTION_DOWN is needed to keep receiving the moves that follow.
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        // Analytics page timing ends before the framework pause, mirroring onResume, where it
        // starts after the framework resume.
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
}
