/*
 * Callbacks for kiosk events: downloading, reading and buying issues, subscribing, and kiosk
 * start-up.
 */
package com.ralvavan.dp.template.kiosk.dal;

import com.ralvavan.dp.kioskkit.model.Issue;

public interface KioskListener
{
	void onDownload(Issue issue);
	void onRead(Issue issue);
	void onBuy(String sku, String transactionId, Issue issue);
	void onIssueBought(Issue issue, String requestId);
	void onSubscription(String request);
	void onSubscriptionBought(String request);
	void onInitialized();
}
