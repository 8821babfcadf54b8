/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no package
 * registry serves: the answer to PurchasingManager.initiateGetUserIdRequest.
 */
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse {

	private final String _requestId;
	private final String _userId;

	GetUserIdResponse(String requestId, String userId) {
		_requestId = requestId;
		_userId = userId;
	}
}
