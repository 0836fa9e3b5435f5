package com.zalralor.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The feeds' times.
 */
public class DateUtil {
	/** The feeds' date format, in UTC. */
	private static SimpleDateFormat format() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/** An event's timestamp (seconds since 1970) in milliseconds. */
	public static Long getEventTime(String timestamp) {
		return Long.parseLong(timestamp.trim()) * 1000L;
	}

	/** How long ago the date was: "now", "5m", "3h", "2d", or the date itself past a week; "" when it can't be read. */
	public static String getTimeElapsed(String date) {
		try {
			long seconds = (System.currentTimeMillis() - format().parse(date).getTime()) / 1000;
			if (seconds < 60) return "now";
			if (seconds < 3600) return seconds / 60 + "m";
			if (seconds < 86400) return seconds / 3600 + "h";
			if (seconds < 7 * 86400) return seconds / 86400 + "d";
			return date.substring(0, 10);
		} catch (ParseException | NullPointerException e) {
			return "";
		}
	}
}
