/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no package
 * registry serves: the answer to PurchasingManager.initiatePurchaseRequest.
 */
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {

	public enum PurchaseRequestStatus {
		SUCCESSFUL,
		FAILED,
		INVALID_SKU,
		ALREADY_ENTITLED
	}

	private final String _requestId;
	private final String _userId;
	private final PurchaseRequestStatus _status;
	private final Receipt _receipt;

	PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
		_requestId = requestId;
		_userId = userId;
		_status = status;
		_receipt = receipt;
	}

	public String getRequestId() {
		return _requestId;
	}

	public String getUserId() {
		return _userId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return _status;
	}

	/**
	 * @return the receipt of the purchase, null unless the status is SUCCESSFUL
	 */
	public Receipt getReceipt() {
		return _receipt;
	}
}
