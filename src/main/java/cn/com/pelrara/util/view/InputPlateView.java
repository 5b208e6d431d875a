/*
 * Shows a row of one-character boxes for entering a vehicle plate, seven in ordinary mode and
 * eight in new-energy mode, and drives a KeyboardLayout placed into a container supplied by the
 * host. initWork must run after construction to bind the activity and container, hook up the mode
 * switch and build the boxes; until then initKeyBoard returns at once. Tapping a box opens the
 * keyboard on it. Each key fills the box and moves to the next, back clears the box and moves
 * left, and the last key hides the keyboard. The plate text lives only in the box TextViews,
 * written by setPlate and read by getPlate.
 */
package cn.com.pelrara.util.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.UserConfig;

/**
 * 输入车牌号控件
 */
public class InputPlateView extends LinearLayout {

	public static final int PLATE_MODE_ORDINARY = 0;// 普通车牌
	public static final int PLATE_MODE_NEW_ENERGY = 1;// 新能源车牌
	public static final int PLATE_MODE_NEW_ENERGY_LENGTH = 8;// 新能源车牌车牌号码长度
	private View view;
	private Activity activity;
	private View v_plate_input_top;
	private TextView tv_plate_input;
	private LinearLayout ll_car_num;
	private LinearLayout ll_plate_change;
	private TextView tv_plate_change;
	private View v_plate_input_bottom;
	private InputMethodManager imm;
	private LinearLayout llKeyboard;
	private KeyboardLayout keyboard;
	private OnUserKeyboardListener onUserKeyboardListener;
	private OnUserSpecialListener onUserSpecialListener;
	private boolean keyboardShow = false;// 是否显示键盘
	/**
	 * Decides the box count in initPlateInput. setPlateMode changes only this field and does not
	 * rebuild the boxes.
	 */
	private int plateMode = 0;// 0为普通车牌7位，1为新能源车牌8位
	/**
	 * -1 means no box has been opened yet. A mode switch reopens the keyboard only when this is
	 * above -1.
	 */
	private int lastPosition = -1;// 最后的位置

	// 输入车牌号监听
	public static interface OnUserKeyboardListener {
		public void onKeyClick(View v, String letter);

		public void onKeyBack(View v);
	}

	// 特殊需求监听
	public static interface OnUserSpecialListener {
		public void onKeyClickSpecial();// 输入完成最后一位后需要特殊处理

		public void onAfterInitKeyBorad();// 初始化键盘后需要特殊处理
	}

	public void setOnUserKeyboardListener(OnUserKeyboardListener onUserKeyboardListener) {
		this.onUserKeyboardListener = onUserKeyboardListener;
	}

	public void setOnUserSpecialListener(OnUserSpecialListener onUserSpecialListener) {
		this.onUserSpecialListener = onUserSpecialListener;
	}

	public InputPlateView(Context context) {
		super(context);
		initView(context);
	}

	public InputPlateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public InputPlateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, so the layout's root params are not applied and addView uses
		// this LinearLayout's defaults.
		view = LayoutInflater.from(context).inflate(R.layout.plate_input, null);

		v_plate_input_top = view.findViewById(R.id.v_plate_input_top);
		tv_plate_input = (TextView) view.findViewById(R.id.tv_plate_input);
		ll_car_num = (LinearLayout) view.findViewById(R.id.ll_car_num);
		ll_plate_change = (LinearLayout) view.findViewById(R.id.ll_plate_change);
		tv_plate_change = (TextView) view.findViewById(R.id.tv_plate_change);
		v_plate_input_bottom = view.findViewById(R.id.v_plate_input_bottom);

