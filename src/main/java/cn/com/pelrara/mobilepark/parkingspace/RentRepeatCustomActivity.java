/*
 * Lets the user pick weekdays for a rental repeat. onCreate pre-ticks the boxes named by the
 * comma-separated rentRepeatStr extra, and the 确定 button calls confirm, which returns the ticked
 * days as an ascending comma list under repeatCustom, or stays open with a toast when none is
 * ticked.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;

/**
 * 自定义重复：勾选周一至周日中的若干天。extra rentRepeatStr 为当前的重复代码，
 * 点“确定”返回 RESULT_OK，extra repeatCustom 为所选星期（1..7，逗号分隔，升序）。
 */
public class RentRepeatCustomActivity extends BaseActivity {

	private static final String TAG = RentRepeatCustomActivity.class.getSimpleName();

	/**
	 * Box i in this order stands for day code i + 1, so index 0 is code 1.
	 */
	private static final int[] DAY_IDS = {R.id.cb_repeat_day1, R.id.cb_repeat_day2, R.id.cb_repeat_day3,
			R.id.cb_repeat_day4, R.id.cb_repeat_day5, R.id.cb_repeat_day6, R.id.cb_repeat_day7};

	private CheckBox[] cbDays = new CheckBox[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rent_repeat_custom_activity);
		setPageTitle("自定义重复");
		initGoBack();
		setBtnRightBtn("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		for (int i = 0; i < 7; i++) {
			cbDays[i] = (CheckBox) findViewById(DAY_IDS[i]);
		}
		// 只有星期代码（1..7）才预先勾选；今天(0)、法定工作日(8)、节假日(9)不对应星期
		String repeatStr = getIntent().getStringExtra("rentRepeatStr");
		if (repeatStr != null) {
			for (String day : repeatStr.split(",")) {
				try {
					// For example "1,3,8" ticks boxes 1 and 3; 8 is out of range and non-numeric
					// parts are skipped.
					int d = Integer.parseInt(day.trim());
					if (d >= 1 && d <= 7) {
						cbDays[d - 1].setChecked(true);
					}
				} catch (NumberFormatException e) {
					// 非星期代码，忽略
				}
			}
		}
	}

	private void confirm() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (cbDays[i].isChecked()) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				// Scanning indices in order makes the result ascending, e.g. boxes 1 and 3 give
				// "1,3".
				sb.append(i + 1);
			}
		}
		if (sb.length() == 0) {
			showToast("请至少选择一天");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("repeatCustom", sb.toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
