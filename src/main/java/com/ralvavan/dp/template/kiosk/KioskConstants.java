/*
 * Holds the log file name and the shared issue directory, and builds an issue's path by joining
 * that directory, a slash and the issue id.
 */
package com.ralvavan.dp.template.kiosk;

public class KioskConstants {

	public static final String LOG_FILENAME = "ElegantKioskLOG.txt";
	
	public static String PATH_DIR = null;
	
	public static String buildIssueFilePath(KioskApplication context, String issueId) {
		// Only this overload fills an unset PATH_DIR from the external cache directory.
		if (PATH_DIR == null) {
			PATH_DIR = context.getExternalCacheDir().getAbsolutePath();
		}
		return PATH_DIR + "/" + issueId;
	}
	
	public static String buildIssueFilePath(String issueId) {
		return PATH_DIR + "/" + issueId;
	}	
	
}