		addView(view);
	}

	public void initWork(Activity activity, LinearLayout llKeyboard) {
		this.activity = activity;
		this.llKeyboard = llKeyboard;
		// Used only to hide the system soft keyboard when the custom keyboard opens.
		imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		ll_plate_change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (plateMode == PLATE_MODE_ORDINARY) {// 切换到新能源车牌
					plateMode = PLATE_MODE_NEW_ENERGY;
					tv_plate_change.setText("切换到普通车牌");
					initPlateInput(plateMode);
					if (lastPosition > -1) {
						// If isNewPlateLimit returns true, the text is cleared and input restarts
						// at box 0; otherwise the keyboard reopens on the box last used.
						if (keyboard.isNewPlateLimit(getPlate())) {// 不符合新能源车牌规则时清空重输
							setPlate("");
							initKeyBoard(0, plateMode);
						} else {
							initKeyBoard(lastPosition, plateMode);
						}
					}
				} else if (plateMode == PLATE_MODE_NEW_ENERGY) {// 切换到普通车牌
					plateMode = PLATE_MODE_ORDINARY;
					tv_plate_change.setText("切换到新能源车牌");
					initPlateInput(plateMode);
					// Ordinary mode has one box fewer. The eighth box, index 7, no longer exists,
					// so the position moves to index 6.
					if (lastPosition == PLATE_MODE_NEW_ENERGY_LENGTH - 1) {
						lastPosition = PLATE_MODE_NEW_ENERGY_LENGTH - 2;
					}
					if (lastPosition > -1) {
						initKeyBoard(lastPosition, plateMode);
					}
				}
			}
		});
		initPlateInput(0);
	}

	/**
	 * 初始化车牌输入框
	 * 
	 * @param type
	 */
	private void initPlateInput(int type) {
		// The text is read before the boxes are removed, because the boxes are its only store.
		String plate = getPlate();
		ll_car_num.removeAllViews();
		if (type == PLATE_MODE_ORDINARY) {
			for (int i = 0; i < 7; i++) {
				TextView textView = new TextView(getContext());
				textView.setBackgroundResource(R.drawable.selector_plate_input);
				// Every box except the last gets a separator drawable on its right edge.
				if (i != 6) {// 最后一个框不需要添加分隔线
					Drawable drawableLin = getResources().getDrawable((R.drawable.plate_input_line));
					drawableLin.setBounds(0, 0, drawableLin.getMinimumWidth(), drawableLin.getMinimumHeight());
					textView.setCompoundDrawables(null, null, drawableLin, null);
				}
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(22);
				textView.setTextColor(Color.BLACK);
				textView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						PelraraApplication.getFixPx(getContext(), 30), ViewGroup.LayoutParams.MATCH_PARENT);

				textView.setLayoutParams(params);
				ll_car_num.addView(textView);
			}
		} else if (type == PLATE_MODE_NEW_ENERGY) {
			for (int i = 0; i < PLATE_MODE_NEW_ENERGY_LENGTH; i++) {
				TextView textView = new TextView(getContext());
				textView.setBackgroundResource(R.drawable.selector_plate_input);
				if (i != PLATE_MODE_NEW_ENERGY_LENGTH - 1) {// 最后一个框不需要添加分隔线
					Drawable drawableLin = getResources().getDrawable((R.drawable.plate_input_line));
					drawableLin.setBounds(0, 0, drawableLin.getMinimumWidth(), drawableLin.getMinimumHeight());
					textView.setCompoundDrawables(null, null, drawableLin, null);
				}
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(22);
				textView.setTextColor(Color.BLACK);
				textView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						PelraraApplication.getFixPx(getContext(), 30), ViewGroup.LayoutParams.MATCH_PARENT);

				textView.setLayoutParams(params);
				ll_car_num.addView(textView);
			}
		}
		for (int i2 = 0; i2 < ll_car_num.getChildCount(); i2++) {
			// Each box is tagged with its index so its click listener knows which box was tapped.
			// The listener uses the mode the boxes were built for.
			ll_car_num.getChildAt(i2).setTag(i2);
			ll_car_num.getChildAt(i2).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (int) v.getTag();
					lastPosition = position;
					initKeyBoard(position, type);
				}
			});
		}
		// Restores the text into the new boxes. setPlate fills only as many boxes as exist, so
		// going from 8 boxes to 7 drops the eighth character.
		setPlate(plate);
	}

	/**
	 * 点击输入框弹出相应键盘
	 * 
	 * @param position
	 * @param plateType
	 */
	public void initKeyBoard(int position, final int plateType) {
		// Returns without doing anything until initWork has supplied the activity and container.
		if (activity == null || llKeyboard == null) {
			return;
		}
		lastPosition = position;
		llKeyboard.setVisibility(View.VISIBLE);
		keyboardShow = true;
		if (imm.isActive()) {
			if (activity.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		}
		// Resets every box to the normal background, then highlights only the box being edited.
		for (int i = 0; i < ll_car_num.getChildCount(); i++) {
			ll_car_num.getChildAt(i).setBackgroundResource(R.drawable.selector_plate_input);
		}
		final TextView tv_key = (TextView) ll_car_num.getChildAt(position);
		tv_key.setBackgroundResource(R.drawable.plate_input_bg);
		final int p = position;
		// The keyboard is built once and reused. Later calls only change its plate type and
		// replace its listeners.
		if (keyboard == null) {
			String first = "";// 默认为鄂
			if (!"".equalsIgnoreCase(UserConfig.getPlateFirst())) {
				first = UserConfig.getPlateFirst();
			} else {
				first = "\u9102";
			}

			keyboard = new KeyboardLayout(activity, first);
			keyboard.setPlateType(plateType);
			llKeyboard.addView(keyboard);

			// Returning true consumes every touch on the container so it does not pass through to
			// views behind it.
			llKeyboard.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		keyboard.setPlateType(plateType);
		// Replaced on every call. Each listener captures this box and index, so keys always go to
		// the box currently selected.
		keyboard.setKeyListener(new KeyboardLayout.KeyListener() {

			@Override
			public void onClick(View v, String letter) {
				// The two-letter key "WJ" gets smaller text so it fits in one box.
				if (letter != null && letter.equalsIgnoreCase("WJ")) {
					tv_key.setTextSize(14f);
					tv_key.setText(letter);
				} else {
					tv_key.setTextSize(22);
					tv_key.setText(letter);
				}
				// Moves to the next box, or on the last box hides the keyboard and notifies the
				// special listener. The host's onKeyClick runs after this step.
				if (p < ll_car_num.getChildCount() - 1) {
					initKeyBoard(p + 1, plateType);
				} else {
					llKeyboard.setVisibility(View.GONE);
					keyboardShow = false;
					if (onUserSpecialListener != null) {
						onUserSpecialListener.onKeyClickSpecial();
					}
				}
				if (onUserKeyboardListener != null) {
					onUserKeyboardListener.onKeyClick(v, letter);
				}
			}
		});

		keyboard.setBackListener(new KeyboardLayout.BackListener() {

			@Override
			public void onClick(View v) {
				// Clears the current box, then steps left. At box 0 the keyboard stays on box 0.
				tv_key.setText("");
				if (p > 0) {
					initKeyBoard(p - 1, plateType);
				}

				if (onUserKeyboardListener != null) {
					onUserKeyboardListener.onKeyBack(v);
				}

			}
		});
		// Passes the current plate text and box index to the keyboard each time it opens on a box.
		keyboard.updateKeys(getPlate(), p);
		if (onUserSpecialListener != null) {
			onUserSpecialListener.onAfterInitKeyBorad();
		}
	}

	public KeyboardLayout getKeyboard() {
		return keyboard;
	}

	public View getV_plate_input_top() {
		return v_plate_input_top;
	}

	public TextView getTv_plate_input() {
		return tv_plate_input;
	}

	public LinearLayout getLl_car_num() {
		return ll_car_num;
	}

	public LinearLayout getLl_plate_change() {
		return ll_plate_change;
	}

	public TextView getTv_plate_change() {
		return tv_plate_change;
	}

	public View getV_plate_input_bottom() {
		return v_plate_input_bottom;
	}

	public boolean isKeyboardShow() {
		return keyboardShow;
	}

	public void setKeyboardShow(boolean keyboardShow) {
		this.keyboardShow = keyboardShow;
	}

	public int getPlateMode() {
		return plateMode;
	}

	public void setPlateMode(int plateMode) {
		this.plateMode = plateMode;
	}

	/**
	 * 设置车牌输入框的值
	 * 
	 * @param plate
	 */
	public void setPlate(String plate) {
		// Null or empty input blanks every box and resets its background.
		if (plate == null || plate.isEmpty()) {
			for (int i = 0; i < ll_car_num.getChildCount(); i++) {
				TextView textView = (TextView) ll_car_num.getChildAt(i);
				textView.setBackgroundResource(R.drawable.selector_plate_input);
				textView.setText("");
			}
			return;
		}
		// index is a position in the string, separate from the box index i, because a leading "WJ"
		// fills box 0 with two characters. For "WJ12345", box 0 gets "WJ", index jumps to 2, and
		// box 1 gets "1". Boxes past the end of the string keep their old text.
		int index = 0;
		for (int i = 0; i < ll_car_num.getChildCount(); i++) {
			if (plate.length() >= index + 1) {
				TextView textView = (TextView) ll_car_num.getChildAt(i);
				String text = (index == 0 && plate.toUpperCase().startsWith("WJ")) ? plate.substring(0, 2)
						: plate.substring(index, index + 1);
				index += text.length();
				if (text != null && text.equalsIgnoreCase("WJ")) {
					textView.setTextSize(14f);
					textView.setText(text);
				} else {
					textView.setTextSize(22);
					textView.setText(text);
				}
			}
		}
	}

	/**
	 * 获取输入框的车牌
	 * 
	 * @return
	 */
	public String getPlate() {
		// Joins the text of the visible boxes, removes spaces and uppercases the result. Empty
		// boxes add nothing, so boxes "a", "", "b" give "AB".
		String plate = "";
		for (int i = 0; i < ll_car_num.getChildCount(); i++) {
			if (ll_car_num.getChildAt(i).getVisibility() == View.VISIBLE) {
				TextView textView = (TextView) ll_car_num.getChildAt(i);
				plate += textView.getText();
			}
		}
		return plate.trim().replaceAll(" ", "").toUpperCase();
	}
}
