/*
 * Exposes the id under which a notification is posted and cancelled.
 */
package com.ralvavan.notifications;

public interface INotification {
    int getId();
}
