/*
 * Converts between text timestamps, epoch milliseconds and display strings, and turns elapsed time
 * into relative labels. The static SimpleDateFormat fields are shared parsers and printers: most
 * methods parse with one of them (dateFormat for slash-separated input, dateFormat0 for
 * dash-separated input) and print with another. A parse failure is caught and logged, and the
 * method then returns null or an empty string instead of throwing. The relative-time methods
 * compare against System.currentTimeMillis(), so their results follow the device clock.
 */
package com.welvenix.flduilibrary.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**获取时间**/
public class TimeUtil {
	/**时间格式设置**/
	public static SimpleDateFormat dateFormat0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**时间格式设置**/
	public static SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**时间格式设置**/
	public static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	/**时间格式设置**/
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**时间格式设置**/
	public static SimpleDateFormat simpledate = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**时间格式设置**/
	public static SimpleDateFormat simpledate1 = new SimpleDateFormat("yyyy/MM/dd");
	/**时间格式设置**/
	public static SimpleDateFormat datesimple = new SimpleDateFormat("MM/dd HH:mm");
	/**时间格式设置**/
	public static SimpleDateFormat datesimple1 = new SimpleDateFormat("HH:mm");
	/**时间格式设置**/
	public static SimpleDateFormat datesimple2 = new SimpleDateFormat("MM-dd HH:mm");
	/**时间格式设置**/
	public static SimpleDateFormat datesimple3 = new SimpleDateFormat("MM月dd日");
	/**时间格式设置**/
	public static SimpleDateFormat datesimple4 = new SimpleDateFormat("MM-dd");

