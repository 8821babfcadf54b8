/*
 * Holds the display data for one task: an icon given three ways, intents for the running,
 * completed and cancelled states, and a title and text for the running, success, cancel and
 * exception states. Every value is set once in the constructor; there are no setters, so an
 * instance keeps what it was built with.
 */
package com.ralvavan.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

// Basic traitment on informations
public class TaskInfo {

	/**
	 * Icon as a resource id; the bitmap and URI below are further icon sources, each kept exactly
	 * as passed.
	 */
	private int _iconResource;
	private Bitmap _iconBitmap;
	private Uri _iconBitmapUri;
	/**
	 * One intent per task state; none is checked, so any may be null.
	 */
	private Intent _intentProgressing;
	private Intent _intentCompleted;
	private Intent _intentCancelled;
	/**
	 * Title and text pairs go by state: task while running, then success, cancel and exception.
	 */
	private String _titleForTask;
	private String _txtForTask;
	private String _titleForSuccess;
	private String _txtForSuccess;
	private String _titleForCancel;
	private String _txtForCancel;
	private String _titleForException;
	private String _txtForException;

	/**
	 * Arguments are stored one to one with no checks or defaults, so a null argument comes back as
	 * null from its getter; note the icon id comes first and the exception text last.
	 */
	public TaskInfo(int icon, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled, String titleForTask, String txtForTask, String titleForSuccess, String txtForSuccess, String titleForCancel, String txtForCancel,
			String titleForException, String txtForException) {
		super();
		this._intentProgressing = intentProgressing;
		this._intentCompleted = intentCompleted;
		this._intentCancelled = intentCancelled;
		this._iconResource = icon;
		this._iconBitmap = iconBitmap;
		this._iconBitmapUri = iconBitmapUri;
		this._titleForTask = titleForTask;
		this._txtForTask = txtForTask;
		this._titleForSuccess = titleForSuccess;
		this._txtForSuccess = txtForSuccess;
		this._titleForCancel = titleForCancel;
		this._txtForCancel = txtForCancel;
		this._titleForException = titleForException;
		this._txtForException = txtForException;
	}

	public Intent getIntentProgressing() {
		return _intentProgressing;
	}

	public Intent getIntentCompleted() {
		return _intentCompleted;
	}

	public Intent getIntentCancelled() {
		return _intentCancelled;
	}

	public String getTitleForSuccess() {
		return _titleForSuccess;
	}

	/**
	 * Getter names use Text where the fields use txt; both refer to the same values.
	 */
	public String getTextForSuccess() {
		return _txtForSuccess;
	}

	public int getIconResource() {
		return _iconResource;
	}

	public String getTitleForCancel() {
		return _titleForCancel;
	}

	public String getTextForCancel() {
		return _txtForCancel;
	}

	public String getTitleForTask() {
		return _titleForTask;
	}

	public String getTextForTask() {
		return _txtForTask;
	}

	public String getTitleForException() {
		return _titleForException;
	}

	public String getTextForException() {
		return _txtForException;
	}

	public Bitmap getIconBitmap() {
		return _iconBitmap;
	}

	public Uri getIconBitmapUri() {
		return _iconBitmapUri;
	}

}
