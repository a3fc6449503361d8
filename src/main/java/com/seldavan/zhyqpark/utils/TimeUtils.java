/*
 * Converts "yyyy-MM-dd HH:mm" strings into display forms: month and day, a month label pair, an
 * age, an activity span, and a relative comment time. Every parser reads its input with the shared
 * dateFormat0, so a string without the time part does not parse. The results are rendered with the
 * other static formats. A parse failure is printed, and the method returns null, 0 or "" depending
 * on which one was called.
 */
package com.seldavan.zhyqpark.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeUtils {

	/**
	 * SimpleDateFormat keeps mutable state, so these shared static instances should be used from
	 * one thread at a time.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat dateFormat0 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat datesimple = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * The colon separator here is what parseTimeStrings splits on, so the two must stay in step.
	 */
	public static SimpleDateFormat datesimple1 = new SimpleDateFormat("MM:dd");
	private static SimpleDateFormat datesimple2 = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat datesimple_cn = new SimpleDateFormat("MM月dd日 HH:mm");
	public static String[] month = {"一月","二月","三月","四月","五月","六月",
			"七月","八月","九月","十月","十一月","十二月",};
	public static String[] month1 = {"01","02","03","04","05","06",
		"07","08","09","10","11","12",};
	public static Map<String, String> monthMap = new HashMap<String, String>();
	/**
	 * 解析时间（yyyy-MM-dd HH:mm），输出月和日：MM:dd
	 *
	 * @param time
	 * @return
	 */
	public static String parseTime(String time) {
		// For an input in month 07 on day 01, the result is "07:01". It is null for an empty input
		// or an unparseable one.
		if (TextUtils.isEmpty(time)) return null;
		String date = null;
		try {
			Date d = dateFormat0.parse(time);
			date = datesimple1.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 解析时间，tiemStr过来的格式是：yyyy-MM-dd HH:mm 即：2015-07-01 19:23 自定义输出格式。
	 *
	 * @param timeStr
	 * @param dateFormat
	 * @return
	 */
	public static String parseTime(String timeStr, SimpleDateFormat dateFormat) {
		if (TextUtils.isEmpty(timeStr)) return null;
		String date = null;
		try {
			// The input is always read with dateFormat0, whatever output format is passed.
			Date d = dateFormat0.parse(timeStr);
			date = dateFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	public static Map<String, String> getMonthMap() {
		// Builds a fresh local map on each call, separate from the static monthMap field.
		Map<String, String> monthMap = new HashMap<String, String>();
		monthMap.put("01","一月");
		monthMap.put("02","二月");
		monthMap.put("03","三月");
		monthMap.put("04","四月");
		monthMap.put("05","五月");
		monthMap.put("06","六月");
		monthMap.put("07","七月");
		monthMap.put("08","八月");
		monthMap.put("09","九月");
		monthMap.put("10","十月");
		monthMap.put("11","十一月");
		monthMap.put("12","十二月");
		return monthMap;
	}
	public static String[] parseTimeStrings(String timeStr) {
		String[] timeStrings = null;
		String str = parseTime(timeStr);
		if (!TextUtils.isEmpty(str)) {
			// Splits the "MM:dd" result, for example ["07","01"], then swaps the first element for
			// its month label, giving the label for month seven and "01".
			timeStrings = parseTime(timeStr).split(":");
			Map<String, String> monthMap = getMonthMap();
			timeStrings[0] = monthMap.get(timeStrings[0]);
		}
		return timeStrings;
	}
	/**
	 * 根据生日算出年龄
	 *
	 * @param birthday
	 * @return
	 */
	public static int getAgeByBirthday(String birthday) {
		// The birthday must also carry HH:mm; a date-only string fails to parse, and the method
		// returns 0.
		if (TextUtils.isEmpty(birthday)) return 0;
		int age = 0;
		try {
			Date mbir = dateFormat0.parse(birthday);
			Calendar cal = Calendar.getInstance();
			if (cal.before(mbir)) {
				throw new IllegalArgumentException(
						"The birthDay is before Now.It's unbelievable!");
			}
			int yearNow = cal.get(Calendar.YEAR);
			int monthNow = cal.get(Calendar.MONTH) + 1;
			int dayofMonthNow = cal.get(Calendar.DAY_OF_MONTH);
			cal.setTime(mbir);
			int yearBirth = cal.get(Calendar.YEAR);
			int monthBirth = cal.get(Calendar.MONTH) + 1;
			int dayofMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
			// Year difference, reduced by one if this year's birthday has not arrived. With a
			// difference of 24, a birth month of 3 on day 15, and today in month 3 on day 10, the
			// result is 23.
			age = yearNow - yearBirth;
			if(monthNow <= monthBirth) {
				if (monthNow == monthBirth) {
					if(dayofMonthNow < dayofMonthBirth) {
						age--;
					}
				} else {
					age--;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return age;
	}

	/**
	 * 活动时间
	 *
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static String parseActTime(String startTime, String endTime) {

		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
			return "";
		}
		String viewTime = "";
		// The long literal keeps the product in long arithmetic; the division then truncates whole
		// hours, so a span of 23h59m counts as 23.
		long ONE_HOUR = 1000 * 60 * 60l;
		try {
			long time = ((dateFormat0.parse(endTime).getTime() - dateFormat0
					.parse(startTime).getTime()) / (ONE_HOUR));
			// A span of 24 hours or more shows both ends with month and day; a shorter one shows
			// only HH:mm for the end, as in "…日 09:00--17:30".
			boolean tell = (time >= 24);
			Date date = dateFormat0.parse(startTime);
			Date datetime = dateFormat0.parse(endTime);
			if (tell) {
				viewTime = datesimple_cn.format(date) + "--" + datesimple_cn.format(datetime);
			} else {
				viewTime = datesimple_cn.format(date) + "--" + datesimple2.format(datetime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return viewTime;
	}

	/**
	 * 评论的发表时间为简洁明了样式：如--2分钟前，1小时前；一天前
	 *
	 * @param time
	 * @return
	 */
	public static String parseCommentTime(String time) {
		if (TextUtils.isEmpty(time)) return "";
		String result;
		long ONE_MINUTE = 60000l;
		long ONE_HOUR = 3600000l;
		long ONE_DAY = 86400000l;
		try {
			Date date = dateFormat0.parse(time);
			// 毫秒ms
			long loadTime = date.getTime();
			long nowTime = System.currentTimeMillis();
			// A negative difference, from a time in the future, falls into the first branch and
			// also shows one minute.
			long chaTime = nowTime - loadTime;
			// 1. 出现时间少于1分钟显示：1分钟前
			// 2. 1分钟-1小时之间显示，多少分钟前
			// 3. 1小时到一天之间显示，多少小时前
			// 4. 超过一天显示 多少天前
			if (chaTime < ONE_MINUTE) {
				result = 1 + "分钟前";
			} else if (chaTime < ONE_HOUR) {
				int ftime=(int) (chaTime / ONE_MINUTE);
				result = ftime +"分钟前";
			} else if (chaTime<ONE_DAY) {
				// Each branch truncates. For example, 125 minutes is 7,500,000 ms, which divided
				// by ONE_HOUR gives 2 hours.
				int ftime=(int) (chaTime / ONE_HOUR);
				result = ftime +"小时前";
			}else{
				int ftime=(int) (chaTime / ONE_DAY);
				result = ftime +"天前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
			result = "";
		}

		return result;
	}
}
