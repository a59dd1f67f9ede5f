/*
 * Converts between millisecond timestamps, "yyyy.MM.dd HH:mm" strings and display text.
 * formatTimestamp and formatDateString both end in formatRelativeTime, which picks a label by
 * comparing the time with startOfDay and toYearBoundary of the current moment in the default time
 * zone. formatDuration turns seconds into a clock string through padTwoDigits. No state is shared,
 * since each call builds its own SimpleDateFormat or Calendar.
 */
package com.zenvetia.doctor.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期与字符串相互转换的工具类
 */
public class DateUtils {

	/**
	 * 是否空白字符串
	 *
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		// The literal text "null", in any letter case, counts as blank, and so does an empty
		// string.
		if (str == null || "".equals(str) || "null".equalsIgnoreCase(str))
			return true;
		// Only space, tab, CR and LF count as blank characters, so a string holding any other
		// character, such as a non-breaking space, is not blank.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
				return false;
		}
		return true;
	}

	public static String formatTimestamp(long timestamp) {
		return formatRelativeTime(timestamp);
	}

	public static String formatDateString(String dateStr) {
		// If parsing fails, the string is shown as it came rather than a made-up "刚刚".
		Date date = new Date();
		try {
			// parse reads from the start of the string and ignores trailing text, so "2014.08.25
			// 14:12:30" parses as 14:12.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			date = sdf.parse(dateStr);
		} catch (Exception e) {
			Log.e("DateFormat", e.getMessage());
			return dateStr;
		}
		return formatRelativeTime(date.getTime());
	}

    /**
     * 将时间戳转换后转为相对时间的形式
     *
     * 今天 0~60秒 : 刚刚
     * 今天 1分钟~60分钟 : X分钟前
     * 今天 60分钟以上 : X小时前
     * 昨天 : 昨天 14:12
     * 本年 : 14.08.25
     * 今年之前 : 2014.08.25
     *
     * @param timestamp 默认精度为毫秒
     * @return
     */
	public static String formatRelativeTime(long timestamp) {
        String res;

        // The clock is read once, so every branch below compares against the same instant.
        Date now = new Date();
        long nowtimestamp = now.getTime();
        Date startOfToday = startOfDay(now);

        // 今天
        if (timestamp >= startOfToday.getTime()) {
            // Integer division truncates: 150 minutes ago is 9,000,000 ms, and 9,000,000 /
            // 3,600,000 = 2, giving "2小时前". A timestamp later than now gives a negative difference
            // and falls through to "刚刚".
            if (nowtimestamp - timestamp >= 60 * 60 * 1000) {
                res = "" + (nowtimestamp - timestamp) / (60 * 60 * 1000) + "小时前";
            } else if (nowtimestamp - timestamp >= 60 * 1000) {
                res = "" + (nowtimestamp - timestamp) / (60 * 1000) + "分钟前";
            } else {
                res = "刚刚";
            }
        } else {
            // Steps back 24 hours from now and truncates to midnight, so at 10:00 today this gives
            // 00:00 of the previous day.
            Date startOfYesterday = startOfDay(new Date(nowtimestamp - 24 * 60 * 60 * 1000));
            if (timestamp >= startOfYesterday.getTime()) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                res = "昨天 " + sdf.format(timestamp);
            } else if (timestamp >= toYearBoundary(now).getTime()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd");
                res = sdf.format(timestamp);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                res = sdf.format(timestamp);
            }
        }

        return res;
	}

    /**
     * 转换为年界限，即当年 1 月 1 日 00:00:00.000
     * @param date
     * @return
     */
    public static Date toYearBoundary(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Day 1 of the year plus a zeroed time of day gives January 1 00:00:00.000 in the default
        // time zone.
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * 获得当天的零点
     * @param date 输入时间
     * @return 返回当天的 0:00
     */
    public static Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // The date fields are kept and only the time of day is zeroed.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }


	/**
	 * 将秒数格式化
	 * 小于1分钟： 00:xx
	 * 低于1小时： xx:xx
	 * 大于1小时： xx:xx:xx
	 *
	 * 大于 99:59:59 的显示 99:59:59
	 *
	 * @param duration 时长，单位秒
	 * @return
	 */
	public static String formatDuration(int duration) {
		// Zero and negative durations both show as "00:00".
		if (duration <= 0) return "00:00";

		// For 125 s: min = 2 and sec = 5, so the result is "02:05".
		int min = duration / 60;
		if (min < 60) {
			int sec = duration % 60;
			return padTwoDigits(min) + ":" + padTwoDigits(sec);
		}
		// For 3725 s: min = 62, h = 1, min becomes 2 and sec = 3725 - 3720 = 5, giving "01:02:05".
		int h = min / 60;
		// h exceeds 99 from 360000 s (100 hours) upward.
		if (h > 99) {
			return "99:59:59";
		}
		min %= 60;
		int sec = duration - (h * 3600 + min * 60);
		return padTwoDigits(h) + ":" + padTwoDigits(min) + ":" + padTwoDigits(sec);
	}

	/**
	 * 给一个小于100的非负整数格式化 如 1 -> 01
	 * @param num
	 * @return
	 */
	public static String padTwoDigits(int num) {
		// Only 0 to 9 get a leading zero. Negative numbers and numbers from 100 up are returned
		// unchanged, so -5 gives "-5".
		return num >= 0 && num < 10 ? "0" + Integer.toString(num) : num + "";
	}

	/**
	 * @param formatTime 时间字符串，格式 yyyy.MM.dd HH:mm
	 * @return 时间戳，单位毫秒；解析失败返回 0
	 */
	public static long parseDateTimeToMillis(String formatTime){
		// Uses the same pattern as formatDateString, so any string that one accepts also parses
		// here.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		Date date = new Date();
		try {
			date = sdf.parse(formatTime);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		Log.i("vito", date.toString());
		return date.getTime();
	}
}
