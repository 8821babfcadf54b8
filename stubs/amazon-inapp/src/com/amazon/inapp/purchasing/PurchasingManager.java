/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no package
 * registry serves: the entry point of the SDK. Each request gets a request id at once; its answer
 * comes later on the main thread to the observer registered at that time, computed by the sandbox
 * store (SandboxStore), where the customer does not pay unless a test's own call says so.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class PurchasingManager {

	private static volatile BasePurchasingObserver sObserver;
	private static final AtomicLong sNextRequestId = new AtomicLong(1);

	private PurchasingManager() {
	}

	/**
	 * Replaces the observer that gets every later answer, then tells it that the SDK is available.
	 */
	public static void registerObserver(BasePurchasingObserver observer) {
		sObserver = observer;
		deliver(new Answer() {
			@Override
			void to(BasePurchasingObserver o) {
				o.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = nextRequestId();
		deliver(new Answer() {
			@Override
			void to(BasePurchasingObserver o) {
				o.onGetUserIdResponse(new GetUserIdResponse(requestId, SandboxStore.USER_ID));
			}
		});
		return requestId;
	}

	public static String initiateItemDataRequest(final Set<String> skus) {
		final String requestId = nextRequestId();
		final ItemDataResponse response = new ItemDataResponse(requestId, SandboxStore.getInstance().getItems(skus));
		deliver(new Answer() {
			@Override
			void to(BasePurchasingObserver o) {
				o.onItemDataResponse(response);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = nextRequestId();
		final PurchaseResponse response = SandboxStore.getInstance().purchase(requestId, sku);
		deliver(new Answer() {
			@Override
			void to(BasePurchasingObserver o) {
				o.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final String requestId = nextRequestId();
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId, SandboxStore.USER_ID,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, SandboxStore.getInstance().getEntitlements(offset));
		deliver(new Answer() {
			@Override
			void to(BasePurchasingObserver o) {
				o.onPurchaseUpdatesResponse(response);
			}
		});
		return requestId;
	}

	private static String nextRequestId() {
		return "sandbox-request-" + sNextRequestId.getAndIncrement();
	}

	private static void deliver(final Answer answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BasePurchasingObserver observer = sObserver;
				if (observer != null)
					answer.to(observer);
			}
		});
	}

	private static abstract class Answer {
		abstract void to(BasePurchasingObserver observer);
	}
}
