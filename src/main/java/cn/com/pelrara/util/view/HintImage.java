/*
 * Shows a row of small dot images, one per item, drawing the dot at the current position with the
 * hover resource and every other dot with the normal resource. setSize rebuilds all dots and keeps
 * currentPos, so it comes first. setSelection, setResNormal and setResHover only restyle dots that
 * already exist.
 */
package cn.com.pelrara.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;

/*
 * 用于提示的图像列表，提示哪个是当前选中项
 */
public class HintImage extends LinearLayout {

	/**
	 * Number of dots. setResNormal loops up to this value, relying on setSize having created
	 * exactly this many children.
	 */
	private int size = 0;
	private int resNormal = R.drawable.hintimage_normal;
	private int resHover = R.drawable.hintimage_hover;
	/**
	 * Index of the highlighted dot. It is kept when setSize rebuilds the row, and clamped only by
	 * setSelection.
	 */
	private int currentPos = 0;

	public HintImage(Context context) {
		super(context);
	}

	public HintImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HintImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 获取大小
	 * @return
	 */
	public int getSize() {
		return size;
	}

	/**
	 * 设置size大小
	 * @param size
	 */
	public void setSize(int size) {
		this.size = size;
		// Old dots are dropped so that repeated calls do not append to the row.
		this.removeAllViews();

		// Each dot is a 6dp square followed by a 6dp right gap.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				PelraraApplication.dip2px(6), PelraraApplication.dip2px(6));
		params.setMargins(0, 0, PelraraApplication.dip2px(6), 0);

		for (int i = 0; i < size; i++) {
			ImageView image = new ImageView(this.getContext());
			if (i == currentPos)
				image.setImageResource(resHover);
			else
				image.setImageResource(resNormal);
			this.addView(image, params);
		}
	}
	
	/**
	 * 返回资源id
	 * @return
	 */

	public int getResNormal() {
		return resNormal;
	}

	public void setResNormal(int resId) {
		this.resNormal = resId;
		for (int i = 0; i < size; i++) {
			if (i != currentPos) {
				ImageView image = (ImageView) this.getChildAt(i);
				image.setImageResource(resId);
			}
		}
	}

	public int getResHover() {
		return resHover;
	}

	public void setResHover(int resId) {
		this.resHover = resId;
		if (currentPos < this.getChildCount() && currentPos >= 0) {
			ImageView image = (ImageView) this.getChildAt(currentPos);
			image.setImageResource(resId);
		}
	}

	/**
	 * 设置选择
	 * @param position
	 */
	public void setSelection(int position) {
		// The previously selected dot is turned back to normal before the index moves.
		if (currentPos < this.getChildCount() && currentPos >= 0) {
			ImageView image = (ImageView) this.getChildAt(currentPos);
			image.setImageResource(resNormal);
		}

		// Clamps the position into the child range. With 4 dots, 10 becomes 3 and -2 becomes 0.
		// With no dots the result is -1, and the check below then highlights nothing.
		int minPosition = Math.min(Math.max(position, 0), this.getChildCount() - 1);
		currentPos = minPosition;

		if (currentPos < this.getChildCount() && currentPos >= 0) {
			ImageView image = (ImageView) this.getChildAt(currentPos);
			image.setImageResource(resHover);
		}
	}
}
