/*
 * Base for the app's notifications. Each instance takes a fresh process-wide id from a shared
 * counter, wraps an activity intent in a PendingIntent, and is shown, replaced or cancelled
 * through NotificationsManager using getId. Linking makes a chain of notifications share one id,
 * so they replace each other on screen. Subclasses must set contentView before setMessage or
 * setTitle is called.
 */
package com.ralvavan.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.mvc.IView;
import com.ralvavan.utils.R;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Notification extends android.app.Notification implements INotification, IView {

    private static AtomicInteger IdGenerator = new AtomicInteger(0);
    protected Context _context;
    protected Intent _intent;
    protected Notification _linkedNotification;
    /**
     * Field initializers run before the constructor body, so _id and _notifId are set before
     * initPendingIntent uses _notifId.
     */
    protected int _id = IdGenerator.incrementAndGet();
    /**
     * Keeps the original id as the PendingIntent request code even after linkedTo overwrites _id.
     */
    protected int _notifId = _id;
    protected int _iconResource;
    protected String _title = null;

    public Notification(Context context, int iconResource, String title, Intent presentView) {
        super(iconResource, title, System.currentTimeMillis());
        _title = title;
        _iconResource = iconResource;
        // Only the application context is kept, not the caller's context.
        _context = context.getApplicationContext();
        _intent = presentView;
        initPendingIntent(presentView);
    }

    protected void initPendingIntent(Intent presentView) {
        if (presentView != null) {
            presentView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The per-notification request code stops the system from merging the PendingIntents
            // of different notifications that carry equal intents. setFlags replaces any flags
            // already set on the intent.
            contentIntent = PendingIntent.getActivity(_context, _notifId, presentView, 0);
        } else {
            // With no intent, an empty one is used, so contentIntent is never null.
            contentIntent = PendingIntent.getActivity(_context, _notifId, new Intent(), 0);
        }
    }

    public int getId() {
        return _id;
    }

    public static int getUniqueId() {
        return IdGenerator.incrementAndGet();
    }

    protected void updateNotification() {
        NotificationsManager.getInstance(_context).update(this);
    }

    /**
     * Gives the linked notification, and recursively every notification further along its chain,
     * this notification's id; afterwards _linkedNotification points to the last one in the chain.
     * For example, if A.linkedTo(B) is called where B links to C, then B and C take A's id and A
     * ends up linked to C.
     */
    public void linkedTo(Notification linkedNotification) {
        _linkedNotification = linkedNotification;
        // On écrase l'id de la notification liée
        _linkedNotification._id = this._id;
        if (linkedNotification._linkedNotification != null) {
            this.linkedTo(linkedNotification._linkedNotification);
        }
    }

    /**
     * Only changes the RemoteViews; call updateNotification to show the change.
     */
    public void setMessage(String message) {
        contentView.setTextViewText(R.id.notifText, message);
        contentView.setTextColor(R.id.notifText, PreFroyoNotificationStyleDiscover.getInstance(_context).getTextColor());
    }

    public void setTitle(String title) {
        contentView.setTextViewText(R.id.notifTitle, title);
        contentView.setTextColor(R.id.notifTitle, PreFroyoNotificationStyleDiscover.getInstance(_context).getTitleColor());
    }
}
