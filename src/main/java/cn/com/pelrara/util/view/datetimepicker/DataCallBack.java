/*
 * Receives the formatted date or time string chosen in the picker dialogs.
 */
package cn.com.pelrara.util.view.datetimepicker;

/**
 * 日期时间选择结果，由宿主界面实现
 */
public interface DataCallBack {
	void getData(String data);
}
