/*
 * Produces a new bitmap that copies the source, with an optional watermark image centred on it and
 * an optional red caption near the top-left corner. The source bitmap itself is not drawn on.
 */
package cn.com.pelrara.util.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图片加水印
 */
public class ImageUtil {

	/**
	 * 在原图中央画上水印图片，text 不为空时写在左上角
	 *
	 * @return 新图，失败为 null
	 */
	public static Bitmap createBitmap(Bitmap src, Bitmap watermark, String text) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap result;
		try {
			// ARGB_8888 uses 4 bytes per pixel, so 4000x3000 needs about 48 MB; running out of
			// memory returns null.
			result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		}
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		if (watermark != null) {
			// The centring offsets are negative when the watermark is larger than the source, and
			// the watermark is then clipped on each side.
			canvas.drawBitmap(watermark, (w - watermark.getWidth()) / 2f, (h - watermark.getHeight()) / 2f, null);
		}
		if (text != null && text.length() > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			// Text size scales with width and never drops below 12; for example, 1080 px wide
			// gives 54.
			paint.setTextSize(Math.max(12, w / 20));
			// drawText's y is the text baseline, so adding the text size keeps the caption inside
			// the top edge.
			canvas.drawText(text, 10, 10 + paint.getTextSize(), paint);
		}
		return result;
	}
}
