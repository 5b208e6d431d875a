/*
 * Base for fragments inside a screen that implements FragmentSwitchListoner. The host hands itself
 * over through setFsListener, forwards broadcasts to handleFragment and calls handleRereshView
 * when this fragment's page is shown; both of those do nothing unless a subclass overrides them.
 */
package cn.com.pelrara.mobilepark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Fragment 基类：切换监听、广播处理和刷新
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Fragment 切换监听，由宿主界面实现
	 */
	public interface FragmentSwitchListoner {
		void onNew(BaseFragment src, Class<? extends BaseFragment> dest, Bundle initData);

		void onHandleParent(Bundle initData);

		void onBack(BaseFragment src);
	}

	protected FragmentSwitchListoner fsListener;
	protected String title;

	public void setFsListener(FragmentSwitchListoner fsListener) {
		this.fsListener = fsListener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 宿主收到广播后交给各 Fragment 处理
	 */
	public void handleFragment(Intent intent) {
	}

	/**
	 * 切换到该页时刷新界面
	 */
	public void handleRereshView() {
	}

	public void showToast(String msg) {
		// getActivity() is null once the fragment is detached, for example when a late reply
		// arrives; the toast is then dropped instead of failing.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
