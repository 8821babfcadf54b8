package com.ralvavan.dp.template.kiosk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.template.kiosk.component.webview.WebViewLayout;
import com.ralvavan.dp.template.kiosk.dal.KioskController;
import com.ralvavan.dp.template.kiosk.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.subscription.KioskSubscribeActivity;
import com.ralvavan.dp.template.kiosk.subscription.SubscriptionListItem;
import com.ralvavan.dp.template.kiosk.ui.ListIssueViewSwitcher;
import com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridCellView;
import com.ralvavan.dp.template.kiosk.ui.pageview.IssuePageCellView;
import com.ralvavan.dp.template.kiosk.widget.ErrorView;
import com.ruizimag.ruizi2013.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's jobs: display modes, offline banner, web tab, account and subscribe screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = KioskHost.SCREEN)
public class KioskMainTabActivityTest {

	private KioskHost _host;
	private ActivityController<KioskMainTabActivity> _main;

	@Before
	public void setUp() throws Exception {
		_host = new KioskHost();
		_main = _host.startStore();
	}

	@After
	public void tearDown() {
		_host.close();
	}

	private View root() {
		return KioskHost.content(_main.get());
	}

	@Test
	public void thePageViewIsChosenAndKeptForTheNextRun() {
		ListIssueViewSwitcher switcher = KioskHost.find(root(), ListIssueViewSwitcher.class).get(0);
		assertEquals(0, switcher.getDisplayedChild());
		root().findViewById(ListIssueViewSwitcher.DISPLAY_MODE_PAGE).performClick();
		_host.runUntil("the pages show", () -> !KioskHost.find(root(), IssuePageCellView.class).isEmpty());
		assertEquals(1, switcher.getDisplayedChild());
		_main.pause().stop().destroy();

		KioskHost.resetSingletons();
		_main = _host.start();
		_host.runUntil("the next run shows the pages", () -> !KioskHost.find(root(), IssuePageCellView.class).isEmpty());
		assertEquals(1, KioskHost.find(root(), ListIssueViewSwitcher.class).get(0).getDisplayedChild());
	}

	@Test
	public void theOfflineBannerFollowsTheConnection() {
		final ErrorView banner = KioskHost.find(root(), ErrorView.class).get(0);
		assertEquals(View.GONE, banner.getVisibility());
		KioskHost.broadcastConnectivity(false);
		_host.runUntil("the banner shows", () -> banner.getVisibility() == View.VISIBLE);
		assertEquals(_main.get().getString(R.string.afdptek_warning_label_internet), KioskHost.find(banner, TextView.class).get(0).getText().toString());
		KioskHost.broadcastConnectivity(true);
		_host.runUntil("the banner hides", () -> banner.getVisibility() != View.VISIBLE);
	}

	@Test
	public void anUnboundKioskControllerNoLongerHearsTheKiosk() {
		KioskController unbound = KioskController.getInstance(_main.get());
		final AtomicInteger changes = new AtomicInteger();
		unbound.setKioskContentListener(new KioskController.KioskContentListener() {
			public void onErrorHappened(String msgError) {}
			public void onErrorKioskKitHappened(ConnectionError error) {}
			public void onKioskContentChanged() {
				changes.incrementAndGet();
			}
			public void readerShouldStart(IssueKiosk issue) {}
			public void shouldDisplayIssue(IssueKiosk issue) {}
		});
		unbound.unbindResources();

		KioskController.getInstance(_main.get()).updateIssues();
		_host.runUntilIdle();
		assertEquals(0, changes.get());
	}

	@Test
	public void theWebTabShowsTheConfiguredPageAndReloadsItBackOnline() {
		_main.get().getSupportActionBar().getTabAt(2).select();
		_host.deliverNewIntent(_main);
		final WebViewLayout layout = KioskHost.find(root(), WebViewLayout.class).get(0);
		final String url = _main.get().getString(R.string.afdptek_public_web_tab_url);
		WebView web = webViewOf(layout);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(KioskHost.find(root(), WebView.class).contains(web));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://kiosk.publisher.example/web/other.html");
		assertEquals("http://kiosk.publisher.example/web/other.html", shadowOf(web).getLastLoadedUrl());
		// the system's last connectivity broadcast, which a resumed screen receives again, keeps the page
		_main.pause();
		_main.get().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		_main.resume();
		_host.runUntilIdle();
		assertEquals("http://kiosk.publisher.example/web/other.html", shadowOf(webViewOf(layout)).getLastLoadedUrl());
		KioskHost.broadcastConnectivity(true);
		_host.runUntil("the page reloads", () -> url.equals(shadowOf(webViewOf(layout)).getLastLoadedUrl()));
	}

	@Test
	public void theLibraryIntentOfTheDownloadNotificationSelectsTheLibraryTab() {
		Intent library = new Intent(_main.get(), KioskMainTabActivity.class).putExtra(KioskMainTabActivity.EXTRA_TAB_ID, 71);
		_main.pause();
		_main.newIntent(library);
		_main.resume();
		assertEquals(1, _main.get().getSupportActionBar().getSelectedNavigationIndex());
		_host.runUntil("the library shows", () -> KioskHost.find(root(), IssueGridCellView.class).isEmpty());
	}

