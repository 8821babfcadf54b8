/*
 * Runs purchases through KioskKitController against a fake in-app store chosen from the market
 * setting, and checks how buying, subscribing, restoring and price requests end. setUp clears the
 * AFInAppManagerFactory and RestoreTransactionsController singletons so each test picks its store
 * anew. It also binds the billing service intent to a MarketBillingService instance. startKiosk
 * sets ConnectionGlobals.MARKET_TYPE_ID before building the controller, connects, and waits until
 * the issues are listed and a store profile is settled. Listener callbacks fill _errors, _bought
 * and the volatile flags, which tests poll with await.
 */
package com.ralvavan.dp.kioskkit;

import static com.ralvavan.dp.connection.KioskServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.amazon.inapp.purchasing.SandboxStore;
import com.android.vending.billing.MarketBillingService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.KioskServerSupport;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ruizimag.ruizi2013.R;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.os.Environment;

/**
 * Buy, subscribe, restore and prices through KioskKitController, with the market that
 * afdptek_public_market_cfg names, the store stand-ins (which do not pay unless the test says so)
 * and receipts validated by the kiosk server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskKitPurchaseTest {

	/** A paid issue of the server's data, and its product. */
	private static final String PAID_ISSUE = "5F0E1D2C3B4A59687766554433221100";
	/**
	 * SKU of the paid issue's product, used for lookups and as a key in the amazon catalog file.
	 */
	private static final String PAID_ISSUE_SKU = "com.ruizimag.ruizi2013.hs.issue";
	/**
	 * Product id of the yearly subscription; the next constant is its SKU.
	 */
	private static final String SUBSCRIPTION = "P-HS-SUBSCRIPTION-1Y";
	private static final String SUBSCRIPTION_SKU = "com.ruizimag.ruizi2013.hs.1year";
	/**
	 * Title id passed to subscribeForProduct.
	 */
	private static final String TITLE = "T-RUIZI-HS";

	private Application _app;
	private MarketBillingService _market;
	private KioskKitController _kiosk;
	/**
	 * Collects errors from the login, general and subscription callbacks; success tests expect it
	 * to stay empty.
	 */
	private final List<ConnectionError> _errors = new CopyOnWriteArrayList<ConnectionError>();
	private final List<Issue> _bought = new CopyOnWriteArrayList<Issue>();
	/**
	 * Set from callback threads and read by await's polling, hence volatile.
	 */
	private volatile boolean _issuesListed;
	private volatile boolean _subscribed;

	@Rule
	public KioskServerSupport _kioskServer = new KioskServerSupport();

	@Before
	public void setUp() throws Exception {
		// Reset before anything else, so a store profile or restore state chosen by an earlier
		// test does not carry into this one.
		KioskServerSupport.resetSingleton(AFInAppManagerFactory.class);
		KioskServerSupport.resetSingleton(RestoreTransactionsController.class);
		_app = RuntimeEnvironment.getApplication();
		_market = new MarketBillingService(_app);
		// Makes bindService for the billing intent deliver this instance, so the app's billing
		// calls reach _market, and payNextPurchase on it decides their outcome.
		shadowOf(_app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(MarketBillingService.BIND_ACTION).setPackage(MarketBillingService.PACKAGE),
				new ComponentName(MarketBillingService.PACKAGE, MarketBillingService.class.getName()), _market);
	}

	/** Sets the market as the app does from afdptek_public_market_cfg, then connects and lists the issues. */
	private void startKiosk(String market) throws Exception {
		// Must be set before initHandler and getInstance build the controller; "amazon" in any
		// case maps to "4", every other value to "2".
		ConnectionGlobals.MARKET_TYPE_ID = market.equalsIgnoreCase("amazon") ? "4" : "2";
		KioskKitController.initHandler();
		_kiosk = KioskKitController.getInstance(_app);
		_kiosk.addKioskKitControllerListener(new KioskKitControllerListener() {
			public void onLoginFailed(KioskKitController k, ConnectionError e) { _errors.add(e); }
			public void onLoginSuccess(KioskKitController k) { }
			public void onIssueContentUpdated(KioskKitController k, Issue issue) { }
			public void onError(KioskKitController k, ConnectionError e) { _errors.add(e); }
			public void onIssueListUpdated(KioskKitController k) { _issuesListed = true; }
			public void onIssueBought(KioskKitController k, Issue issue, String receipt) { _bought.add(issue); }
			public void onPurchaseRequestInitiated(String label, String sku, Issue issue) { }
		});
		_kiosk.connect();
		// Waits for the list, the paid issue, and a store profile other than NONE or UNDEFINED
		// before any test buys.
		await(() -> _issuesListed && _kiosk.getIssue(PAID_ISSUE) != null && AFInAppManagerFactory.getInstance().getCurrentInAppStoreTarget() != AFInAppManagerFactory.InAppStoreProfile.NONE
				&& AFInAppManagerFactory.getInstance().getCurrentInAppStoreTarget() != AFInAppManagerFactory.InAppStoreProfile.UNDEFINED);
	}

	@Test
	public void paidIssueLeftUnpaidReportsAnErrorAndStaysUnacquired() throws Exception {
		// Uses the market named by the app's own resource; the assertion below expects that to
		// select the GOOGLE profile.
		startKiosk(_app.getString(R.string.afdptek_public_market_cfg));
		assertEquals(AFInAppManagerFactory.InAppStoreProfile.GOOGLE, AFInAppManagerFactory.getInstance().getCurrentInAppStoreTarget());

		// No payNextPurchase was armed: buyIssue still returns NoError at start, and the refusal
		// arrives later through onError as UserCancelNoError.
		ConnectionError started = _kiosk.buyIssue(_app, _kiosk.getIssue(PAID_ISSUE));
		assertEquals(ConnectionErrorType.NoError, started.getType());

		await(() -> !_errors.isEmpty());
		assertEquals(ConnectionErrorType.UserCancelNoError, _errors.get(0).getType());
		// The buying flag must drop and the issue stay unacquired, while the server must still
		// have received requests.
		await(() -> !_kiosk.getIssue(PAID_ISSUE).isBuying());
		assertFalse(_kiosk.getIssue(PAID_ISSUE).isAcquired());
		assertTrue(_kioskServer.server.hits("/applicationController.php").size() > 0);
	}

	@Test
	public void paidPurchaseIsValidatedByTheServerAndAcquired() throws Exception {
		startKiosk("google");
		// Arms the billing service to pay the next purchase, so its receipt goes to the server for
		// validation.
		_market.payNextPurchase();

		_kiosk.buyIssue(_app, _kiosk.getIssue(PAID_ISSUE));

		await(() -> !_bought.isEmpty());
		assertEquals(PAID_ISSUE, _bought.get(0).getId());
		assertTrue(_kiosk.getIssue(PAID_ISSUE).isAcquired());
		// Exactly one issue counts as purchased, the one just paid for.
		assertEquals(1, _kiosk.numberOfPurchasedIssues());
		assertTrue(_errors.isEmpty());
	}

	@Test
	public void paidSubscriptionSucceeds() throws Exception {
		startKiosk("google");
		_kiosk.addKioskKitSubscriptionListener(subscriptionListener());
		_market.payNextPurchase();

		// subscribeForProduct, like buyIssue, returns NoError on start; success comes later
		// through onSubscriptionSuccess.
		assertEquals(ConnectionErrorType.NoError, _kiosk.subscribeForProduct(_kiosk.getProductWithId(SUBSCRIPTION), TITLE).getType());

		await(() -> _subscribed);
		assertTrue(_errors.isEmpty());
	}

	@Test
	public void googleProfileCannotRestore() throws Exception {
		startKiosk("google");
		List<ConnectionError> restored = new CopyOnWriteArrayList<ConnectionError>();

		// With the GOOGLE profile, restore answers at once on the calling thread with
		// ActionFailedError, so the size is checked without waiting.
		_kiosk.restoreInAppTransactions(restored::add);

		assertEquals(1, restored.size());
		assertEquals(ConnectionErrorType.ActionFailedError, restored.get(0).getType());
	}

	@Test
	public void amazonRestoresABoughtSubscriptionAndIssue() throws Exception {
		// Written before startKiosk, which here selects the AMAZON profile.
		writeAmazonCatalog();
		startKiosk("amazon");
		assertEquals(AFInAppManagerFactory.InAppStoreProfile.AMAZON, AFInAppManagerFactory.getInstance().getCurrentInAppStoreTarget());
		_kiosk.addKioskKitSubscriptionListener(subscriptionListener());
		// Each paid purchase needs its own payNextPurchase on the sandbox store: one for the
		// subscription, one for the issue.
		SandboxStore.getInstance().payNextPurchase();
		_kiosk.subscribeForProduct(_kiosk.getProductWithId(SUBSCRIPTION), TITLE);
		await(() -> _subscribed);
		// the restore of the issue carries no payload: the server knows the issue by its receipt
		SandboxStore.getInstance().payNextPurchase();
		_kiosk.buyIssue(_app, _kiosk.getIssue(PAID_ISSUE));
		await(() -> !_bought.isEmpty());

		List<ConnectionError> restored = new CopyOnWriteArrayList<ConnectionError>();
		// Restore reports through the callback; its first report must be NoError, and restoring
		// stays available for this profile.
		_kiosk.restoreInAppTransactions(restored::add);

		await(() -> !restored.isEmpty());
		assertEquals(ConnectionErrorType.NoError, restored.get(0).getType());
		assertTrue(_kiosk.canRestoreInAppTransactions());
	}

	@Test
	public void amazonGivesThePrices() throws Exception {
		writeAmazonCatalog();
		startKiosk("amazon");
		assertTrue(_kiosk.canRetrievePrices());

		// The next refresh of the titles asks the store for the prices of their products.
		_kiosk.requestAllIssues();

		// Prices come from the catalog file: 4.99 on the subscription product found by id, 1.99 on
		// the issue product found by SKU.
		await(() -> "4.99".equals(_kiosk.getProductWithId(SUBSCRIPTION).getPrice()));
		assertEquals("1.99", _kiosk.getProductWithSku(PAID_ISSUE_SKU).getPrice());
	}

	/** The Amazon SDK tester's catalog: the SKUs of the server's paid issue product and subscription. */
	private static void writeAmazonCatalog() throws Exception {
		// Keys are the SKUs; each entry gives the item type (ENTITLED for the issue, SUBSCRIPTION
		// for the yearly product), its price and its title.
		JSONObject catalog = new JSONObject();
		catalog.put(PAID_ISSUE_SKU, new JSONObject().put("itemType", "ENTITLED").put("price", "1.99").put("title", "Ruizi Hors-Serie"));
		catalog.put(SUBSCRIPTION_SKU, new JSONObject().put("itemType", "SUBSCRIPTION").put("price", "4.99").put("title", "Ruizi Hors-Serie 1 year"));
		// The file goes into the external storage directory as amazon.sdktester.json.
		FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), "amazon.sdktester.json"));
		out.write(catalog.toString());
		out.close();
	}

	/**
	 * Success sets _subscribed for await; failure goes to _errors, so tests that expect no errors
	 * fail.
	 */
	private KioskKitSubscriptionListener subscriptionListener() {
		return new KioskKitSubscriptionListener() {
			public void onSubscriptionSuccess(KioskKitController k) { _subscribed = true; }
			public void onSubscriptionFailed(KioskKitController k, ConnectionError e) { _errors.add(e); }
			public void onSubscritionsUpdated(KioskKitController k) { }
		};
	}
}
