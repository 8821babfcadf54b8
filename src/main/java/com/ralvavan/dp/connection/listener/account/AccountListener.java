package com.ralvavan.dp.connection.listener.account;

/**
 * This interface is a listener for all functions related to accounts.
 */
public interface AccountListener extends OnAccountCreationListener, LookUpAccountListener, OnAccountLinkedListener,
		OnAccountUnlinkedListener, OnTransactionRestoredListener {
}
