package cn.com.pelrara.mobilepark;

import android.view.View;

/**
 * 首页各部分 Present 回调的界面
 */
public interface BaseView {
	void onBaseClick(View v);

	boolean isActive();

	void showCover(boolean show);
}
