/*
 * Posts a system notification when a task reaches the COMPLETED status. The constructor reads the
 * title, text, icon and click intents once from a TaskInfo stored in the task's tag map. setStatus
 * then builds the notification through buildNotif and posts it under an id that is fixed for each
 * instance. The CANCELLED status produces no notification, and setErrorMessage does nothing.
 */
package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.ralvavan.notifications.Notification;

import java.util.HashMap;

public class TaskNotifView implements ITaskStatus
{
	private Context _context;
	private int _iconResource = -1;
	private Bitmap _iconBitmap = null;
	private Task<?, ?, ?> _task;
	/**
	 * Taken once per instance and used both as the notification id and as the PendingIntent
	 * request code, so a later notify from the same view replaces the earlier notification instead
	 * of adding another one.
	 */
	private int _id = Notification.getUniqueId();
	private Intent _intentProgressing;
	private Intent _intentCompleted;
	private Intent _intentCancelled;
	private String _titleSuccess = "Task succeeded!";
	private String _txtSuccess = "";
	private String _titleCancel = "Task failed!";
	private String _txtCancel = "Task has been canceled.";
	private String _titleError = "Task failed!";
	private String _txtError = "Exception: ";

	@SuppressLint("NewApi")
	public TaskNotifView(Context context, Task<?, ?, ?> task)
	{
		_task = task;
		_context = context;

		// The tag is expected to be a HashMap keyed by class names; a null tag or any other type
		// throws here, the exception is only printed, and the default texts and the -1 icon stay
		// in place.
		try
		{
			@SuppressWarnings("unchecked")
			HashMap<String, Object> tags = (HashMap<String, Object>) _task.getTag();
			if (tags.containsKey(TaskInfo.class.getName()))
			{
				// Task has additional data
				TaskInfo taskInfo = (TaskInfo) tags.get(TaskInfo.class.getName());
				_intentProgressing = taskInfo.getIntentProgressing();
				_intentCompleted = taskInfo.getIntentCompleted();
				_intentCancelled = taskInfo.getIntentCancelled();
				_titleSuccess = taskInfo.getTitleForSuccess();
				_txtSuccess = taskInfo.getTextForSuccess();
				_titleCancel = taskInfo.getTitleForSuccess();
				_txtCancel = taskInfo.getTextForCancel();
				_titleError = taskInfo.getTitleForException();
				_txtError = taskInfo.getTextForException();
				_iconResource = taskInfo.getIconResource();
				_iconBitmap = taskInfo.getIconBitmap();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	@SuppressLint("NewApi")
	protected android.app.Notification buildNotif(int iconResource,
			Bitmap iconBitmap, String title, String text, Intent intent)
	{
		// Without an intent the notification gets no click action; contentIntent stays null and is
		// passed on as null.
		PendingIntent contentIntent = null;
		if (intent != null)
		{
			contentIntent = PendingIntent.getActivity(_context, _id, intent, 0);
		}
		
		android.app.Notification notif;
		// Below API 11 the legacy constructor with setLatestEventInfo is used, from API 11 the
		// Builder; both paths use the system download-done drawable as small icon and cancel
		// themselves when tapped.
		if (Build.VERSION.SDK_INT < 11)
		{
			notif = new android.app.Notification(
					android.R.drawable.stat_sys_download_done, title,
					System.currentTimeMillis());
			notif.setLatestEventInfo(_context, title, text, contentIntent);
			notif.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		}
		else
		{
			android.app.Notification.Builder builder = new android.app.Notification.Builder(
					_context)
					.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentIntent(contentIntent).setTicker(title)
					.setContentTitle(title).setContentText(text)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setOngoing(false);
			// Only the Builder path can show the task's bitmap, as the large icon.
			if (iconBitmap != null)
				builder.setLargeIcon(iconBitmap);
			
			notif = builder.getNotification();
		}
		return notif;
	}

	@Override
	public void setStatus(ITaskView.TaskStatus status)
	{
		android.app.Notification notif = null;
		// Only COMPLETED builds a notification; any other status leaves notif null, so the block
		// below posts nothing.
		if (status == ITaskView.TaskStatus.COMPLETED)
		{
			notif = buildNotif(_iconResource, _iconBitmap, _titleSuccess,
					_txtSuccess, _intentCompleted);
		}
		else if (status == ITaskView.TaskStatus.CANCELLED)
		{
			// No notification is shown for a cancelled task
		}
		if (notif != null)
		{
			NotificationManager nm = (NotificationManager) _context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(_id, notif);
		}
	}

	@Override
	public void setErrorMessage(String msg)
	{
	}
}
