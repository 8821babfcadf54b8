/*
 * Drives the KioskKitController against a local kiosk server run by the KioskServerSupport rule.
 * It checks what the controller stores after connecting, how a free issue is obtained, and the
 * account calls to create, look up, link and unlink. The @Before method registers listeners that
 * turn controller and connection callbacks into short strings in _events. Because the controller
 * answers asynchronously, tests poll for those strings with await. Some assertions also read the
 * requests the server recorded, to check what the app actually sent.
 */
package com.ralvavan.dp.kioskkit;

import static com.ralvavan.dp.connection.KioskServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.KioskServerSupport;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kioskserver.KioskServer;

/**
 * KioskKitController as the app uses it, against the kiosk server stand-in: its store of titles,
 * products and issues, obtaining a free issue, and the account calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KioskKitControllerTest {

	/**
	 * Runs the kiosk server for each test; its server field records received requests, read back
	 * through hits(path).
	 */
	@Rule
	public KioskServerSupport support = new KioskServerSupport();

	/**
	 * Written from callback threads and read by polling lambdas, hence a copy-on-write list;
	 * entries look like "created NoError", a label plus the error type or found flag.
	 */
	private final List<String> _events = new CopyOnWriteArrayList<String>();
	private KioskKitController _kk;

	@Before
	public void listen() {
		// The controller comes from getInstance with the test application; the listeners below are
		// the only way its asynchronous results reach the tests.
		_kk = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
		_kk.addKioskKitControllerListener(new KioskKitControllerListener() {
			// Callbacks carrying a ConnectionError append its type, so a test tells success
			// (NoError) from a refusal by the string alone.
			public void onLoginFailed(KioskKitController k, ConnectionError e) { _events.add("loginFailed " + e.getType()); }
			public void onLoginSuccess(KioskKitController k) { _events.add("login"); }
			public void onIssueContentUpdated(KioskKitController k, Issue issue) { }
			public void onError(KioskKitController k, ConnectionError e) { _events.add("error " + e.getType()); }
			public void onIssueListUpdated(KioskKitController k) { _events.add("issues"); }
			public void onIssueBought(KioskKitController k, Issue issue, String receipt) { _events.add("bought " + issue.getId()); }
			public void onPurchaseRequestInitiated(String label, String sku, Issue issue) { }
		});
		_kk.addKioskKitConnectionListener(new KioskKitConnectionListener() {
			// Link, create and unlink report their outcome as a ConnectionError even on success,
			// seen in the tests as the NoError type.
			public void onAccountLinked(KioskKitController k, String id, ConnectionError e) { _events.add("linked " + e.getType()); }
			public void onAdvantageNumberTested(KioskKitController k, ConnectionError e) { }
			public void onAccountCreated(KioskKitController k, ConnectionError e) { _events.add("created " + e.getType()); }
			public void onForgottenParswordRequestSent(KioskKitController k, ConnectionError e) { }
			public void onAccountUnlinked(KioskKitController k, ConnectionError e) { _events.add("unlinked " + e.getType()); }
			public void onInformationsGot(KioskKitController k, ConnectionError e, Map<String, String> information) { }
			// The look-up reports a boolean rather than an error, giving "found true" or "found
			// false".
			public void onAccountFounded(KioskKitController k, boolean found) { _events.add("found " + found); }
		});
	}

	/**
	 * Waits for the exact string, then removes one occurrence, so a later wait for the same text
	 * needs a fresh callback.
	 */
	private void awaitEvent(final String event) throws Exception {
		await(() -> _events.contains(event));
		_events.remove(event);
	}

	private void loadCatalogue() throws Exception {
		_kk.connect();
		// Connecting is expected to fire the issue-list update exactly twice before the store is
		// complete; waiting for both and for three issues keeps the assertions off a half-filled
		// catalogue.
		await(() -> _events.stream().filter("issues"::equals).count() == 2 && _kk.getAllIssues().size() == 3);
	}

	@Test
	public void storesTitlesProductsAndIssues() throws Exception {
		loadCatalogue();

		assertEquals(2, _kk.getTitles().size());
		assertEquals("magazine", _kk.getTitleWithId("T-RUIZI").getType());
		// The last issue is the paid special one: its product carries the per-issue SKU and the
		// device has not acquired it.
		Issue special = _kk.getLastIssue();
		assertEquals("5F0E1D2C3B4A59687766554433221100", special.getId());
		assertEquals("com.ruizimag.ruizi2013.hs.issue", special.getProduct().getSku());
		assertFalse(special.isAcquired());
		// Looking up by SKU reaches the same product objects the issues use; the yearly one
		// belongs to a subscription family, and hasSubscriptions must report true.
		Product yearly = _kk.getProductWithSku("com.ruizimag.ruizi2013.hs.1year");
		assertEquals("P-HS-SUBSCRIPTION", yearly.getSubscriptionFamily().getId());
		assertTrue(_kk.hasSubscriptions());

		// The thumbnail URL is built from the issue id; fetching it proves the server serves an
		// image at that address.
		String cover = _kk.getThumbUrlForIssue(special.getId());
		assertEquals("http://media.portal.example/5F0E1D2C3B4A59687766554433221100/thumbnail?format=png", cover);
		// Reads the first four bytes; a PNG signature holds "PNG" at offsets 1 to 3, decoded below
		// as US-ASCII.
		byte[] png = new byte[4];
		try (InputStream in = new URL(cover).openStream()) {
			assertEquals(4, in.read(png));
		}
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
	}

	@Test
	public void obtainsAFreeIssue() throws Exception {
		loadCatalogue();
		// The free issue's product has an empty SKU, unlike the paid issue's.
		Issue free = _kk.getIssue("730323899D7F4F5FA4801634405338DB");
		assertEquals("", free.getProduct().getSku());

		// buyIssue returns NoError as soon as the request starts; completion arrives later as the
		// "bought <id>" event.
		assertEquals(ConnectionErrorType.NoError, _kk.buyIssue(RuntimeEnvironment.getApplication(), free).getType());
		awaitEvent("bought 730323899D7F4F5FA4801634405338DB");

		// The issue is fetched again by id; after the bought event it must be acquired and no
		// longer marked as buying.
		assertTrue(_kk.getIssue(free.getId()).isAcquired());
		assertFalse(_kk.getIssue(free.getId()).isBuying());
		// The last request to applicationController.php must use the "issue" pattern with an empty
		// receipt.
		List<KioskServer.Hit> hits = support.server.hits("/applicationController.php");
		assertEquals("issue", hits.get(hits.size() - 1).request.get("pattern").getAsString());
		assertEquals("", hits.get(hits.size() - 1).request.get("receipt").getAsString());
	}

	@Test
	public void createsLooksUpLinksAndUnlinksAnAccount() throws Exception {
		// Creating the same login twice: the first call succeeds, the second must be refused with
		// LoginAlreadeyUsedError.
		_kk.createUserAccount("reader@ruizimag.example", "secret");
		awaitEvent("created " + ConnectionErrorType.NoError);
		_kk.createUserAccount("reader@ruizimag.example", "other");
		awaitEvent("created " + ConnectionErrorType.LoginAlreadeyUsedError);

		_kk.lookUpUserAccount("reader@ruizimag.example");
		awaitEvent("found true");
		_kk.lookUpUserAccount("nobody@ruizimag.example");
		awaitEvent("found false");

		// A wrong password gives BadLoginError and leaves the device unlinked; the right one links
		// it, which ConnectionHelper must also report.
		_kk.linkDeviceWithUser("reader@ruizimag.example", "wrong");
		awaitEvent("linked " + ConnectionErrorType.BadLoginError);
		assertFalse(_kk.isLinked());
		_kk.linkDeviceWithUser("reader@ruizimag.example", "secret");
		awaitEvent("linked " + ConnectionErrorType.NoError);
		assertTrue(ConnectionHelper.getInstance(RuntimeEnvironment.getApplication()).isLinked());
		// the linked device logs in with its account while its device session is open
		_events.clear();
		// Waits for any login outcome, then asserts it was a success; putting _events in the
		// message shows a loginFailed type if one came instead.
		_kk.connect();
		await(() -> _events.stream().anyMatch(e -> e.startsWith("login")));
		assertTrue(_events.toString(), _events.contains("login"));

		_events.clear();
		// After the unlink succeeds the controller is expected to reconnect and log in again
		// without being asked.
		_kk.unlinkDeviceWithUser();
		awaitEvent("unlinked " + ConnectionErrorType.NoError);
		assertFalse(_kk.isLinked());
		// the device connects again on its own, not with the unlinked account
		await(() -> _events.contains("login"));
		// Keeps the last recorded "hello" request, skipping hits with no parsed body; it must
		// carry no email, so the reconnect used the device alone.
		List<KioskServer.Hit> hits = support.server.hits("/applicationController.php");
		KioskServer.Hit hello = null;
		for (KioskServer.Hit hit : hits)
			if (hit.request != null && hit.request.get("pattern").getAsString().equals("hello"))
				hello = hit;
		assertNull(hello.request.get("email"));
	}
}
