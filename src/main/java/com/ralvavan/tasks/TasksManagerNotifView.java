/*
 * Maintains a single ongoing progress notification for the tasks manager. The constructor builds
 * the first notification at zero progress: a custom RemoteViews layout below API 14, and a
 * retained Notification.Builder from API 14. setProgress lets at most one update through per
 * second of uptime. updateNotification rebuilds the title, the pending-task subtitle, the icon and
 * the progress from the task's TaskInfo, then pushes the result through NotificationsManager under
 * the fixed id. getNotification and getId expose the current notification and its id.
 */
package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralvavan.notifications.Notification;
import com.ralvavan.notifications.NotificationsManager;
import com.ralvavan.utils.R;
import com.ralvavan.utils.notifications.NotificationUtils;

import java.util.HashMap;

public class TasksManagerNotifView implements ITasksManagerView
{
    /**
     * Uptime of the last applied update; it starts at construction time, so progress reported
     * within the first second is dropped.
     */
    private long _lastTimeNotifUpdated;
	/**
	 * Serves as the notification id and also as the PendingIntent request code.
	 */
	private int _notifId = Notification.getUniqueId();
	private int _iconResource;
	private Context _context;
	private PendingIntent _contentIntent = null;
	private android.app.Notification _notification;

    private android.app.Notification.Builder _notificationBuilderV14;
	
	@SuppressLint("NewApi")
	public TasksManagerNotifView(Context context, int iconResource, String tickerTitle, String notifTitle, Intent intent)
    {
		// The application context is kept so this long-lived view holds no reference to the
		// caller's activity or service context.
		_context = context.getApplicationContext();
		_iconResource = iconResource;
		// Reads the notification text colours used below API 9.
		NotificationUtils.extractInformations(_context);

		if (intent != null)
		{
			_contentIntent = PendingIntent.getActivity(context, _notifId, intent, 0);
		}
		
		if (Build.VERSION.SDK_INT < 14)
		{
			_notification = new android.app.Notification(_iconResource, tickerTitle, System.currentTimeMillis());
			if (_contentIntent != null)
			{
				_notification.contentIntent = _contentIntent;
			}

            // The notification stays ongoing, alerts only the first time it is posted and cannot
            // be cleared by the user.
            _notification.flags |= android.app.Notification.FLAG_ONGOING_EVENT;
            _notification.flags |= android.app.Notification.FLAG_ONLY_ALERT_ONCE;
            _notification.flags |= android.app.Notification.FLAG_NO_CLEAR;
			
			RemoteViews contentView = new RemoteViews(_context.getPackageName(), R.layout.notification_template_download);
			contentView.setImageViewResource(R.id.notifDownloadImage, iconResource);
			// Determinate bar with a maximum of 100, starting at 0, matching the percentage passed
			// to setProgress.
			contentView.setProgressBar(R.id.notifDownloadProgressBar, 100, 0, false);
			contentView.setTextViewText(R.id.notifDownloadTitle, notifTitle);
			contentView.setTextViewText(R.id.notifDownloadSubTitle, "");

            // Below API 9 the title and subtitle colours are set explicitly from the extracted
            // values.
            if (Build.VERSION.SDK_INT < 9)
            {
                contentView.setTextColor(R.id.notifDownloadTitle, NotificationUtils.getNotificationTitleColor(_context));
                contentView.setTextColor(R.id.notifDownloadSubTitle, NotificationUtils.getNotificationTitleColor(_context));
            }
			
			_notification.contentView = contentView;
		}
		else
		{
            _notificationBuilderV14 = new android.app.Notification.Builder(_context);
            _notificationBuilderV14
                    .setContentIntent(_contentIntent)
                    .setSmallIcon(_iconResource)
                    .setTicker(tickerTitle)
                    .setContentTitle(notifTitle)
                    .setContentText("")
                    .setProgress(100, 0, false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true);
            // The builder is kept so each later update only changes the fields that differ and
            // rebuilds from it.
            _notification = _notificationBuilderV14.getNotification();
            _notification.flags |= android.app.Notification.FLAG_NO_CLEAR;
		}

        _lastTimeNotifUpdated = SystemClock.uptimeMillis();
	}

	@Override
	public void setPresenter(Object presenter)
	{
	    
	}

	@Override
	public android.app.Notification getNotification()
	{
		return _notification;
	}
	
	@Override
	public void setErrorMessage(String message)
	{
	}

