/*
 * Checks the publisher login and tester registration of AveConnectionController against the local
 * kiosk server started by KioskServerSupport. One listener writes a label plus the error type into
 * a shared AtomicReference. Each step starts a request, runs the main looper until the reference
 * is set, and asserts on it. It then clears the reference with getAndSet(null), so the next wait
 * needs a fresh result. The tester call depends on the successful login before it.
 */
package com.ralvavan.dp.connection;

import static com.ralvavan.dp.connection.KioskServerSupport.await;
import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The publisher tool against the kiosk server stand-in's publisherController.php.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AveConnectionControllerTest {

	@Rule
	public KioskServerSupport support = new KioskServerSupport();

	/**
	 * Holds the latest listener result as text, for example "connected NoError"; null means no
	 * result has arrived yet.
	 */
	private final AtomicReference<String> _result = new AtomicReference<String>();

	@Test
	public void logsInWithTheRightPasswordOnlyAndAddsTheDeviceAsTester() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// ConnectionHelper must finish initialising before the controller's requests can use it.
		await(ConnectionHelper.getInstance(c)::isInitialized);
		AveConnectionController publisher = new AveConnectionController();
		publisher.setListener(new AveConnectionController.AveConnectionListener() {
			public void onConnectionEstablished(ConnectionError error) { _result.set("connected " + error.getType()); }
			public void onDevicesAddedAsTester(ConnectionError error) { _result.set("tester " + error.getType()); }
			// The reset and remove callbacks are not exercised here, so they leave the reference
			// untouched.
			public void onAllPruchaseReset(ConnectionError error) { }
			public void onDevicesRemovedAsTester(ConnectionError error) { }
		});

		// A wrong password must be reported through the listener as BadLoginError, not as a thrown
		// exception.
		publisher.connectWithUser(c, "publisher@ruizimag.example", "wrong");
		await(() -> _result.get() != null);
		assertEquals("connected " + ConnectionErrorType.BadLoginError, _result.getAndSet(null));

		publisher.connectWithUser(c, "publisher@ruizimag.example", "ruizi-publisher");
		await(() -> _result.get() != null);
		assertEquals("connected " + ConnectionErrorType.NoError, _result.getAndSet(null));

		publisher.addCurrentDeviceToTestDeviceList(c, ConnectionGlobals.MARKET_TYPE_GOOGLE_PLAY);
		await(() -> _result.get() != null);
		// This is the last step, so the reference is only read, not cleared.
		assertEquals("tester " + ConnectionErrorType.NoError, _result.get());
	}
}
