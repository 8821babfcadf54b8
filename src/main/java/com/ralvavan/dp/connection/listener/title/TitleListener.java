package com.ralvavan.dp.connection.listener.title;

/** This interface is a listener for all functions related to titles. */
public interface TitleListener extends OnSubscriptionAddedListener, UserSubscriptionsListener, AllTitlesListener{
}