	@Override
	@SuppressLint("NewApi")
	public void setProgress(Task<?, ?, ?> t, int progress, int nbTaskCompleted, int nbTasks, GlobalProgress taskProgress)
	{
	    long currentTime = SystemClock.uptimeMillis();
	    
	    // The interval check is strict. Example: after an update at 5000 ms, a call at 5800 is
	    // ignored and a call at 6001 is applied; values skipped in between are not replayed.
	    if (currentTime - _lastTimeNotifUpdated > 1000)
	    {
	        // Update time
	        _lastTimeNotifUpdated = currentTime;
	        Log.e("TaskNotification", "Update notification at " + currentTime);
	        // Apply changes
	        updateNotification(t, progress, nbTaskCompleted, nbTasks, taskProgress);
	    }
	}

    private void updateNotification(Task<?, ?, ?> t, int progress, int nbTaskCompleted, int nbTasks, GlobalProgress taskProgress)
    {
        String taskTitle = "";
        String taskTxt = "";
        Bitmap iconBitmap = null;
        int iconResource = -1;
        Intent intent = null;
        
        // The tag is read the same way as in TaskNotifView; on failure or without a TaskInfo, the
        // texts stay empty, the bitmap null and the icon -1.
        try
        {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> tags = (HashMap<String, Object>) t.getTag();
            
            if (tags.containsKey(TaskInfo.class.getName()))
            {
                TaskInfo info = (TaskInfo)tags.get(TaskInfo.class.getName());
                
                if (info != null)
                {
                    // progress
                    taskTitle = info.getTitleForTask();
                    taskTxt = info.getTextForTask();
                    iconBitmap = info.getIconBitmap();
                    iconResource = info.getIconResource();
                    
                    intent = info.getIntentProgressing();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // This reduces to nbTasks minus nbTaskCompleted; for example, 5 tasks with 2 completed
        // gives 3.
        final int nbrTaskAdded = nbTasks - (nbTaskCompleted - 1) - 1;

        // Without a TaskInfo the title is just " ...".
        String notifTitle = taskTitle + " " + taskTxt + "...";

        String notifSubTitle = "";
        // A count of 1 uses the singular string and more than 1 the plural one; 0 or a negative
        // count leaves the subtitle empty.
        if (nbrTaskAdded == 1)
        {
            notifSubTitle = new StringBuilder().append(nbrTaskAdded).append(" ").append(_context.getString(R.string.task_notif_pending_download)).toString();
        }
        else if (nbrTaskAdded > 1)
        {
            notifSubTitle = new StringBuilder().append(nbrTaskAdded).append(" ").append(_context.getString(R.string.task_notif_pending_downloads)).toString();
        }

        // Below API 14 a fresh RemoteViews replaces the whole content view on each update. The
        // bitmap is preferred over the resource icon, and the task decides whether the bar is
        // indeterminate.
        if (Build.VERSION.SDK_INT < 14)
        {
            // update notification
            RemoteViews contentView = new RemoteViews(_context.getPackageName(),
                    R.layout.notification_template_download);
            
            if (iconBitmap != null)
                contentView.setImageViewBitmap(R.id.notifDownloadImage, iconBitmap);
            else
                contentView.setImageViewResource(R.id.notifDownloadImage, iconResource);
            
            contentView.setTextViewText(R.id.notifDownloadTitle, notifTitle);
            contentView.setProgressBar(R.id.notifDownloadProgressBar, 100, progress, t.isIndeterminateProgress());
            contentView.setTextViewText(R.id.notifDownloadSubTitle, notifSubTitle);
            
            if (Build.VERSION.SDK_INT < 9)
            {
                contentView.setTextColor(R.id.notifDownloadTitle, NotificationUtils.getNotificationTitleColor(_context));
                contentView.setTextColor(R.id.notifDownloadSubTitle, NotificationUtils.getNotificationTitleColor(_context));
            }

            _notification.contentView = contentView;
        }
        else
        {
            // FLAG_UPDATE_CURRENT with the same request code reuses the pending intent and gives
            // it the new intent's extras; without an intent the previous click action stays.
            if (intent != null)
            {
                PendingIntent pendingIntent = PendingIntent.getActivity(_context, _notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                _notificationBuilderV14.setContentIntent(pendingIntent);
            }
            _notificationBuilderV14.setContentTitle(notifTitle);
            _notificationBuilderV14.setContentText(notifSubTitle);
            _notificationBuilderV14.setProgress(100, progress, false);
            _notificationBuilderV14.setLargeIcon(iconBitmap);
            _notification = _notificationBuilderV14.getNotification();
        }

        // Pushed under _notifId, so the existing notification is updated in place rather than a
        // new one added.
        NotificationsManager.getInstance(_context).update(_notifId, _notification);
    }

	@Override
	public int getId()
	{
		return _notifId;
	}
}