	/**
	 * description:时间格式转化
	 */
	public static String getFormatDate(SimpleDateFormat beforedateFormat,SimpleDateFormat afterdateformat,String time) {
		// Parses with the first format and prints with the second; for example, dateFormat2 into
		// datesimple4 turns "yyyy-MM-dd" text into "MM-dd". Text the first format can't parse
		// yields null.
		try {
			Date date = beforedateFormat.parse(time);
			return afterdateformat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * description:获取当前时间
	 */
	public static String getCurrentTime(String format){
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.getDefault());
		String currentTime = sdf.format(date);
		return currentTime;
	}
	/**
	 * description:获取当前时间
	 */
	public static String getCurrentTime(){
		// The default pattern has two spaces between the date and the time, so its output does not
		// have the layout of dateFormat0.
		return getCurrentTime("yyyy-MM-dd  HH:mm:ss");

	}


	/**
	 * description:将获取的时间转换成需要的格式
	 */
	public static String transferLongToDate(SimpleDateFormat dateFormat,Long millSec){
		// millSec is epoch milliseconds and is unboxed here, so a null value throws
		// NullPointerException.
		Date date= new Date(millSec);
		return dateFormat.format(date);
	}

	/**
	 * description:将获取的时间转换成需要的格式
	 */
	public static String transferLongToDate(String dateFormat,Long millSec){
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date= new Date(millSec);
		return sdf.format(date);
	}

	/**
	 * description:解析时间
	 */
	public static String parseActTime(String starttime,String endtime){
		String time = "";
		// The span is taken by whole-hour integer division, so 23 hours 59 minutes counts as 23
		// and keeps the short end form, while exactly 24 hours shows the end date.
		long ONE_HOUR=3600*1000;
		try {
			Date date = dateFormat.parse(starttime);
			Date date1=dateFormat.parse(endtime);
			long start=date.getTime();
			long end=date1.getTime();
			// 跨度不少于24小时时结束时间也显示日期
			boolean showEndDate=(end-start)/ONE_HOUR>=24;
			// Both strings are parsed again with the minute-precision pattern. parse reads only
			// the leading text it needs, so the seconds are ignored. A 30-hour span prints "MM/dd
			// HH:mm--MM/dd HH:mm", and a 3-hour span prints "MM/dd HH:mm--HH:mm".
			Date dates=simpledate.parse(starttime);
			Date datetime=simpledate.parse(endtime);
			if(showEndDate){
				time =  datesimple.format(dates)+"--"+datesimple.format(datetime);
			}else{
				time =  datesimple.format(dates)+"--"+datesimple1.format(datetime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns an empty string, not null, when either time fails to parse.
		return time;
	}
	/**
	 * description:时间格式转换
	 */
	public static String getMonth(String time){
		String month = null;
		try {
			// getMonth, getTime and getTime1 all read slash-format input and differ only in the
			// printer; this one gives "MM月dd日".
			Date date = dateFormat.parse(time);
			month =  datesimple3.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return month;
	}

	public static String getTime(String time){
		String formatted = null;
		try {
			Date date = dateFormat.parse(time);
			formatted =  datesimple2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatted;
	}

	/**
	 * description:时间格式转换
	 */
	public static String getTime1(String time){
		String formatted = null;
		try {
			Date date = dateFormat.parse(time);
			formatted =  datesimple.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatted;
	}


	/**
	 * description:获取时间
	 */
	public static String parseTime(String time){
		// Null or empty input returns null before any parsing is done.
		if(TextUtils.isEmpty(time)){
			return null;
		}

		long ONE_MINUTE = 60 * 1000;
		long ONE_HOUR = 60 * ONE_MINUTE;
		long ONE_DAY = 24 * ONE_HOUR;
		try {
			long millTime = dateFormat.parse(time).getTime();
			long nowTime = System.currentTimeMillis();
			long chaTime = nowTime - millTime;
			// The checks run from the longest span down, each with strict greater-than, so a value
			// on a boundary falls to the next smaller label: exactly 24 hours gives "18小时前", and 7
			// hours gives "5小时前". Any span over 90 days stays "3个月前".
			if (chaTime >  0) {
				if (chaTime > ONE_DAY * 90) {
					return "3个月前";
				} else if (chaTime > ONE_DAY * 60) {
					return "2个月前";
				} else if (chaTime > ONE_DAY * 30) {
					return "1个月前";
				} else if (chaTime > ONE_DAY * 10) {
					return "10天前";
				} else if (chaTime > ONE_DAY * 1) {
					return "1天前";
				} else if (chaTime > ONE_HOUR * 18) {
					return "18小时前";
				} else if (chaTime > ONE_HOUR * 15) {
					return "15小时前";
				} else if (chaTime > ONE_HOUR * 12) {
					return "12小时前";
				} else if (chaTime > ONE_HOUR * 10) {
					return "10小时前";
				} else if (chaTime > ONE_HOUR * 5) {
					return "5小时前";
				} else if(chaTime > ONE_HOUR * 3) {
					return "3小时前";
				}else if(chaTime > ONE_HOUR * 2) {
					return "2小时前";
				}else if (chaTime > ONE_HOUR * 1) {
					return "1小时前";
				} else if(chaTime > ONE_MINUTE * 30){
					return "30分钟前";
				}else if(chaTime > ONE_MINUTE * 10){
					return "10分钟前";
				}else if (chaTime > ONE_MINUTE * 5) {
					return "5分钟前";
				}  else if (chaTime > ONE_MINUTE ) {
					return "刚发布";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null also comes back for future times, for spans of one minute or less, and for text
		// that can't be parsed.
		return null;
	}

	/**
	 * description:获取评论时间
	 */
	public static String parseCommentTime(String time){
		if(TextUtils.isEmpty(time)){
			return "";
		}
		try {
			long ONE_MINUTE = 60 * 1000;
			long ONE_HOUR = 60 * ONE_MINUTE;
			long ONE_DAY = 24 * ONE_HOUR;
			// Expects dash-separated input, unlike parseTime. A future time gives a negative
			// difference, which is below one minute and so reads "1分钟前".
			long millTime = dateFormat0.parse(time).getTime();
			long nowTime = System.currentTimeMillis();
			long chaTime = nowTime - millTime;
			if(chaTime < ONE_MINUTE){
				return "1分钟前";
			}else if (chaTime < ONE_HOUR){
				int ftime= (int) (chaTime /ONE_MINUTE);
				return ftime+"分钟前";
			}else if (chaTime < ONE_DAY) {
				// Counts are truncated: 150 minutes gives 150 / 60 = 2, so "2小时前".
				int ftime = (int) (chaTime /ONE_HOUR);
				return ftime+"小时前";
			}else{
				int ftime= (int)(chaTime /ONE_DAY);
				return ftime+"天前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * description:将毫秒数格式化为时长
	 */
	public static String formatTime(Long ms) {
		// The Integer values are unboxed and widened to long in the arithmetic below, so a null ms
		// throws NullPointerException.
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		// Each unit takes what is left after the larger ones: 90061001 ms gives 1 day, 1 hour, 1
		// minute, 1 second and 1 millisecond, printed "1天1小时1分1秒1毫秒".
		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

		StringBuffer sb = new StringBuffer();
		// Zero units are skipped, so 60000 ms prints "1分" and 0 ms returns an empty string.
		if(day > 0) {
			sb.append(day+"天");
		}
		if(hour > 0) {
			sb.append(hour+"小时");
		}
		if(minute > 0) {
			sb.append(minute+"分");
		}
		if(second > 0) {
			sb.append(second+"秒");
		}
		if(milliSecond > 0) {
			sb.append(milliSecond+"毫秒");
		}
		return sb.toString();
	}

}
