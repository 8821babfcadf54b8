package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.listener.account.AccountListener;
import com.ralvavan.dp.connection.listener.category.CategoryListener;
import com.ralvavan.dp.connection.listener.notification.NotificationListener;
import com.ralvavan.dp.connection.listener.title.TitleListener;

/**
 * Common interface between Connection classes.
 */
public interface ConnectionListener 
extends 
OnConnectionEstablishedListener,
AccountListener,
CategoryListener,
com.ralvavan.dp.connection.listener.issue.IssueListener,
NotificationListener,
TitleListener {
}
