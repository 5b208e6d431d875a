package cn.com.pelrara.mobilepark.park;

import android.view.View;

/**
 * Long-click callback of the list adapters: the view pressed (its tag carries the row's data) and
 * an action code chosen by the adapter.
 */
public interface OnUserLongClickListener {
	void onUserLongClick(View v, int action);
}
