package com.dralatix.core.tools.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import org.slf4j.LoggerFactory;
import org.slf4j.spi.LocationAwareLogger;

import java.util.Date;
import java.util.Locale;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

/**
 * The app's logging facade. A log line is built with a tag (a class name or an explicit tag) and
 * an optional key naming the area it belongs to, then handed on to logback through SLF4J, which writes it to
 * logcat and to the day's file in external storage's DralaTix/logs/ (the developer tools export that folder):
 * <pre>
 * QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update check started");
 * QL.tag(TAG).e("Could not read file", e);
 * </pre>
 */
public class QL {

	/** Areas of the app a log line can be keyed with. */
	public enum LOG_KEY {
		Lifecycle, Localization, DatabaseUpdate, DatabaseSwap
	}

	private static final String DEFAULT_TAG = "QL";
	private static final int MAX_TAG_LENGTH = 23;

	private static String sLogFile;

	private QL() {
	}

	/**
	 * @param tag the tag of the log lines.
	 */
	public static Logger tag(String tag) {
		return new Logger(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);
	}

	/**
	 * @param source the object logging; its class name (or its enclosing class's, for an anonymous class) is the tag.
	 */
	public static Logger with(Object source) {
		return new Logger(getTagFor(source));
	}

	private static String getTagFor(Object source) {
		if (source == null) {
			return DEFAULT_TAG;
		}
		Class<?> clazz = source.getClass();
		while (clazz.isAnonymousClass() && clazz.getEnclosingClass() != null) {
			clazz = clazz.getEnclosingClass();
		}
		String name = clazz.getSimpleName();
		return TextUtils.isEmpty(name) ? DEFAULT_TAG : name;
	}

	/** Sets logback to logcat and to the day's file, again when the day or the external storage changes. */
	private static synchronized void configure() {
		String logFile = Environment.getExternalStorageDirectory() + "/DralaTix/logs/" + String.format(Locale.US, "%tF", new Date()) + ".log";
		if (logFile.equals(sLogFile)) {
			return;
		}
		sLogFile = logFile;
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		context.reset();
		FileAppender<ILoggingEvent> file = new FileAppender<ILoggingEvent>();
		file.setContext(context);
		file.setFile(logFile);
		file.setEncoder(encoder(context, "%d{HH:mm:ss.SSS} %-5level %logger: %msg%n"));
		file.start();
		LogcatAppender logcat = new LogcatAppender();
		logcat.setContext(context);
		logcat.setEncoder(encoder(context, "%msg"));
		logcat.start();
		context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).addAppender(file);
		context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).addAppender(logcat);
	}

	private static PatternLayoutEncoder encoder(LoggerContext context, String pattern) {
		PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(context);
		encoder.setPattern(pattern);
		encoder.start();
		return encoder;
	}

	/** One log line in the making. */
	public static class Logger {

		private final String mTag;
		private String mKey;

		Logger(String tag) {
			mTag = tag.length() > MAX_TAG_LENGTH ? tag.substring(tag.length() - MAX_TAG_LENGTH) : tag;
		}

		public Logger key(String key) {
			mKey = key;
			return this;
		}

		public Logger key(LOG_KEY key) {
			mKey = key == null ? null : key.name();
			return this;
		}

		public void v(String message) {
			log(Log.VERBOSE, message, null);
		}

		public void v(String message, Throwable throwable) {
			log(Log.VERBOSE, message, throwable);
		}

		public void d(String message) {
			log(Log.DEBUG, message, null);
		}

		public void d(String message, Throwable throwable) {
			log(Log.DEBUG, message, throwable);
		}

		public void i(String message) {
			log(Log.INFO, message, null);
		}

		public void i(String message, Throwable throwable) {
			log(Log.INFO, message, throwable);
		}

		public void w(String message) {
			log(Log.WARN, message, null);
		}

		public void w(String message, Throwable throwable) {
			log(Log.WARN, message, throwable);
		}

		public void e(String message) {
			log(Log.ERROR, message, null);
		}

		public void e(String message, Throwable throwable) {
			log(Log.ERROR, message, throwable);
		}

		private void log(int priority, String message, Throwable throwable) {
			String text = message == null ? "null" : message;
			if (!TextUtils.isEmpty(mKey)) {
				text = "[" + mKey + "] " + text;
			}
			configure();
			// Log's VERBOSE to ERROR are SLF4J's TRACE to ERROR
			((LocationAwareLogger) LoggerFactory.getLogger(mTag)).log(null, Logger.class.getName(), (priority - Log.VERBOSE) * LocationAwareLogger.DEBUG_INT, text, null, throwable);
		}
	}
}
