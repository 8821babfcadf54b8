package com.ralvavan.dp.connection;

import static com.ralvavan.dp.connection.KioskServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.ralvavan.dp.connection.ConnectionGlobals.AFDPPortalType;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kioskserver.KioskServer;

/**
 * ConnectionHelper against the kiosk server stand-in: its certificate, the sealed envelope
 * (libdpconnect), the session and the catalogue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionHelperTest {

	@Rule
	public KioskServerSupport support = new KioskServerSupport();

	static ConnectionHelper connected() throws Exception {
		final ConnectionHelper helper = ConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
		await(helper::isInitialized);
		final AtomicReference<ConnectionError> error = new AtomicReference<ConnectionError>();
		helper.connect(error::set);
		await(() -> error.get() != null);
		assertEquals(ConnectionErrorType.NoError, error.get().getType());
		return helper;
	}

	private static List<TitleInfo> titles(ConnectionHelper helper) throws Exception {
		final AtomicReference<List<TitleInfo>> titles = new AtomicReference<List<TitleInfo>>();
		helper.getAllTitles((list, error) -> {
			assertEquals(ConnectionErrorType.NoError, error.getType());
			titles.set(list);
		});
		await(() -> titles.get() != null);
		return titles.get();
	}

	@Test
	public void connectsWithItsCertificateAndReadsTheCatalogue() throws Exception {
		ConnectionHelper helper = connected();

		assertEquals(AFDPPortalType.AFDPPortalTypeAVE, helper.getPortalType());
		KioskServer.Hit hello = support.server.hits("/applicationController.php").get(0);
		assertEquals("com.ruizimag.ruizi2013", hello.params.get("appCertificate"));
		assertEquals("hello", hello.request.get("pattern").getAsString());
		assertEquals("Android", hello.request.getAsJsonObject("deviceInformation").get("os").getAsString());
		// the Wi-Fi MAC that every device without an IMEI reports is no id of this device
		assertNotEquals(new String(MD5.getHashString("02:00:00:00:00:00")), hello.request.get("uid").getAsString());

		List<TitleInfo> titles = titles(helper);
		assertEquals(2, titles.size());
		assertEquals("Ruizi Hors-Serie", titles.get(1).getName());
		assertEquals("com.ruizimag.ruizi2013.hs.1year", titles.get(1).getProducts().get(1).getSubscriptionProducts().get(0).getSku());

		final AtomicReference<List<IssueInfo>> issues = new AtomicReference<List<IssueInfo>>();
		helper.getIssuesForTitle("T-RUIZI", new Date(0), ConnectionGlobals.IssueAvailability.All,
				(titleId, list, error) -> issues.set(list));
		await(() -> issues.get() != null);
		assertEquals(2, issues.get().size());
		assertEquals(new Date(1357516800L * 1000), issues.get().get(0).getPublicationDate());
		assertFalse(issues.get().get(0).isAcquired());
	}

	@Test
	public void theSharedPreferencesOfAnInstalledPackageAreRead() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getDataDir(), "shared_prefs/shared.xml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "<map><string name=\"uid\">U-1</string></map>".getBytes("UTF-8"));
		assertEquals("U-1", DeviceUtils.getReadableSharedPrefs(app, "com.ruizimag", "shared").getString("uid", null));
	}

	@Test
	public void anExpiredSessionIsRenewed() throws Exception {
		ConnectionHelper helper = connected();
		support.server.expireSessions();

		assertEquals(2, titles(helper).size());
		List<KioskServer.Hit> hits = support.server.hits("/applicationController.php");
		// hello, title/getAll refused (201), hello again, title/getAll with the new token
		assertEquals(4, hits.size());
		assertEquals("hello", hits.get(2).request.get("pattern").getAsString());
		assertNotEquals(hits.get(1).request.get("token"), hits.get(3).request.get("token"));
	}

	@Test
	public void theStatsUrlReachesTheServerIntact() throws Exception {
		ConnectionHelper helper = connected();
		HashMap<String, Object> stats = new HashMap<String, Object>();
		stats.put("data", "eyJ0IjoibGF1bmNoQXBwIn0+/w==");

		final String url = helper.buildURLRequest(ConnectionHelper.AFDPConnectionRequest.AFDPConnectionRequestStats, stats);
		HTTPRequest get = new HTTPRequest(url, AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
		get.connect();

		assertEquals(ConnectionErrorType.NoError, helper.parseResponse(get).getConnectionError().getType());
		KioskServer.Hit hit = support.server.hits("/applicationController.php").get(1);
		assertEquals("addStats", hit.request.get("pattern").getAsString());
		assertEquals("eyJ0IjoibGF1bmNoQXBwIn0+/w==", hit.request.get("data").getAsString());
	}

	@Test
	public void aGoogleReceiptWithAForgedSignatureIsRefused() throws Exception {
		ConnectionHelper helper = connected();
		final AtomicReference<ConnectionError> error = new AtomicReference<ConnectionError>();
		String purchase = "{\"nonce\":1,\"orders\":[{\"orderId\":\"forged-1\",\"productId\":\"com.ruizimag.ruizi2013.hs.issue\",\"purchaseState\":0}]}";

		helper.addIssueToCurrentAccount("5F0E1D2C3B4A59687766554433221100", purchase, "not-a-signature", (id, e, request) -> error.set(e));
		await(() -> error.get() != null);

		assertEquals(ConnectionErrorType.ActionFailedError, error.get().getType());
	}

	@Test
	public void anIssueNotAcquiredHasNoSource() throws Exception {
		ConnectionHelper helper = connected();
		final AtomicReference<ConnectionError> error = new AtomicReference<ConnectionError>();

		helper.getSourceForIssue("5F0E1D2C3B4A59687766554433221100", null, (id, url, hash, e) -> error.set(e));
		await(() -> error.get() != null);

		assertEquals(ConnectionErrorType.IssueNotAcquiredError, error.get().getType());
		assertNotNull(error.get().getMessage());
	}
}
