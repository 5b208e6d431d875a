/*
 * Frame animation that records the instance started last in a static field, so stopAnimation can
 * stop it without holding a reference.
 */
package cn.com.pelrara.util.view;

import android.graphics.drawable.AnimationDrawable;

/**
 * 加载中的帧动画，stopAnimation 停止正在播放的那一个
 */
public class TongAnimationDrawable extends AnimationDrawable {

	private static TongAnimationDrawable running;

	@Override
	public void start() {
		running = this;
		super.start();
	}

	public static void stopAnimation() {
		if (running != null) {
			running.stop();
			running = null;
		}
	}
}
