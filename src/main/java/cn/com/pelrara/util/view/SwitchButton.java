/*
 * Draws a toggle as a rounded track with a circular knob at its left or right end, following the
 * checked state that CompoundButton keeps and flips on click. It asks for 50×30 dp unless the
 * parent's spec forces otherwise.
 */
package cn.com.pelrara.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮，点击切换选中状态
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置状态（无切换过程，直接显示结果）
	 */
	public void setCheckedImmediately(boolean checked) {
		// Same as setChecked, since the drawing has no transition to skip.
		setChecked(checked);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize lets an exact or smaller at-most spec win; at density 2 the wanted size is
		// 100×60 px.
		int w = resolveSize((int) (50 * density), widthMeasureSpec);
		int h = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		paint.setColor(isChecked() ? Color.parseColor("#4CD964") : Color.parseColor("#DDDDDD"));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob center sits one radius in from the chosen end, and its radius is 2 px smaller
		// so a rim of the track shows around it.
		float cx = isChecked() ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, paint);
	}
}
