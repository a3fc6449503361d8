/*
 * Finds five NumberPickers in the inflated view, sets their ranges and starting values in
 * initDateTimePicker, and formats their values into one string in getTime. The day picker's
 * maximum is recomputed whenever the year or the month changes, so the day never exceeds the
 * length of the chosen month.
 */
package com.welvenix.flduilibrary.wheel;

import android.view.View;
import android.widget.NumberPicker;

import com.seldavan.zhyqpark.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 驱动timepicker布局里的年、月、日、时、分五个滚轮。日的范围随年和月变化（含闰年）。
 */
public class WheelMain {
	/** 年月日时分，结果格式为yyyy-MM-dd HH:mm **/
	public static final int TIME_STYLE_TWO = 2;

	/** 年滚轮在当前年份前后各放这么多年 **/
	private static final int YEAR_SPAN = 10;

	private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			// Pads to two digits: 5 becomes "05".
			return String.format(Locale.US, "%02d", value);
		}
	};

	private final NumberPicker wv_year;
	private final NumberPicker wv_month;
	private final NumberPicker wv_day;
	private final NumberPicker wv_hours;
	private final NumberPicker wv_mins;

	public WheelMain(View view) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
		wv_hours = (NumberPicker) view.findViewById(R.id.hour);
		wv_mins = (NumberPicker) view.findViewById(R.id.min);
	}

	/**
	 * 设置各滚轮的范围并停在给定的时间上（month为1到12）。
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		// For 2024 this gives 2014 to 2034; the year is not padded.
		setRange(wv_year, year - YEAR_SPAN, year + YEAR_SPAN, year, false);
		setRange(wv_month, 1, 12, month, true);
		// The first day range comes from the starting year and month. For example, February 2024
		// gives 1 to 29.
		setRange(wv_day, 1, daysOfMonth(year, month), day, true);
		setRange(wv_hours, 0, 23, hour, true);
		setRange(wv_mins, 0, 59, minute, true);

		NumberPicker.OnValueChangeListener dayRangeUpdater = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// NumberPicker把超出新范围的值收到最大值，比如3月31日换到2月就成了2月28日或29日
				wv_day.setMaxValue(daysOfMonth(wv_year.getValue(), wv_month.getValue()));
			}
		};
		// Hour and minute do not affect the day range, so they get no listener.
		wv_year.setOnValueChangedListener(dayRangeUpdater);
		wv_month.setOnValueChangedListener(dayRangeUpdater);
	}

	/** 选中的时间，格式yyyy-MM-dd HH:mm **/
	public String getTime() {
		// For example "2024-02-29 09:05".
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", wv_year.getValue(),
				wv_month.getValue(), wv_day.getValue(), wv_hours.getValue(), wv_mins.getValue());
	}

	private static void setRange(NumberPicker picker, int min, int max, int value, boolean twoDigits) {
		// The range is set before the value, so setValue lands inside it.
		picker.setMinValue(min);
		picker.setMaxValue(max);
		if (twoDigits) {
			picker.setFormatter(TWO_DIGITS);
		}
		picker.setValue(value);
		// Keeps the picker's inner text field from taking focus, so the value is changed by
		// scrolling rather than by typing.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	private static int daysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time fields, so only year, month and day 1 are set. The month -
		// 1 is needed because Calendar months start at 0. getActualMaximum then gives 29 for
		// February 2024, 28 for February 2023, and 30 or 31 for other months.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
