package com.ralvavan.dp.template.kiosk.utils;

/**
 * Process-wide on/off touch lock: a single boolean flag, not a counter, so repeated lock calls are
 * undone by one unlock.
 */
public class TouchLocker {

    private static TouchLocker _instance;

    private static final String TAG = "TouchLocker";

    private static final boolean DEBUG = false;

    private boolean isLocked = false;

    private TouchLockListener _listener;

    /**
     * @return The singleton instance.
     */
    public static TouchLocker getInstance() {
        if (null == _instance) {
            _instance = new TouchLocker();
        }

        return _instance;
    }

    private TouchLocker() {
    }

    /**
     * Locks the touch capture.
     * @return True if the lock was successful, false otherwise.
     */
    public boolean lock() {
        // Locking again while already locked returns false and does not notify the listener. The
        // listener hears only real state changes.
        boolean lockAction = false;

        if (!isLocked) {
            lockAction = true;

            if (_listener != null) {
                _listener.onTouchLockStateChanged(true);
            }
        }

        isLocked = true;

        return lockAction;
    }

    /**
     * Unlocks the touch capture.
     * @return True if the unlock was successful, false otherwise.
     */
    public boolean unlock() {
        // Unlocking while unlocked returns false and sends no notification, mirroring lock.
        boolean unlockAction = false;

        if (isLocked) {
            unlockAction = true;

            if (_listener != null) {
                _listener.onTouchLockStateChanged(false);
            }
        }

        isLocked = false;

        return unlockAction;
    }

    /**
     * @return True if touch capture is locked, false otherwise.
     */
    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Same effect as unlock without a return value. Despite the name, there is no count to reset,
     * only the flag.
     */
    public void resetLockCount() {
        if (isLocked) {
            if (_listener != null) {
                _listener.onTouchLockStateChanged(false);
            }
        }

        isLocked = false;
    }

    /**
     * Only one listener is held. Setting a new one replaces the old, and null stops notifications.
     */
    public void setListener(TouchLockListener listener) {
        _listener = listener;
    }

    public TouchLockListener getListener() {
        return _listener;
    }

    public interface TouchLockListener {

        void onTouchLockStateChanged(boolean touchLockState);

    }
}
