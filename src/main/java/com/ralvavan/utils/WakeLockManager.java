/*
 * Holds one process-wide partial wake lock behind a lazily built singleton. Acquire and release
 * are synchronized and check isHeld, so repeated calls of either are harmless.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU running (partial wake lock) during a long work; needs the WAKE_LOCK permission.
 */
public class WakeLockManager {

	private static WakeLockManager _instance = null;

	private final PowerManager.WakeLock _wakeLock;

	private WakeLockManager(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ralvavan:WakeLockManager");
		// One hold whatever the number of acquire calls, so one release frees it.
		_wakeLock.setReferenceCounted(false);
	}

	public static synchronized WakeLockManager getInstance(Context context) {
		if (_instance == null)
			_instance = new WakeLockManager(context.getApplicationContext());
		return _instance;
	}

	public synchronized void acquireWakeLock() {
		if (!_wakeLock.isHeld())
			_wakeLock.acquire();
	}

	/**
	 * Releases the wake lock; does nothing if it is not held.
	 */
	public synchronized void releaseWakeLock() {
		if (_wakeLock.isHeld())
			_wakeLock.release();
	}
}
