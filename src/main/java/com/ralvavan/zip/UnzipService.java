/*
 * Queues zip extraction requests and runs them one after another on a single background thread.
 * Each request is an extras Bundle that also stores its service startId. After a request finishes,
 * stopSelfResult with that id ends the service only if no newer command has arrived. State shared
 * across calls is static: the listener list, the cancel flag, the running flag and the instance.
 * Listeners are always called on a copied snapshot of that list. cancel() stops the current
 * archive, deletes its output folder, and reports every still-queued request as cancelled.
 */
package com.ralvavan.zip;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralvavan.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipService extends Service
{

	public static final String					EXTRA_TARGET_PATH			= "targetPath";
	public static final String					EXTRA_TO_UNZIP_FILE_PATH	= "toUnzipPath";
	/**
	 * Private key under which onStartCommand stores the startId inside the queued bundle.
	 */
	private static final String					EXTRA_SERVICE_START_ID		= "startID";
	private static UnzipService					_instance;

	public static final String					ERROR_MSG_CANCELLED			= "CANCELLED";
	/**
	 * Returned by unzip in place of the output path when closing the entry stream fails.
	 */
	public static final String					ERROR_MSG_ZIP_ERROR			= "Close Stream Error.";
	public static final String					ERROR_MSG_IO_ERROR			= "I/O Error.";
	public static final String					ERROR_MSG_NO_SPACE_LEFT		= "Not enough space on device.";
	public static final String					ERROR_MSG_FILE_NOT_FOUND	= "File Not Found Error.";

	private static boolean						DEBUG						= true;

	/**
	 * create a list a listener for the service.
	 */
	private static ArrayList<UnzipListener>		_listeners					= new ArrayList<UnzipListener>();

	/**
	 * set to true by cancel() to stop the pending extractions.
	 */
	private static boolean						cancelled					= false;

	private UnzipPool							_myPool;
	private ArrayList<Bundle>					_toRun;
	/**
	 * Entry count from ZipFile.size(), used as the maximum progress and as the denominator of the
	 * progress fraction.
	 */
	private int									_nOfFileToExtract			= 0;

	/**
	 * Fraction (0–1) last sent to onExtractionProgress; -1 means nothing has been sent yet for the
	 * current archive.
	 */
	float lastPercent = -1;
	private static boolean isRunning = false;

	private final IBinder	binder		= new UnzipServiceBinder();

	/**
	 * Null before onCreate, and again once the worker has stopped the service.
	 */
	public static UnzipService getInstance()
	{
		return _instance;
	}

	public class UnzipServiceBinder extends Binder
	{
		UnzipService getService()
		{
			return UnzipService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		_toRun = new ArrayList<Bundle>();
		_myPool = new UnzipPool();
		_myPool.setPriority(4);
		cancelled = false;
		_instance = this;
		if (DEBUG)
		{
			Log.i("UnzipService", " service created");
		}
	}

	public static void cancel()
	{
		cancelled = true;
	}

	@Override
	public void onDestroy()
	{
		// Uses the same class lock as the static synchronized addListener and listenersSnapshot.
		synchronized (UnzipService.class)
		{
			_listeners.clear();
		}
		super.onDestroy();
	}

	/**
	 * execute service command.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		isRunning = true;
		String file = null;
		// With START_STICKY a restart can deliver a null intent, and such commands add nothing to
		// the queue.
		if (intent != null && intent.getExtras() != null)
			file = intent.getExtras().getString(EXTRA_TO_UNZIP_FILE_PATH);
		if (file != null)
		{

			// The id is put into the intent before the extras are taken, so the queued bundle
			// carries it.
			intent.putExtra(EXTRA_SERVICE_START_ID, startId);
			synchronized (_toRun)
			{
				_toRun.add(intent.getExtras());
				// A Thread can be started once; later commands only append to the queue that the
				// running loop drains. Once the loop ends on an empty queue, it leaves a fresh
				// thread in its place, which the next command starts.
				if (_myPool.getState() == Thread.State.NEW) // the worker thread is only started when none is draining
				{
					if (DEBUG)
					{
						Log.i("UnzipService", " service stating new Thread");
					}
					_myPool.start();
				}
			}
		}
		return START_STICKY;
	}

	private class UnzipPool extends Thread
	{

		@Override
		public void run()
		{
			super.run();
			while (!cancelled)
			{
				Bundle toUnzip;
				// onStartCommand checks the thread state under this same lock. So a command
				// arriving while the queue empties either joins this thread's queue or sees the
				// fresh NEW thread and starts it.
				synchronized (_toRun)
				{
					if (_toRun.isEmpty())
					{
						_myPool = new UnzipPool();
						_myPool.setPriority(4);
						break;
					}
					toUnzip = _toRun.remove(0);
				}
				String toUnzipPath = toUnzip.getString(EXTRA_TO_UNZIP_FILE_PATH);
				String dest = toUnzip.getString(EXTRA_TARGET_PATH);
				// Index 0 holds an error message (null on success); index 1 holds the output path,
				// defaulting to the requested destination, which may be null.
				String[] result = new String[2];
				if (dest != null)
					result[1] = dest;
				try
				{
					String resultString = unzip(toUnzipPath, dest, false);
					// unzip returns either the output folder or one of two error strings, and the
					// two are told apart by their content.
					if (resultString.contentEquals(ERROR_MSG_CANCELLED) || resultString.contentEquals(ERROR_MSG_ZIP_ERROR))
					{
						result[0] = resultString;
					}
					else
					{
						result[1] = resultString;
					}
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					result[0] = ERROR_MSG_FILE_NOT_FOUND;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					String errorType = ERROR_MSG_IO_ERROR;
					// Running out of space is detected only from the exception text.
					if (e.toString().toLowerCase().contains("no space left on device"))
					{
						errorType = ERROR_MSG_NO_SPACE_LEFT;
					}
					result[0] = errorType;
				}

				// The flag is read again here, so a cancel that arrives just after extraction
				// still reports this request as cancelled, using its zip path.
				if (cancelled)
				{
					result[0] = ERROR_MSG_CANCELLED;
					for (UnzipListener l : listenersSnapshot())
					{
						l.onExtractionCancelled(toUnzipPath, result[0]);
					}

				}
				else
				{
					for (UnzipListener l : listenersSnapshot())
					{
						l.onExtractionEnd(result[1], result[0]);
					}
				}

				// stopSelfResult is true only for the most recent startId. For example, with
				// commands 1 and 2 queued, finishing 1 leaves the service running and finishing 2
				// stops it.
				if (stopSelfResult(toUnzip.getInt(EXTRA_SERVICE_START_ID)))
				{
					synchronized (UnzipService.class)
					{
						_listeners.clear();// TODO find a way to clean all the listeners
					}
					isRunning = false;
					_instance = null;
					if (DEBUG)
					{
						Log.i("UnzipService", " service STOP");
					}
				} else {
					lastPercent = -1;
					if (DEBUG)
						Log.i("UnzipService"," service task done, "+_toRun.size()+" left.");
				}
			}

			if (cancelled)
			{
				synchronized (_toRun)
				{
				// Each request still queued at cancel time gets a cancel callback; stopSelf is
				// called only when such requests exist.
				if (!_toRun.isEmpty())
				{
					for (Bundle b : _toRun)
					{
						if (DEBUG)
						{
							Log.i("UnzipService", " service task cancelled.");
						}
						for (UnzipListener l : listenersSnapshot())
							l.onExtractionCancelled(b.getString(EXTRA_TO_UNZIP_FILE_PATH), ERROR_MSG_CANCELLED);
					}
					_toRun.clear();
					stopSelf();
					if (DEBUG)
					{
						Log.i("UnzipService", " service CANCELLED => STOP");
					}
				}
				}
			}
		}

	}

	/**
	 * Entry Point of the unzip service.
	 * @param zipPath
	 * @param targetPath
	 * @param deleteZip
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @return The extraction path, or an error message if the operation was cancelled or the stream could not be closed.
	 */
	public String unzip(String zipPath, String targetPath, boolean deleteZip) throws FileNotFoundException, IOException
	{
		// A first pass with ZipFile only counts entries for progress; extraction then streams the
		// file again.
		_nOfFileToExtract = 0;
		ZipFile fullZip = new ZipFile(zipPath);
		_nOfFileToExtract = fullZip.size();
		fullZip.close();
		ZipInputStream zis;

		FileInputStream is = new FileInputStream(zipPath);

		zis = new ZipInputStream(is);
		ZipEntry ze;

		String destPath = targetPath;
		// With no target, the output goes beside the zip: "/sdcard/a.zip" becomes "/sdcard/a", and
		// a path without a dot gets "_extr" appended.
		if (destPath == null)
		{
			if (zipPath.lastIndexOf(".") != -1)
				destPath = zipPath.substring(0, zipPath.lastIndexOf("."));// sans l'extension => pas du tout propre comme solution
			else
				destPath = zipPath + "_extr";
		}
		String result = destPath;
		final File dest = new File(destPath);
		// mkdir creates only the last level, so the parent folder must already exist.
		dest.mkdir();
		// The .nomedia marker keeps the Android media scanner out of the output; failing to create
		// it is only logged.
		File nomedia = new File(dest.getAbsolutePath(), ".nomedia");
		try
		{
			nomedia.createNewFile();
		}
		catch (IOException e)
		{
			Log.w("UnzipActivity", "Failed creating .nomedia file");
		}

		int currentFileIndex = 0;

		// Progress 0 makes onProgressUpdate send onExtractionStart with the entry count.
		onProgressUpdate(currentFileIndex, zipPath);
		while (!cancelled && (ze = zis.getNextEntry()) != null)
		{

			File destFile = new File(dest.getAbsolutePath(), ze.getName());
			// entries resolving outside the target directory are skipped
			if (destFile.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator))
			{
				destFile.getParentFile().mkdirs();

				if (ze.isDirectory())
				{
					destFile.mkdirs();
				}
				else
				{
					// Only entries with a positive declared size that don't exist yet are written.
					// An unknown size (-1) or zero-byte entry creates no file, and existing files
					// stay untouched.
					if (ze.getSize() > 0 && destFile.createNewFile())
					{

						final FileOutputStream fos = new FileOutputStream(destFile, true);
						final byte[] buffer = new byte[8 * 2048];
						final BufferedOutputStream bufferOut = new BufferedOutputStream(fos, buffer.length);
						int size = 0;

						while (true)
						{
							// read returns -1 at the end of the current entry, not the end of the
							// archive.
							size = zis.read(buffer, 0, buffer.length);
							if (size == -1)
							{
								break;
							}
							bufferOut.write(buffer, 0, size);
						}
						bufferOut.flush();
						bufferOut.close();
					}
				}// else entry is file
			}
			// The index is reported before it is incremented, so the first entry reports 0, which
			// again triggers onExtractionStart.
			onProgressUpdate(currentFileIndex, zipPath);
			currentFileIndex++;
		}

		try
		{
			zis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On a close failure, cancel cleanup, zip deletion and the final progress call are all
			// skipped.
			return ERROR_MSG_ZIP_ERROR;
		}

		if (cancelled)
		{
			_nOfFileToExtract = 0;
			// The whole destination folder is removed, including anything already in it.
			FileUtils.deleteDirectory(destPath);//suppresion du dossier susceptible d'avoir été créé
			result = ERROR_MSG_CANCELLED;
		}

		else if (deleteZip)
		{
			new File(zipPath).delete();
		}

		// After a cancel the count is 0, so this final call goes to onExtractionStart.
		onProgressUpdate(_nOfFileToExtract, zipPath);

		return result;

	}


	// ========================================================================
	// Listener
	// ========================================================================
	public interface UnzipListener
	{
		void onExtractionCancelled(String zipPath, String errorMessage);

		void onExtractionStartPrepare(String zipPath);

		void onExtractionStart(String zipPath, int maxProgress);

		void onExtractionProgress(String zipPath, int curProgress, int maxProgress);

		void onExtractionEnd(String zipPath, String errorMessage);

	}

	protected void onProgressUpdate(int progress, String zipPath)
	{
		if (DEBUG) 	Log.i("UnzipService", " progress : "+progress);
		if (!_listeners.isEmpty())
		{
			if (progress == 0)
			{
				for (UnzipListener l : listenersSnapshot())
				{
					l.onExtractionStart(zipPath, _nOfFileToExtract);
				}
			}
			else if (lastPercent <= 0 || (progress * 1f / _nOfFileToExtract)> lastPercent+0.05)
			{
				for (UnzipListener l : listenersSnapshot())
					l.onExtractionProgress(zipPath, progress, _nOfFileToExtract);
				lastPercent = progress * 1f / _nOfFileToExtract;
				return;
			}
		}
	}

	protected void onCancelled(String[] result)
	{
		// result[1] is passed as the path and result[0] as the message.
		for (UnzipListener l : listenersSnapshot())
		{
			l.onExtractionCancelled(result[1], result[0]);
		}
	}

	public static synchronized void addListener(final UnzipListener l)
	{
		if (_listeners == null)
		{
			_listeners = new ArrayList<UnzipService.UnzipListener>();
		}
		// Duplicates are detected with equals, so adding the same listener twice registers it
		// once.
		if (!_listeners.contains(l))
		{
			_listeners.add(l);
		}

	}

	private static synchronized ArrayList<UnzipListener> listenersSnapshot()
	{
		// A copy lets callbacks run outside the lock while listeners are added or cleared.
		return new ArrayList<UnzipListener>(_listeners);
	}

	public static boolean isRunning() {
		// Reports false as soon as cancel() is called, even while the worker thread is still
		// finishing.
		return isRunning && !cancelled;
	}

}// UnzipService Class
