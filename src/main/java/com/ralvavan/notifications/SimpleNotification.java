/*
 * Builds a notification that is removed when tapped, with a simple custom layout showing the icon,
 * title and message. Unlike the error variant it sets no text colours when built, although
 * setMessage and setTitle apply them later. The presenter is only stored.
 */
package com.ralvavan.notifications;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ralvavan.utils.R;

public class SimpleNotification extends Notification {

    Object _presenter;

    public SimpleNotification(Context context, int iconResource, String title, String message, Intent presentView) {
        super(context, iconResource, title, presentView);
        flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        // Auto-cancel clears it on tap, and only-alert-once silences reposts under the same id.
        flags |= android.app.Notification.FLAG_ONLY_ALERT_ONCE;
            contentView = new RemoteViews(_context.getPackageName(), R.layout.status_simple);
            contentView.setImageViewResource(R.id.notifImage, iconResource);
            contentView.setTextViewText(R.id.notifTitle, title);
            contentView.setTextViewText(R.id.notifText, message);
    }

    @Override
    public void setPresenter(Object presenter) {
        _presenter = presenter;
    }
}
