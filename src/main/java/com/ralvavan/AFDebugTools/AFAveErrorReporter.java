/*
 * Saves every uncaught exception as a text report in the application's files directory. On a later
 * start it offers to mail the saved reports, then deletes them. The single instance from
 * getInstance installs itself as the default uncaught exception handler. It keeps the handler it
 * replaces, so each crash is passed on after it is saved. Reports are found again only by their
 * file name, and CheckErrorAndSendMail deletes them whichever button the user picks.
 */
package com.ralvavan.AFDebugTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Date;

/**
 * Crash reporter: records the trace of every uncaught exception in a file of the application, and
 * on a later start offers to send the recorded traces by e-mail.
 */
public class AFAveErrorReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * Report names are prefix + milliseconds + suffix, so successive crashes don't overwrite each
	 * other. isTraceFile checks both ends, so other files in the directory are ignored.
	 */
	private static final String TRACE_PREFIX = "stack-";
	private static final String TRACE_SUFFIX = ".trace";

	private static AFAveErrorReporter _instance = null;

	private final Context _context;
	private final String _appName;
	private final Thread.UncaughtExceptionHandler _previousHandler;

	private AFAveErrorReporter(Context context, String appName) {
		_context = context;
		_appName = appName;
		// Read before the replacement below; otherwise the saved handler would be this reporter,
		// and uncaughtException would call itself without end.
		_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * @return the reporter, installed as the default uncaught exception handler on the first call.
	 */
	public static synchronized AFAveErrorReporter getInstance(Context context, String appName) {
		// Only the first call's arguments count; later calls get the same instance whatever they
		// pass. The application context is kept so this process-long handler holds no Activity.
		if (_instance == null)
			_instance = new AFAveErrorReporter(context.getApplicationContext(), appName);
		return _instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The whole report is built in memory first, then written to disk in one go.
		pw.println(_appName + " error report " + new Date());
		pw.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
		pw.println("Thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();
		FileWriter writer = null;
		try {
			File file = new File(_context.getFilesDir(), TRACE_PREFIX + System.currentTimeMillis() + TRACE_SUFFIX);
			writer = new FileWriter(file);
			writer.write(sw.toString());
		}
		catch (IOException e) {
			android.util.Log.e("AFAveErrorReporter", "Cannot save the error report: " + e.getMessage());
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
		// Without this the crash would stop here instead of reaching the handler that was
		// installed before.
		if (_previousHandler != null)
			_previousHandler.uncaughtException(thread, ex);
	}

	/**
	 * Counts the matches, then fills an array of exactly that size. A null listing, when the
	 * directory can't be read, becomes an empty array, so callers need no null check.
	 */
	private File[] getTraceFiles() {
		File[] files = _context.getFilesDir().listFiles();
		if (files == null)
			return new File[0];
		int n = 0;
		for (File f : files) {
			if (isTraceFile(f))
				n++;
		}
		File[] result = new File[n];
		n = 0;
		for (File f : files) {
			if (isTraceFile(f))
				result[n++] = f;
		}
		return result;
	}

	private static boolean isTraceFile(File f) {
		return f.getName().startsWith(TRACE_PREFIX) && f.getName().endsWith(TRACE_SUFFIX);
	}

	/**
	 * If error reports were recorded, asks the user whether to send them by e-mail; the reports
	 * are deleted once the user has answered.
	 */
	public void CheckErrorAndSendMail(final Activity activity) {
		// Read before the dialog is shown, so exactly this set is mailed and deleted even if new
		// reports appear meanwhile.
		final File[] files = getTraceFiles();
		if (files.length == 0)
			return;
		final StringBuilder body = new StringBuilder();
		for (File f : files) {
			body.append(readFile(f)).append("\n\n");
		}
		new AlertDialog.Builder(activity)
				.setTitle(_appName)
				.setMessage("An error occurred during the last use of the application. Send the error report by e-mail?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent mail = new Intent(Intent.ACTION_SEND);
						mail.setType("message/rfc822");
						mail.putExtra(Intent.EXTRA_SUBJECT, _appName + " error report");
						mail.putExtra(Intent.EXTRA_TEXT, body.toString());
						// Deleted before the chooser opens, so the reports are gone even when no
						// mail app exists and the catch below only logs.
						deleteFiles(files);
						try {
							activity.startActivity(Intent.createChooser(mail, _appName));
						}
						catch (android.content.ActivityNotFoundException e) {
							android.util.Log.e("AFAveErrorReporter", "No e-mail application: " + e.getMessage());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFiles(files);
					}
				})
				.show();
	}

	private static void deleteFiles(File[] files) {
		for (File f : files)
			f.delete();
	}

	/**
	 * On a read error, returns whatever was read so far, possibly nothing, so one bad file only
	 * shortens the mail body.
	 */
	private static String readFile(File f) {
		StringBuilder sb = new StringBuilder();
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(f), "UTF-8");
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) != -1)
				sb.append(buffer, 0, n);
		}
		catch (IOException e) {
			android.util.Log.e("AFAveErrorReporter", "Cannot read the error report: " + e.getMessage());
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}
}
