/*
 * Runs a background service that, once started, registers a receiver for the action made of the
 * package name plus ACTION_READER_NOTIFICATION and passes each matching broadcast to three
 * abstract callbacks that a subclass implements. The receiver reads the type, id, name and
 * parameter extras. Action-type notifications go to onReaderNotificationReceived and leave the
 * service running. Reader-type notifications report success or an error and then stop the service.
 * The receiver is created on the first start command and unregistered in onDestroy.
 */
package com.ralvavan.dp.reader;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

public abstract class ReaderNotificationReceiverService extends Service	{
	
	/**
	 * Only a suffix: both the filter and onReceive put the package name in front of it, so senders
	 * must use getPackageName() + this value as the action.
	 */
	public static final String ACTION_READER_NOTIFICATION = ".intent.action.notification";
	public static final String EXTRA_NOTIFICATION_NAME = "notificationName";
	public static final String EXTRA_NOTIFICATION_PARAMETER = "notificationParameter";
	public static final String EXTRA_NOTIFICATION_TYPE = "notificationType";
	public static final String EXTRA_NOTIFICATION_ID = "notificationId";
	public static final String NOTIFICATION_TYPE_ACTION = "readerActionNotification";
	public static final String NOTIFICATION_TYPE_READER = "readerNotification";
	
	private ReaderNotificationReceiver _notificationReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (_notificationReceiver == null)	{
			createNotificationReceiver();
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, and the null
		// check above keeps repeated start commands from registering a second receiver.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy()	{
		resetNotificationReceiver();
		super.onDestroy();
	}
	
	private void createNotificationReceiver()	{
		if (_notificationReceiver != null)	{
			resetNotificationReceiver();
		}
		
		_notificationReceiver = new ReaderNotificationReceiver();
		
		IntentFilter notifFilter = new IntentFilter(getPackageName() + ACTION_READER_NOTIFICATION);
		// From API 33 the RECEIVER_NOT_EXPORTED flag keeps broadcasts sent by other apps away from
		// this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)	{
			registerReceiver(_notificationReceiver, notifFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else	{
			registerReceiver(_notificationReceiver, notifFilter);
		}
	}
	
	private void resetNotificationReceiver()	{
		if (_notificationReceiver != null)	{
			unregisterReceiver(_notificationReceiver);
			_notificationReceiver = null;
		}
	}
	
	public class ReaderNotificationReceiver extends BroadcastReceiver	{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals(context.getPackageName() + ACTION_READER_NOTIFICATION) == false)	{
				return;
			}
			
			String notificationType = null;
			int notificationId = -1;
			String notificationName = null;
			String notificationParameter = null;
			
			Bundle b = intent.getExtras();
			if (b != null)	{
				notificationType = b.getString(EXTRA_NOTIFICATION_TYPE);
				notificationId = b.getInt(EXTRA_NOTIFICATION_ID);
				notificationName = b.getString(EXTRA_NOTIFICATION_NAME);
				notificationParameter = b.getString(EXTRA_NOTIFICATION_PARAMETER);
			}
			
			if (notificationType != null && notificationType.equals(NOTIFICATION_TYPE_ACTION))	{
				onReaderNotificationReceived(notificationName, notificationParameter);
			}
			else if (notificationType != null && notificationType.equals(NOTIFICATION_TYPE_READER))	{
				// Bundle.getInt gives 0 for a missing key, so this branch runs only when the
				// sender puts -1 explicitly; any other id, including that 0, is passed on as an
				// error code.
				if (notificationId == -1)	{
					onReaderReturnedSuccessfully();
					
					stopSelf();
				}
				else	{
					onReaderErrorOccured(notificationId, notificationParameter);
					
					stopSelf();
				}
			}
		}
		
	}
	
	public abstract void onReaderNotificationReceived(String notificationName, String notificationParameter);
	public abstract void onReaderReturnedSuccessfully();
	public abstract void onReaderErrorOccured(int errorCode, String errorDescription);
}
