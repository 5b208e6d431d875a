package cn.com.pelrara.mobilepark.park;

import android.view.View;

/**
 * Click callback of the list adapters: the view clicked (its tag carries the row's data) and an
 * action code chosen by the adapter.
 */
public interface OnUserClickListener {
	void onUserClick(View v, int action);
}
