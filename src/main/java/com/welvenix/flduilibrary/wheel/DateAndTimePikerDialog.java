/*
 * Builds an AlertDialog around the timepicker layout, lets WheelMain set its wheels to the current
 * local time, and shows the dialog at once from the constructor. Button clicks go to the listener,
 * which is called without a null check, so one must be given.
 */
package com.welvenix.flduilibrary.wheel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.seldavan.zhyqpark.R;

import java.util.Calendar;

/**
 * 选择日期和时间的对话框，创建时就显示出来，停在当前时间。
 * 点“确定”把选中的时间（yyyy-MM-dd HH:mm）交给onPositive，点“取消”调用onNegative。
 */
public class DateAndTimePikerDialog {
	private final AlertDialog dialog;
	private final WheelMain wheelMain;

	/**
	 * @param timeStyle 滚轮样式，WheelMain.TIME_STYLE_TWO（年月日时分）
	 */
	public DateAndTimePikerDialog(Context context, int timeStyle, final OnBtnClickListener listener) {
		View timepickerview = LayoutInflater.from(context).inflate(R.layout.timepicker, null);
		wheelMain = new WheelMain(timepickerview);
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0 and WheelMain expects 1 to 12, hence the +1.
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));

		dialog = new AlertDialog.Builder(context)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The string is read when the button is pressed, so it holds the wheels'
						// values at that moment.
						listener.onPositive(wheelMain.getTime());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onNegative();
					}
				})
				.create();
		dialog.show();
	}

	public interface OnBtnClickListener {
		void onPositive(String time);

		void onNegative();
	}
}
