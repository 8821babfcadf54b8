/*
 * Static debug log. Once an init method turns it on, each message goes to logcat and, when a file
 * path was given, is also appended to that file with a timestamp and level letter. Every level
 * method goes through log, so messages sent before init are dropped rather than kept.
 */
package com.ralvavan.AFDebugTools;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log in the manner of android.util.Log.<br>
 * Nothing is logged until {@link #init()} (logcat) or {@link #init(Context, String)} (logcat and
 * a log file) turns the debug log on.
 */
public class Log {

	private static boolean _enabled = false;

	/**
	 * Null means logcat only. init() resets it, so calling init() after the file variant stops
	 * file output.
	 */
	private static String _logFilePath = null;

	/**
	 * SimpleDateFormat isn't thread-safe; here it is only used inside the synchronized
	 * writeToFile.
	 */
	private static final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	/**
	 * Turns the log on, to logcat only.
	 */
	public static void init() {
		_enabled = true;
		_logFilePath = null;
	}

	/**
	 * Turns the log on, to logcat and appended to the given file.
	 */
	public static void init(Context context, String logFilePath) {
		_enabled = true;
		_logFilePath = logFilePath;
	}

	public static void d(String tag, String msg) {
		log(android.util.Log.DEBUG, "D", tag, msg);
	}

	public static void e(String tag, String msg) {
		log(android.util.Log.ERROR, "E", tag, msg);
	}

	public static void i(String tag, String msg) {
		log(android.util.Log.INFO, "I", tag, msg);
	}

	public static void v(String tag, String msg) {
		log(android.util.Log.VERBOSE, "V", tag, msg);
	}

	public static void w(String tag, String msg) {
		log(android.util.Log.WARN, "W", tag, msg);
	}

	/**
	 * priority selects the logcat level; level is the letter in the file line, as in "<time>
	 * D/tag: msg".
	 */
	private static void log(int priority, String level, String tag, String msg) {
		if (_enabled) {
			android.util.Log.println(priority, tag, msg);
			writeToFile(level, tag, msg);
		}
	}

	/**
	 * Logs the exception with its stack trace at error level.
	 */
	public static void exception(String tag, Exception exception) {
		if (_enabled) {
			StringWriter sw = new StringWriter();
			exception.printStackTrace(new PrintWriter(sw));
			e(tag, sw.toString());
		}
	}

	/**
	 * Synchronized so lines from different threads don't interleave in the file. The file is
	 * opened in append mode and closed again for each line, and a write error only goes to logcat.
	 */
	private static synchronized void writeToFile(String level, String tag, String msg) {
		if (_logFilePath == null)
			return;
		FileWriter writer = null;
		try {
			writer = new FileWriter(_logFilePath, true);
			writer.write(_dateFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
		}
		catch (IOException e) {
			android.util.Log.e("Log", "Cannot write in the log file " + _logFilePath + " : " + e.getMessage());
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				}
				catch (IOException e) {
				}
			}
		}
	}
}
