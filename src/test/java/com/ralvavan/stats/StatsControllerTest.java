/*
 * Drives the statistics controllers and checks what reaches the kiosk server rule. Each test first
 * counts the hits already recorded on a path, then triggers an event. It then waits with nextHit
 * or statsHit for the following hit and inspects its host and query or JSON parameters.
 * StatsController is a singleton, so setUp resets it, and the stored-events test resets it again
 * to act as a new launch. StatsCollector availability is shared static state, and tearDown
 * restores it so a failing test cannot leave later ones offline.
 */
package com.ralvavan.stats;

import static com.ralvavan.dp.connection.KioskServerSupport.await;
import static com.ralvavan.dp.connection.KioskServerSupport.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.KioskServerSupport;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.template.kiosk.dal.KioskStatsController;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import kioskserver.KioskServer.Hit;
import kioskserver.StatsCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each kind of statistics operation sends its events to the collect server that stubs/hosts points
 * at the kiosk server stand-in; failed events are kept, stored and sent again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsControllerTest {

	private Application _app;

	@Rule
	public KioskServerSupport _kioskServer = new KioskServerSupport();

	@Before
	public void setUp() throws Exception {
		// Without this reset, registrations made by an earlier test would stay on the shared
		// instance and send extra hits.
		resetSingleton(StatsController.class);
		_app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StatsCollector.setAvailable(true);
	}

	/** Waits for one more hit on the path than there were before, and returns it. */
	private Hit nextHit(String path, int before) throws Exception {
		// await polls until the count on the path grows past before, and indexing from before
		// skips older hits; for example, before 3 returns the fourth hit.
		await(() -> _kioskServer.server.hits(path).size() > before);
		List<Hit> hits = _kioskServer.server.hits(path);
		return hits.get(before);
	}

	@Test
	public void kioskEventsReachAtInternet() throws Exception {
		// Counting first makes the expected indexes independent of hits left by earlier tests on
		// the same server.
		int before = _kioskServer.server.hits("/hit.xiti").size();
		// The settings come from the afdptek_public_stat_* strings: ATXiti, logc1, site 100, level 2 "1".
		KioskStatsController kiosk = new KioskStatsController(_app);
		Issue issue = new Issue();
		issue.setId("730323899D7F4F5FA4801634405338DB");
		issue.setName("Ruizi Magazine 1");

		// Each of the three calls produces one hit, so the expected index grows by one after each:
		// before, before + 1, before + 2.
		kiosk.onInitialized();
		Hit launch = nextHit("/hit.xiti", before);
		assertEquals("logc1.xiti.com", launch.host);
		assertEquals("100", launch.params.get("s"));
		assertEquals("1", launch.params.get("s2"));
		assertEquals("launch", launch.params.get("p"));

		kiosk.onDownload(issue);
		Hit download = nextHit("/hit.xiti", before + 1);
		assertEquals("download::Ruizi Magazine 1", download.params.get("p"));
		assertEquals("T", download.params.get("clic"));

		kiosk.onSubscription("P-HS-SUBSCRIPTION-1Y");
		Hit order = nextHit("/hit.xiti", before + 2);
		assertEquals("P-HS-SUBSCRIPTION-1Y", order.params.get("cmd"));
		assertEquals("1", order.params.get("st"));
		assertEquals("pre1", order.params.get("tp"));
		assertEquals("8", order.params.get("s2"));
		assertEquals("androidInapp", order.params.get("mp"));
	}

	@Test
	public void readPageReachesXitiAndGoogleAnalytics() throws Exception {
		int xiti = _kioskServer.server.hits("/hit.xiti").size();
		int google = _kioskServer.server.hits("/__utm.gif").size();
		StatsController stats = StatsController.getInstance(_app);
		stats.register("issue-1", new XitiStatSettings("logc1", "200", "3", "%p"));
		// Both settings are registered under the same issue id, so each sealed page goes to both
		// collectors.
		stats.register("issue-1", new GoogleStatSettings("UA-0000-1", "%p"));

		// A page is sent when the next page seals it.
		stats.isAtPage("1", "cover", "Cover");
		// The second isAtPage seals the first, so only the cover page is sent here; the summary
		// page stays pending.
		stats.isAtPage("2", "summary", "Summary");

		Hit page = nextHit("/hit.xiti", xiti);
		assertEquals("200", page.params.get("s"));
		assertEquals("3", page.params.get("s2"));
		assertEquals("cover", page.params.get("p"));
		// A page view carries no clic parameter, unlike the download hit in the previous test.
		assertFalse(page.params.containsKey("clic"));

		Hit view = nextHit("/__utm.gif", google);
		assertEquals("www.google-analytics.com", view.host);
		assertEquals("UA-0000-1", view.params.get("utmac"));
		assertEquals("cover", view.params.get("utmp"));
	}

	@Test
	public void urlStatIsRequested() throws Exception {
		int before = _kioskServer.server.hits("/hit.xiti").size();
		StatsController stats = StatsController.getInstance(_app);
		// With the URL type, the page's stat string is itself the URL that is requested.
		stats.register("issue-2", StatsType.URL);

		// The string separates its parameters with an HTML-escaped &amp;, yet the received hit is
		// expected to carry both s and p.
		stats.isAtPage("1", "http://logc1.xiti.com/hit.xiti?s=300&amp;p=from-url", "Cover");
		// No next page follows to seal this one, so it is sealed explicitly to be sent.
		stats.sealCurrentPage();

		Hit hit = nextHit("/hit.xiti", before);
		assertEquals("300", hit.params.get("s"));
		assertEquals("from-url", hit.params.get("p"));
	}

	@Test
	public void ralvavanStatGoesToTheKioskServer() throws Exception {
		ConnectionHelper helper = ConnectionHelper.getInstance(_app);
		// The kiosk-server stat goes through a connected ConnectionHelper: wait for its
		// initialization, then for the connect callback to have set a value.
		await(helper::isInitialized);
		AtomicReference<ConnectionError> connected = new AtomicReference<ConnectionError>();
		helper.connect(connected::set);
		await(() -> connected.get() != null);

		// Taken after connecting, so statsHit only scans requests sent from here on.
		int before = _kioskServer.server.hits("/applicationController.php").size();
		StatsController stats = StatsController.getInstance(_app);
		stats.register("730323899D7F4F5FA4801634405338DB", StatsType.RALVAVAN);
		stats.readIssue("730323899D7F4F5FA4801634405338DB", "Ruizi Magazine 1");

		await(() -> statsHit(before) != null);
		// The addStats request carries the event as Base64 of UTF-8 JSON in its data field. The
		// event's t field names the action and i the issue id.
		JSONObject event = new JSONObject(new String(Base64.decode(statsHit(before).request.get("data").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8));
		assertEquals("readIssue", event.getString("t"));
		assertEquals("730323899D7F4F5FA4801634405338DB", event.getString("i"));
		assertTrue(event.has("d"));
	}

	/** The first addStats request received after the first before hits, or null. */
	private Hit statsHit(int before) {
		List<Hit> hits = _kioskServer.server.hits("/applicationController.php");
		// Scans from index before and returns the first request whose pattern is addStats. Other
		// applicationController.php calls and hits without a parsed request are skipped.
		for (int i = before; i < hits.size(); i++) {
			Hit hit = hits.get(i);
			if (hit.request != null && "addStats".equals(hit.request.get("pattern").getAsString()))
				return hit;
		}
		// Null makes the caller's await keep polling.
		return null;
	}

	@Test
	public void failedEventIsStoredAndSentAgainOnTheNextLaunch() throws Exception {
		int before = _kioskServer.server.hits("/hit.xiti").size();
		// The hit is still recorded while the collector is unavailable, but it fails, so the event
		// is kept for later.
		StatsCollector.setAvailable(false);
		StatsController stats = StatsController.getInstance(_app);
		stats.register("issue-3", new XitiStatSettings("logc1", "400", "", "%p"));
		stats.isAtPage("1", "offline-page", "Cover");
		stats.sealCurrentPage();

		// Waiting for the failed attempt means the event exists before it is stored.
		nextHit("/hit.xiti", before);
		// storeStats is called again on every poll until statistics.stat exists, so the test does
		// not depend on when the failed send is handled.
		await(() -> {
			stats.storeStats();
			return _app.getFileStreamPath("statistics.stat").exists();
		});

		// The next launch reads the stored events and sends them again.
		StatsCollector.setAvailable(true);
		// A fresh singleton plays the next launch; getInstance is expected to read statistics.stat
		// and resend its events.
		resetSingleton(StatsController.class);
		StatsController.getInstance(_app);

		Hit resent = nextHit("/hit.xiti", before + 1);
		assertEquals("offline-page", resent.params.get("p"));
		assertEquals("400", resent.params.get("s"));
		// The file is expected to be removed once its events have been resent.
		await(() -> !_app.getFileStreamPath("statistics.stat").exists());
	}
}
