/*
 * Opens the navigation guidance screen for a route start node passed as the extra KEY_PLAN_NODE.
 * When the extra is missing or the navigation engine is not initialized, it logs, shows a failure
 * toast and finishes at once; otherwise it sets no layout of its own.
 */
package cn.com.pelrara.mobilepark.park;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

/**
 * 百度导航诱导页面：extra KEY_PLAN_NODE 为路线起点。诱导视图由百度导航引擎提供，引擎未初始化时提示并关闭。
 */
public class BaiduGuideActivity extends Activity {

	private static final String TAG = BaiduGuideActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BNRoutePlanNode node = null;
		if (getIntent().getExtras() != null) {
			node = (BNRoutePlanNode) getIntent().getExtras().getSerializable("KEY_PLAN_NODE");
		}
		if (node == null || !BaiduNaviManager.isNaviInited()) {
			Log.d(TAG, "navigator not available");
			Toast.makeText(this, "导航初始化失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
