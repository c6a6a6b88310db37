package com.dralatix.utility;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times as the conference data holds them: dates as "yyyy-MM-dd", times of day as
 * "HH:mm:ss", moments as unix timestamps in seconds.
 */
public class DateTimeExtensions {

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "H:mm:ss";
	public static final String DISPLAY_TIME_FORMAT = "h:mm a";

	private static final long SECONDS_PER_MINUTE = 60;
	private static final long SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
	private static final long SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR;
	/** Above this a timestamp is taken to be in milliseconds rather than seconds. */
	private static final long MILLISECONDS_THRESHOLD = 100000000000L;

	private static final String[] DATE_TIME_PATTERNS = {
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", DATE_FORMAT
	};

	public static TimeZone getCurrentTimeZone() {
		return TimeZone.getDefault();
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * @return today's date as "yyyy-MM-dd".
	 */
	public static String getCurrentDateString() {
		return format(new Date(), DATE_FORMAT);
	}

	/**
	 * @param time a time of day, "HH:mm:ss" (or "HH:mm").
	 * @return the time to show, e.g. "9:30 AM"; the text itself when it can't be read.
	 */
	public static String formatTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		Date date = parse(time.trim(), TIME_FORMAT, "H:mm");
		return date == null ? time : format(date, DISPLAY_TIME_FORMAT);
	}

	/**
	 * @param unixTime a unix timestamp in seconds (milliseconds are recognised as well).
	 */
	public static String formatTime(long unixTime, String pattern) {
		return format(new Date(toMillis(unixTime)), pattern);
	}

	public static String formatTime(Date date, String pattern) {
		return date == null ? "" : format(date, pattern);
	}

