/*
 * Builds an error notification that is removed when tapped, with a custom layout showing the icon,
 * title and message. The text colours come from PreFroyoNotificationStyleDiscover so they match
 * the device's notification style. The presenter it is given is only stored.
 */
package com.ralvavan.notifications;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ralvavan.utils.R;

public class ErrorNotification extends Notification {

    Object _presenter;

    public ErrorNotification(Context context, int iconResource, String title, String message, Intent presentView) {
        super(context, iconResource, title, presentView);
        // Auto-cancel removes the notification when it is tapped, and only-alert-once keeps
        // reposts under the same id from alerting again.
        flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        flags |= android.app.Notification.FLAG_ONLY_ALERT_ONCE;
            contentView = new RemoteViews(_context.getPackageName(), R.layout.status_error);
            contentView.setImageViewResource(R.id.notifImage, iconResource);
            contentView.setTextViewText(R.id.notifTitle, title);
            contentView.setTextViewText(R.id.notifText, message);
            contentView.setTextColor(R.id.notifText, PreFroyoNotificationStyleDiscover.getInstance(_context).getTextColor());
            contentView.setTextColor(R.id.notifTitle, PreFroyoNotificationStyleDiscover.getInstance(_context).getTitleColor());
    }

    @Override
    public void setPresenter(Object presenter) {
        _presenter = presenter;
    }
}
