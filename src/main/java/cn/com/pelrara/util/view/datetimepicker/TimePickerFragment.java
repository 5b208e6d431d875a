/*
 * Shows the system time dialog in 24-hour mode at the hour and minute from the arguments. On set
 * it sends "HH:mm:00" to the host activity when that activity implements DataCallBack.
 */
package cn.com.pelrara.util.view.datetimepicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * 时间选择框，确定后以 "HH:mm:00" 交给宿主界面的 DataCallBack
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public static TimePickerFragment newInstance(int hour, int minute) {
		Bundle args = new Bundle();
		args.putInt("hour", hour);
		args.putInt("minute", minute);
		TimePickerFragment fragment = new TimePickerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Hour and minute pass through as given, without the normalizing the date dialog does.
		return new TimePickerDialog(getActivity(), this, args.getInt("hour"), args.getInt("minute"), true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Values are zero-padded, so hour 9, minute 5 becomes "09:05:00"; other hosts get nothing.
		if (getActivity() instanceof DataCallBack) {
			((DataCallBack) getActivity()).getData(String.format("%02d:%02d:00", hourOfDay, minute));
		}
	}
}