	/**
	 * @param value a unix timestamp or a date and time ("yyyy-MM-dd HH:mm:ss", ...).
	 */
	public static String formatTime(String value, String pattern) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		try {
			return formatTime(Long.parseLong(value.trim()), pattern);
		} catch (NumberFormatException e) {
			Date date = parse(value.trim(), DATE_TIME_PATTERNS);
			return date == null ? value : format(date, pattern);
		}
	}

	/**
	 * @param date a date "yyyy-MM-dd" (a time may follow).
	 * @return the date in the pattern; the text itself when it can't be read.
	 */
	public static String formatDateString(String date, String pattern) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		Date parsed = parse(date.trim(), DATE_TIME_PATTERNS);
		return parsed == null ? date : format(parsed, pattern);
	}

	/**
	 * @return the date in the new pattern; the text itself when it can't be read in the old one.
	 */
	public static String convertDateStringFormat(String date, String fromPattern, String toPattern) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		Date parsed = parse(date.trim(), fromPattern);
		return parsed == null ? date : format(parsed, toPattern);
	}

	/**
	 * @param time        a time of day in the time pattern.
	 * @param date        a date "yyyy-MM-dd".
	 * @param timePattern the pattern of the time, e.g. "H:mm:ss"; a time without seconds ("H:mm") is read too.
	 * @return the unix timestamp (seconds) of that moment, 0 when it can't be read.
	 */
	public static long convertToUnixTimestamp(String time, String date, String timePattern) {
		if (TextUtils.isEmpty(date)) {
			return 0;
		}
		Date parsed;
		if (TextUtils.isEmpty(time)) {
			parsed = parse(date.trim(), DATE_FORMAT);
		} else {
			parsed = parse(date.trim() + " " + time.trim(), DATE_FORMAT + " " + timePattern, DATE_FORMAT + " H:mm");
		}
		return parsed == null ? 0 : parsed.getTime() / 1000;
	}

	/**
	 * @param seconds a duration in seconds.
	 * @return "m:ss", or "h:mm:ss" from an hour on.
	 */
	public static String getTimeString(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}

	/**
	 * @param startDate a unix timestamp (seconds), as text.
	 * @param endDate   a unix timestamp (seconds), as text.
	 * @return the span of days, e.g. "Jun 3 - 5, 2015" or "May 30 - Jun 2, 2015".
	 * @throws NumberFormatException when either is not a number.
	 */
	public static String mergeDateString(String startDate, String endDate) throws NumberFormatException {
		return mergeDateString(Long.parseLong(startDate.trim()), Long.parseLong(endDate.trim()));
	}

	public static String mergeDateString(long startDate, long endDate) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(toMillis(startDate));
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(toMillis(endDate));
		Date startTime = start.getTime();
		Date endTime = end.getTime();
		if (start.get(Calendar.YEAR) != end.get(Calendar.YEAR)) {
			return format(startTime, "MMM d, yyyy") + " - " + format(endTime, "MMM d, yyyy");
		}
		if (start.get(Calendar.MONTH) != end.get(Calendar.MONTH)) {
			return format(startTime, "MMM d") + " - " + format(endTime, "MMM d, yyyy");
		}
		if (start.get(Calendar.DAY_OF_MONTH) != end.get(Calendar.DAY_OF_MONTH)) {
			return format(startTime, "MMM d") + " - " + format(endTime, "d, yyyy");
		}
		return format(startTime, "MMM d, yyyy");
	}

	/**
	 * @param unixTime a unix timestamp (seconds), as text.
	 * @see #showDelayedTimeFromDateTime(long, String)
	 */
	public static String showDelayedTimeFromDateTime(String unixTime, String pattern) {
		if (TextUtils.isEmpty(unixTime)) {
			return "";
		}
		try {
			return showDelayedTimeFromDateTime(Long.parseLong(unixTime.trim()), pattern);
		} catch (NumberFormatException e) {
			return formatTime(unixTime, pattern);
		}
	}

	/**
	 * @return how long ago the moment was: "Just now", "5m ago", "3h ago", "Yesterday", or the
	 *         date in the pattern from two days on.
	 */
	public static String showDelayedTimeFromDateTime(long unixTime, String pattern) {
		if (unixTime <= 0) {
			return "";
		}
		long seconds = toMillis(unixTime) / 1000;
		long elapsed = System.currentTimeMillis() / 1000 - seconds;
		if (elapsed < 0) {
			return formatTime(seconds, pattern);
		} else if (elapsed < SECONDS_PER_MINUTE) {
			return "Just now";
		} else if (elapsed < SECONDS_PER_HOUR) {
			return (elapsed / SECONDS_PER_MINUTE) + "m ago";
		} else if (elapsed < SECONDS_PER_DAY) {
			return (elapsed / SECONDS_PER_HOUR) + "h ago";
		} else if (elapsed < 2 * SECONDS_PER_DAY) {
			return "Yesterday";
		}
		return formatTime(seconds, pattern);
	}

	/**
	 * The time of an activity feed card: "Just now", "5m", "3h", or the date in the pattern.
	 */
	public static String showDelayedTimeFromDateTimeForActivityFeed(long unixTime, String pattern) {
		if (unixTime <= 0) {
			return "";
		}
		long seconds = toMillis(unixTime) / 1000;
		long elapsed = System.currentTimeMillis() / 1000 - seconds;
		if (elapsed < 0) {
			return formatTime(seconds, pattern);
		} else if (elapsed < SECONDS_PER_MINUTE) {
			return "Just now";
		} else if (elapsed < SECONDS_PER_HOUR) {
			return (elapsed / SECONDS_PER_MINUTE) + "m";
		} else if (elapsed < SECONDS_PER_DAY) {
			return (elapsed / SECONDS_PER_HOUR) + "h";
		}
		return formatTime(seconds, pattern);
	}

	/**
	 * The time of a session card: "Now" while it runs, "In 20m" / "In 2h" before it starts on the
	 * same day, "Ended" once it is over the same day, else its date in the pattern.
	 */
	public static String showDelayedTimeFromDateTimeForPopularEvents(long unixStartTime, long unixEndTime, String pattern) {
		if (unixStartTime <= 0) {
			return "";
		}
		long start = toMillis(unixStartTime) / 1000;
		long end = unixEndTime > 0 ? toMillis(unixEndTime) / 1000 : start;
		long now = System.currentTimeMillis() / 1000;
		if (now >= start && now <= end) {
			return "Now";
		}
		if (now < start) {
			long until = start - now;
			if (until < SECONDS_PER_HOUR) {
				return "In " + Math.max(1, until / SECONDS_PER_MINUTE) + "m";
			} else if (until < SECONDS_PER_DAY) {
				return "In " + (until / SECONDS_PER_HOUR) + "h";
			}
		} else if (now - end < SECONDS_PER_DAY) {
			return "Ended";
		}
		return formatTime(start, pattern);
	}

	private static long toMillis(long unixTime) {
		return Math.abs(unixTime) >= MILLISECONDS_THRESHOLD ? unixTime : unixTime * 1000;
	}

	private static String format(Date date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
		} catch (IllegalArgumentException e) {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
		}
	}

	private static Date parse(String text, String... patterns) {
		for (String pattern : patterns) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setLenient(false);
				return format.parse(text);
			} catch (ParseException e) {
				// try the next pattern
			} catch (IllegalArgumentException e) {
				// not a usable pattern
			}
		}
		return null;
	}
}
