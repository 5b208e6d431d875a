/*
 * Standalone personal-center screen: it sets up the title bar with a back button and puts a
 * MyPageFragment into fl_my_page.
 */
package cn.com.pelrara.mobilepark.account;

import android.os.Bundle;
import android.view.Window;

import cn.com.pelrara.mobilepark.BaseFragmentActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.home.MyPageFragment;

/**
 * 个人中心：独立页面，显示与首页“我的”相同的 MyPageFragment
 */
public class MyPageActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_page_activity);
		setPageTitle("我的");
		initGoBack();
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_my_page, new MyPageFragment())
					.commit();
		}
	}
}
