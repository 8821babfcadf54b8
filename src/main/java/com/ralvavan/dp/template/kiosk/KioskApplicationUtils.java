package com.ralvavan.dp.template.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.utils.DeviceUtils;

public class KioskApplicationUtils {

    /**
     * This cast throws ClassCastException unless the application object is a KioskApplication.
     */
    public static KioskApplication getApplication(Context context) {
        return ((KioskApplication) context.getApplicationContext());
    }
    
    /**
	 * Generates a reader intent and returns it.
	 * 
	 * @param currContext
	 *            The current context
	 * @param documentPath
	 *            The path of file to open
	 * @param androidHash
	 *            The android hash
	 * @param issueID
	 *            The issue id
	 * @return the reader intent
	 */
	public static Intent getReaderIntent(Context currContext, String documentPath, String androidHash, String issueID) {
		Intent i = new Intent(currContext, ReaderPrivateActivity.class);
		// CLEAR_TOP means that if a reader activity is already in the task, the activities above
		// it are closed. The reader is then reached again instead of stacking a second copy.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// intent document path
		i.putExtra("ExtraDocumentPath", documentPath);

		// intent android hash
		i.putExtra("ExtraAndroidHash", androidHash);

		// intent issue id
		i.putExtra("ExtraIssueID", issueID);

		// static log
		i.putExtra("ExtraOptionLogEnable", true);
		i.putExtra("ExtraOptionLogFile", KioskConstants.LOG_FILENAME);

		// optional sub layout behavior
		i.putExtra("ExtraOptionSubLayoutScrollBarEnable", true);
		i.putExtra("ExtraOptionSubLayoutScrollBarAlwaysVisible", true);
		i.putExtra("ExtraOptionRichTextScrollBarAlwaysVisible", true);

		return i;
	}

	/**
	 * This returns true only for a phone in portrait. Tablets, and any landscape or undefined
	 * orientation, give false.
	 */
	public static boolean isDevicePhoneVertical(Context context) {
		boolean isDevicePhoneVertical = false;
		if (DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE) {
			int currentOrientation = context.getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				isDevicePhoneVertical = true;
			}
		}
		return isDevicePhoneVertical;
	}
	
}
