/*
 * Screen-side callbacks through which home-page section presenters report clicks, refresh end,
 * messages and cover state.
 */
package cn.com.pelrara.mobilepark;

import android.view.View;

/**
 * 首页各部分 Present 回调的界面
 */
public interface BaseView {
	void onBaseClick(View v);

	boolean isActive();

	void showCover(boolean show);

	/**
	 * 一个部分的请求结束，收起"正在刷新"
	 */
	void hideRefresh();

	void showMessage(String message);
}
