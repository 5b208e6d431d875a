/*
 * Builds a dialog with a date picker above a 24-hour time picker, both seeded from the arguments.
 * On confirm it formats the choice and passes it to the host activity if that activity implements
 * DataCallBack; otherwise the choice is dropped. Cancel only dismisses the dialog.
 */
package cn.com.pelrara.util.view.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期和时间选择框，确定后以 "yyyy-MM-dd HH:mm:00" 交给宿主界面的 DataCallBack
 */
@SuppressWarnings("deprecation")
public class DatePickerFragment extends DialogFragment {

	/**
	 * @param month 从0开始（Calendar.MONTH）；超出范围的值按日历顺延
	 */
	public static DatePickerFragment newInstance(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Calendar normalizes overflowing fields, so month 12, day 1 of one year is stored as
		// month 0, day 1 of the next, and the seconds are zeroed.
		c.set(year, month, day, hour, minute, 0);
		Bundle args = new Bundle();
		args.putInt("year", c.get(Calendar.YEAR));
		args.putInt("month", c.get(Calendar.MONTH));
		args.putInt("day", c.get(Calendar.DAY_OF_MONTH));
		args.putInt("hour", c.get(Calendar.HOUR_OF_DAY));
		args.putInt("minute", c.get(Calendar.MINUTE));
		DatePickerFragment fragment = new DatePickerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(getActivity());
		// No change listener is set; values are read only when confirm is pressed.
		datePicker.init(args.getInt("year"), args.getInt("month"), args.getInt("day"), null);
		final TimePicker timePicker = new TimePicker(getActivity());
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(args.getInt("hour"));
		timePicker.setCurrentMinute(args.getInt("minute"));
		layout.addView(datePicker);
		layout.addView(timePicker);
		return new AlertDialog.Builder(getActivity()).setTitle("选择时间").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months are 0-based, hence the +1: month 0, day 5 at 9:07
						// formats as "-01-05 09:07:00" after the four-digit year.
						String data = String.format("%04d-%02d-%02d %02d:%02d:00", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						if (getActivity() instanceof DataCallBack) {
							((DataCallBack) getActivity()).getData(data);
						}
					}
				}).setNegativeButton("取消", null).create();
	}
}
