package cn.com.pelrara.util.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.com.pelrara.mobilepark.PelraraApplication;

/**
 * 车牌键盘：第一位为省份简称，其后为字母和数字（车牌不用 I、O）。
 * 普通车牌最后一位另可输入 挂学警港澳。键的 tag 为它输入的文字。
 */
public class KeyboardLayout extends LinearLayout {

	/** 车牌第一位可选的省份简称（另有武警 WJ） */
	private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
	private static final String DIGITS = "1234567890";
	private static final String[] LETTER_ROWS = { "QWERTYUP", "ASDFGHJKL", "ZXCVBNM" };
	/** 普通车牌最后一位的特殊字 */
	private static final String SPECIALS = "挂学警港澳";
	private static final String WJ = "WJ";
	private static final int PLATE_LENGTH_ORDINARY = 7;

	/**
	 * 输入一个字
	 */
	public interface KeyListener {
		void onClick(View v, String letter);
	}

	/**
	 * 删除键
	 */
	public interface BackListener {
		void onClick(View v);
	}

	private final Activity activity;
	private int plateType = 0;
	private KeyListener keyListener;
	private BackListener backListener;
	private final LinearLayout provincePanel;
	private final LinearLayout letterPanel;
	private final List<TextView> digitKeys = new ArrayList<TextView>();
	private final List<TextView> letterKeys = new ArrayList<TextView>();
	private final List<TextView> specialKeys = new ArrayList<TextView>();

	/**
	 * @param firstProvince 排在省份键第一个的简称（通常是所在省）
	 */
	public KeyboardLayout(Activity activity, String firstProvince) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#D1D5DB"));
		int pad = PelraraApplication.getFixPx(activity, 3);
		setPadding(pad, pad, pad, pad);

		// 省份键盘：所在省排第一
		List<String> provinces = new ArrayList<String>();
		if (firstProvince != null && firstProvince.length() > 0) {
			provinces.add(firstProvince);
		}
		for (int i = 0; i < PROVINCES.length(); i++) {
			String p = PROVINCES.substring(i, i + 1);
			if (!provinces.contains(p)) {
				provinces.add(p);
			}
		}
		provinces.add(WJ);
		provincePanel = new LinearLayout(activity);
		provincePanel.setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < provinces.size(); i++) {
			if (i % 9 == 0) {
				row = newRow(provincePanel);
			}
			addKey(row, provinces.get(i));
		}
		addBackKey(row);
		addView(provincePanel);

		// 字母数字键盘
		letterPanel = new LinearLayout(activity);
		letterPanel.setOrientation(VERTICAL);
		row = newRow(letterPanel);
		for (int i = 0; i < DIGITS.length(); i++) {
			digitKeys.add(addKey(row, DIGITS.substring(i, i + 1)));
		}
		for (String letters : LETTER_ROWS) {
			row = newRow(letterPanel);
			for (int i = 0; i < letters.length(); i++) {
				letterKeys.add(addKey(row, letters.substring(i, i + 1)));
			}
		}
		row = newRow(letterPanel);
		for (int i = 0; i < SPECIALS.length(); i++) {
			specialKeys.add(addKey(row, SPECIALS.substring(i, i + 1)));
		}
		addBackKey(row);
		addView(letterPanel);

		updateKeys("", 0);
	}

	private LinearLayout newRow(LinearLayout panel) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		panel.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.getFixPx(activity, 44)));
		return row;
	}

	private TextView newKey(LinearLayout row, String text, float weight) {
		TextView key = new TextView(activity);
		key.setText(text);
		key.setGravity(Gravity.CENTER);
		key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		key.setTextColor(Color.BLACK);
		key.setBackgroundColor(Color.WHITE);
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
		int margin = PelraraApplication.getFixPx(activity, 2);
		params.setMargins(margin, margin, margin, margin);
		row.addView(key, params);
		return key;
	}

	private TextView addKey(LinearLayout row, final String letter) {
		TextView key = newKey(row, letter, 1);
		key.setTag(letter);
		key.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (keyListener != null) {
					keyListener.onClick(v, letter);
				}
			}
		});
		return key;
	}

	private void addBackKey(LinearLayout row) {
		TextView back = newKey(row, "删除", 1.5f);
		back.setTag("back");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backListener != null) {
					backListener.onClick(v);
				}
			}
		});
	}

	/**
	 * @param plateType 0 普通车牌，1 新能源车牌
	 */
	public void setPlateType(int plateType) {
		this.plateType = plateType;
	}

	public void setKeyListener(KeyListener keyListener) {
		this.keyListener = keyListener;
	}

	public void setBackListener(BackListener backListener) {
		this.backListener = backListener;
	}

	/**
	 * 按输入位置切换键盘：第一位为省份，第二位只能是字母，其后字母和数字，
	 * 普通车牌最后一位可用特殊字
	 */
	public void updateKeys(String plate, int pos) {
		if (pos == 0) {
			provincePanel.setVisibility(VISIBLE);
			letterPanel.setVisibility(GONE);
			return;
		}
		provincePanel.setVisibility(GONE);
		letterPanel.setVisibility(VISIBLE);
		for (TextView key : digitKeys) {
			setKeyEnabled(key, pos >= 2);
		}
		for (TextView key : letterKeys) {
			setKeyEnabled(key, true);
		}
		boolean special = plateType == 0 && pos == PLATE_LENGTH_ORDINARY - 1;
		for (TextView key : specialKeys) {
			setKeyEnabled(key, special);
		}
	}

	private void setKeyEnabled(TextView key, boolean enabled) {
		key.setEnabled(enabled);
		key.setTextColor(enabled ? Color.BLACK : Color.LTGRAY);
	}

	/**
	 * 已输入的车牌能否转为新能源车牌：第二位起只能是字母和数字
	 *
	 * @return true 表示不能转换（需清空重输）
	 */
	public boolean isNewPlateLimit(String plate) {
		if (plate == null || plate.length() <= 1) {
			return false;
		}
		if (plate.startsWith(WJ)) {
			return true;
		}
		for (int i = 1; i < plate.length(); i++) {
			char c = plate.charAt(i);
			if (!((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 键盘高度（像素），未布局时先测量
	 */
	public int getKeyboadHeight() {
		if (getMeasuredHeight() == 0) {
			int width = getResources().getDisplayMetrics().widthPixels;
			measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return getMeasuredHeight();
	}
}