	private static WebView webViewOf(WebViewLayout layout) {
		try {
			java.lang.reflect.Field f = WebViewLayout.class.getDeclaredField("_webView");
			f.setAccessible(true);
			return (WebView) f.get(layout);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theSubscribeScreenReportsTheUnpaidSubscriptionAndIsUsableAgain() {
		ActivityController<KioskSubscribeActivity> subscribe = openSubscribe();
		SubscriptionListItem offer = offer(subscribe);
		assertEquals("1 year", ((TextView) offer.findViewById(R.id.subscription_time_interval)).getText().toString());
		assertFalse(offer.getModel().isSubscribed());

		subscribeTo(offer);
		_host.runUntil("the purchase error", KioskHost::dialogShows);
		KioskHost.answer(KioskHost.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(offer.getParent() instanceof ListView && ((ListView) offer.getParent()).isEnabled());
		assertTrue(subscribe.get().findViewById(R.id.close_button).isEnabled());
		assertFalse(subscribe.get().isFinishing());
	}

	@Test
	public void aPaidSubscriptionIsMarkedOwnedWhenTheScreenOpensAgain() {
		final ActivityController<KioskSubscribeActivity> subscribe = openSubscribe();
		final int before = _host.server.hits("/applicationController.php").size();
		_host.market.payNextPurchase();
		subscribeTo(offer(subscribe));
		_host.runUntil("the success", KioskHost::dialogShows);
		KioskHost.answer(KioskHost.dialog(), DialogInterface.BUTTON_POSITIVE);
		_host.runUntil("the subscribe screen closes", () -> subscribe.get().isFinishing());
		shadowOf(_main.get()).receiveResult(_subscribeRequest, shadowOf(subscribe.get()).getResultCode(), null);
		subscribe.pause().stop().destroy();
		// the main screen refreshes the kiosk: the subscriptions of both titles are asked again
		_host.runUntil("the other title's subscriptions are asked", () -> _host.server.hits("/applicationController.php").stream().skip(before)
				.anyMatch(hit -> hit.request != null && hit.request.has("titleId") && "T-RUIZI-HS".equals(hit.request.get("titleId").getAsString())));
		_host.runUntilIdle();

		assertTrue(offer(openSubscribe()).getModel().isSubscribed());
	}

	private Intent _subscribeRequest;

	private ActivityController<KioskSubscribeActivity> openSubscribe() {
		assertTrue(shadowOf(_main.get()).clickMenuItem(KioskBaseActivity.SECTION_ID_SUBSCRIPTION));
		Intent intent = _subscribeRequest = shadowOf(_main.get()).getNextStartedActivityForResult().intent;
		ActivityController<KioskSubscribeActivity> subscribe = Robolectric.buildActivity(KioskSubscribeActivity.class, intent).setup();
		_host.runUntil("the offers show", () -> offer(subscribe) != null);
		return subscribe;
	}

	/** The first offer on the subscribe screen, or null. */
	private static SubscriptionListItem offer(ActivityController<KioskSubscribeActivity> subscribe) {
		List<SubscriptionListItem> offers = KioskHost.find(subscribe.get().findViewById(R.id.content_list), SubscriptionListItem.class);
		return offers.isEmpty() ? null : offers.get(0);
	}

	private static void subscribeTo(SubscriptionListItem offer) {
		ListView list = (ListView) offer.getParent();
		list.performItemClick(offer, list.getPositionForView(offer), 0);
	}

	@Test
	public void theAccountIsCreatedAndLinkedThenLinkedAgainAfterAWrongPassword() {
		// first link: the account does not exist yet and is created
		ActivityController<KioskLoginActivity> login = openAccount();
		submit(login, "reader@ruizimag.example", "secret");
		_host.runUntil("the new account question", KioskHost::dialogShows);
		KioskHost.answer(KioskHost.dialog(), DialogInterface.BUTTON_POSITIVE);
		closeWithResult(login, KioskLoginActivity.ACTIVITY_RESULT_NOW_LINKED);

		// unlink
		login = openAccount();
		((Button) login.get().findViewById(R.id.ok_button)).performClick();
		closeWithResult(login, KioskLoginActivity.ACTIVITY_RESULT_NOW_UNLINKED);

		// wrong password, then the right one
		login = openAccount();
		submit(login, "reader@ruizimag.example", "wrong");
		_host.runUntil("the error", KioskHost::dialogShows);
		KioskHost.answer(KioskHost.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(login.get().findViewById(R.id.ok_button).isEnabled());
		assertFalse(login.get().isFinishing());
		submit(login, "reader@ruizimag.example", "secret");
		closeWithResult(login, KioskLoginActivity.ACTIVITY_RESULT_NOW_LINKED);
	}

	private Intent _accountRequest;

	private ActivityController<KioskLoginActivity> openAccount() {
		assertTrue(shadowOf(_main.get()).clickMenuItem(KioskBaseActivity.SECTION_ID_ACCOUNT));
		Intent intent = _accountRequest = shadowOf(_main.get()).getNextStartedActivityForResult().intent;
		ActivityController<KioskLoginActivity> login = Robolectric.buildActivity(KioskLoginActivity.class, intent).setup();
		_host.runUntil("the account screen", () -> true);
		return login;
	}

	private void submit(ActivityController<KioskLoginActivity> login, String email, String password) {
		((EditText) login.get().findViewById(R.id.loginedit)).setText(email);
		((EditText) login.get().findViewById(R.id.pwdedit)).setText(password);
		((Button) login.get().findViewById(R.id.ok_button)).performClick();
	}

	/** Confirms the success dialog and hands the screen's result to the main screen. */
	private void closeWithResult(final ActivityController<KioskLoginActivity> login, int expected) {
		_host.runUntil("the account dialog", KioskHost::dialogShows);
		KioskHost.answer(KioskHost.dialog(), DialogInterface.BUTTON_POSITIVE);
		_host.runUntil("the account screen closes", () -> login.get().isFinishing());
		assertEquals(expected, shadowOf(login.get()).getResultCode());
		shadowOf(_main.get()).receiveResult(_accountRequest, expected, null);
		login.pause().stop().destroy();
	}
}
