/*
 * Keeps one process-wide manager that posts, updates and cancels notifications through the system
 * NotificationManager and records posted ones by id. When a Service is registered, the first
 * notification shown becomes the main one and is shown through startForeground. Later
 * notifications with other ids go through the plain manager. Removing the main id frees the slot
 * for the next notification shown.
 */
package com.ralvavan.notifications;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cette class est chargée de gérer les notifications.
 * NotificationsManager is a singleton. Get it with getInstance(context)
 */
public class NotificationsManager {

    NotificationManager _notificationManager;
    private Service _currentService = null;
    /**
     * Id of the notification shown through startForeground, or -1 when there is none.
     */
    private int _mainNotificationID = -1;

    private static NotificationsManager _notificationManagerInstance;
    /**
     * Posted notifications grouped by id; linked notifications share an id and therefore share a
     * list.
     */
    private Map<Integer, ArrayList<Notification>> _notifications;

    private NotificationsManager(Context context) {
        _notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs only when the singleton is first created, clearing any notifications this app
            // still has showing.
            _notificationManager.cancelAll();
        _notifications = new HashMap<Integer, ArrayList<Notification>>();
    }

    /**
     * Created lazily on the first call; later calls ignore their context.
     */
    public static NotificationsManager getInstance(Context context) {
        if (_notificationManagerInstance == null) {
            _notificationManagerInstance = new NotificationsManager(context);
        }
        return _notificationManagerInstance;
    }

    /**
     * Reshows the notification without recording it, so remove only cancels it if it was also
     * posted.
     */
    public void update(Notification notif) {
        notify(notif.getId(), notif);
    }

    /**
     * Goes straight to the system manager, bypassing both the record and the foreground logic.
     */
    public void update(int notifId, android.app.Notification notif) {
        _notificationManager.notify(notifId, notif);
    }

    @SuppressLint("NewApi")
    private void notify(int id, Notification notif) {
        // For example, with a service set and main -1, a notification with id 3 becomes main and
        // is started in the foreground. A notification with id 5 then goes to the plain manager,
        // while id 3 again refreshes the foreground one.
        if (_currentService != null && (_mainNotificationID == -1 || _mainNotificationID == notif.getId()) ) {
            // If the target is the main notification, we start the service
            // in the foreground and set current notification as the main one
            _mainNotificationID = notif.getId();
            _currentService.startForeground(notif.getId(), notif);
        }
        else {
            // Notification is not the main one, using the basic way
            _notificationManager.notify(notif.getId(), notif);
        }
    }

    public void post(Notification notif) {
        ArrayList<Notification> notifications;
        // A repeated id appends to the existing list; the system shows only the latest
        // notification under that id.
        if (_notifications.containsKey(notif.getId())) {
            notifications = _notifications.get(notif.getId());
        } else {
            notifications = new ArrayList<Notification>();
        }
        notifications.add(notif);
        _notifications.put(notif.getId(), notifications);
        notify(notif.getId(), notif);
    }

    public boolean remove(int id) {
        boolean removed = false;
        // The main slot is reset before the lookup, so it is freed even for an id that was never
        // posted.
        if (_mainNotificationID == id) {
            _mainNotificationID = -1;
        }
        // Ids that were only shown through update and never posted are not cancelled here, and the
        // method returns false.
        if (_notifications.containsKey(id)) {
            _notifications.remove(id);
            _notificationManager.cancel(id);
            removed = true;
        }
        return removed;
    }

    public boolean remove(Notification notif) {
        return remove(notif.getId());
    }

    public void clearAllNotification() {
        _mainNotificationID = -1;
        // The keys are copied first because remove changes the map during the loop.
        List<Integer> notifications = new ArrayList<Integer>(_notifications.keySet());
        for (int notifID : notifications) {
            remove(notifID);
        }
    }

    /**
     * Takes effect from the next notification shown; passing null returns to plain notifications.
     */
    public void setCurrentService(Service service) {
        _currentService = service;
    }

}
