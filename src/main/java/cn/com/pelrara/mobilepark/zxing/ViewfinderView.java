/*
 * Draws the scan overlay: a translucent mask around the camera's framing rectangle, its border, a
 * moving laser line and the candidate points collected from the decoder. onDraw schedules another
 * redraw of the frame area 100 ms later, so the animation keeps running while the view is drawn.
 * addPossibleResultPoint is called from the decode thread and onDraw on the UI thread, so the
 * point list is swapped under the view's lock.
 */
package cn.com.pelrara.mobilepark.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 取景框：遮罩、边框、扫描线和识别到的特征点。
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 100L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xff00c0ff;
    private static final int LASER_COLOR = 0xff00c0ff;
    private static final int POINT_COLOR = 0xc0ffff00;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled by the decode thread; onDraw replaces it with a fresh list on each draw.
     */
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
    /**
     * Offset of the laser line from the frame's top edge, in pixels.
     */
    private int laserPos;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager cm = CameraManager.get();
        if (cm == null) {
            return;
        }
        Rect frame = cm.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // The four mask rectangles cover the top, left, right and bottom around the frame, leaving
        // the frame itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(LASER_COLOR);
        // Advances 8 px per draw and wraps at the frame height; Math.max avoids a modulo by zero
        // for an empty frame. For example, with a height of 300, offset 296 is followed by
        // (296+8)%300 = 4.
        laserPos = (laserPos + 8) % Math.max(1, frame.height());
        canvas.drawRect(frame.left + 4, frame.top + laserPos, frame.right - 4, frame.top + laserPos + 3, paint);

        List<ResultPoint> points;
        // Swapping lists under the lock lets the decoder add to a new list while this draw
        // iterates the old one.
        synchronized (this) {
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>();
        }
        paint.setColor(POINT_COLOR);
        for (ResultPoint p : points) {
            // Points are offset by the frame's top-left corner before drawing.
            canvas.drawCircle(frame.left + p.getX(), frame.top + p.getY(), 6.0f, paint);
        }
        // Only the frame area is redrawn on the next tick.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    public void drawViewfinder() {
        invalidate();
    }

    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }
}
