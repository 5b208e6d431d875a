/*
 * Implemented by each home-page section to set up its views inside the given view and screen,
 * using an int parameter.
 */
package cn.com.pelrara.mobilepark;

import android.app.Activity;
import android.view.View;

/**
 * 首页各部分的 Present
 */
public interface BasePresent {
	void initView(View view, Activity activity, int param);
}
