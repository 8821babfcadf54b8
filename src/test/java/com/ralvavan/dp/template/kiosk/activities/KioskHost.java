/*
 * Sets up a Robolectric device for the kiosk app and drives it. The constructor clears the app's
 * singletons, starts the local kiosk server on port 80, mounts storage with free space, turns the
 * network on and routes market binds to a MarketBillingService. Tests then call start or
 * startStore, which build the splash and main activities. They wait with runUntil, which idles the
 * main looper, hands started-service intents to a single TasksManagerService and moves the looper
 * clock on until a condition holds. close must run after each test: it destroys the main screens
 * recorded by start, stops tasks and the server, and clears the singletons again.
 */
package com.ralvavan.dp.template.kiosk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.MarketBillingService;
import com.ralvavan.dp.connection.KioskServerSupport;
import com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridCellView;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.tasks.TasksManagerService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import kioskserver.KioskServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the Android host around the kiosk under Robolectric, for the tests and the start: a device
 * with mounted storage and a network, the kiosk server stand-in in this process, the main looper run
 * (its clock moved on) while the app's background work goes on, and the services and activities the
 * app starts brought up as the system would.
 */
final class KioskHost {

	/** A tablet in landscape: the store's grid shows every issue of the server at once. */
	static final String SCREEN = "w1280dp-h800dp-land";

	/** Singletons of the app that outlive a test in Robolectric's shared class loader. */
	private static final String[] SINGLETONS = {
			"com.ralvavan.dp.template.kiosk.dal.KioskController",
			"com.ralvavan.dp.template.kiosk.dal.SettingsManager",
			"com.ralvavan.dp.template.kiosk.ui.CoverManager",
			"com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridSizeManager",
			"com.ralvavan.dp.template.kiosk.utils.TouchLocker",
			"com.ralvavan.dp.template.kiosk.utils.ZaveDownloadManager",
			"com.ralvavan.dp.kioskkit.KioskKitController",
			"com.ralvavan.dp.kioskkit.KioskKitProductController",
			"com.ralvavan.dp.kioskkit.RestoreTransactionsController",
			"com.ralvavan.dp.connection.ConnectionHelper",
			"com.ralvavan.dp.connection.error.ConnectionErrorFactory",
			"com.ralvavan.inappgeneric.AFInAppManagerFactory",
			"com.ralvavan.tasks.TasksManagerProxy",
			"com.ralvavan.tasks.TasksManagerService",
			"com.ralvavan.utils.WakeLockManager",
			"com.ralvavan.utils.ImageFileManager",
	};

	/**
	 * The server started in the constructor; tests read the request hits it records, and close
	 * stops it.
	 */
	final KioskServer server;
	/** The device's market (Google Play), whose customer does not pay unless a test says so. */
	final MarketBillingService market;
	/**
	 * Service instances built by serveServices; at most one is kept, and it is removed and
	 * destroyed once it has stopped itself.
	 */
	private final List<ServiceController<TasksManagerService>> _services = new ArrayList<ServiceController<TasksManagerService>>();
	/**
	 * Start id passed to onStartCommand, counted up from 1 over all starts in this host: the first
	 * intent gets 1, the third gets 3.
	 */
	private int _starts;
	/** The main screens started, destroyed at the close. */
	private final List<ActivityController<KioskMainTabActivity>> _mains = new ArrayList<ActivityController<KioskMainTabActivity>>();

	/** Starts the kiosk server stand-in on its data and sets up the device. */
	KioskHost() throws Exception {
		this(KioskServer.DEFAULT_DATA);
	}

	/** Starts the kiosk server stand-in on the given data and sets up the device. */
	KioskHost(File data) throws Exception {
		// Cleared before anything else, so that no singleton left by an earlier test in the same
		// class loader shapes this start.
		resetSingletons();
		server = startServer(data);
		if (System.getenv("KIOSK_LOG") != null) // the app's log on the standard output
			ShadowLog.stream = System.out;
		// Storage is reported as mounted so the app treats external storage as usable;
		// deleteContents below also tolerates a null cache directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric keeps the external cache between tests: the device starts with none of the
		// issues a test before downloaded.
		deleteContents(app().getExternalCacheDir());
		File external = Environment.getExternalStorageDirectory();
		// 1 << 20 = 1,048,576 blocks in total, with 1 << 19 = 524,288 free and available, so both
		// the external storage and the data directory report half their space free.
		ShadowStatFs.registerStats(external, 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// Online from the start, without a broadcast; the app sees the state when it asks the
		// connectivity manager.
		setOnline(true);
		market = new MarketBillingService(app());
		// Any bindService call with the market's bind action and package is answered with this
		// market object, so the app's purchases reach the object the tests control through market.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(MarketBillingService.BIND_ACTION).setPackage(MarketBillingService.PACKAGE),
				new ComponentName(MarketBillingService.PACKAGE, MarketBillingService.class.getName()), market);
	}

	/** Starts the server on port 80, waiting while another run on this machine holds the port. */
	private static KioskServer startServer(File data) throws Exception {
		// Deadline of 120 s in nanoseconds; with 200 ms between tries that allows about 600
		// attempts before the BindException is rethrown.
		long end = System.nanoTime() + 120_000_000_000L;
		while (true) {
			try {
				// Only a BindException is retried; any other failure of start propagates at once.
				return new KioskServer(80, data).start();
			} catch (java.net.BindException e) {
				if (System.nanoTime() > end)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	/**
	 * Destroys the main screens left open, so that no layout of theirs runs in the next test after the
	 * singletons are reset, then stops the tasks still running and the server.
	 */
	void close() {
		// The finally block stops the server and clears the singletons even when destroying a
		// screen or stopping tasks throws.
		try {
			// Screens a test already destroyed are skipped through isDestroyed, so no controller
			// is driven through destroy twice.
			for (ActivityController<KioskMainTabActivity> main : _mains)
				if (!main.get().isDestroyed())
					main.pause().stop().destroy();
			// Tasks are stopped only when a service instance exists.
			if (TasksManagerService.getInstance() != null)
				TasksManagerProxy.getInstance(RuntimeEnvironment.getApplication()).stop(true);
		} finally {
			server.stop();
			resetSingletons();
		}
	}

	private static void deleteContents(File dir) {
		// Deletes everything under dir depth first, children before their directory, but keeps dir
		// itself; a null dir or a plain file gives a null listing and ends the recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null)
			for (File f : files) {
				deleteContents(f);
				f.delete();
			}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Turns the device's network on or off, without a broadcast. */
	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The network is reported as Wi-Fi with subtype 0 and marked available; only its connected
		// or disconnected state follows online.
		NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Turns the network on or off and sends the broadcast the system sends then. */
	static void broadcastConnectivity(boolean online) {
		// The state is set before the broadcast, so receivers that query the connectivity manager
		// see the new state.
		setOnline(online);
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The extra is true when going offline and false when coming back.
		intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online);
		app().sendBroadcast(intent);
	}

	/**
	 * Runs the main looper, moving its clock on by 50 ms a round, and brings up the services the app
	 * starts, until the condition holds.
	 */
	void runUntil(String what, BooleanSupplier condition) {
		// Wall-clock deadline of 60 s, checked only after the condition, so a condition that
		// already holds still returns.
		long end = System.nanoTime() + 60_000_000_000L;
		while (true) {
			// Idling before and after serveServices runs the work that starts services, then the
			// work those services post back, before the condition is read.
			ShadowLooper.idleMainLooper();
			serveServices();
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.nanoTime() > end)
				throw new AssertionError("Timed out waiting: " + what);
			// Moving the looper clock on by 50 ms runs delayed messages that plain idling leaves
			// waiting; the 5 ms sleep gives the app's background threads real time, which the
			// looper clock does not.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Starts the app and runs until the store shows the server's three issues and the app's
	 * background work (the kiosk's requests and database passes, which run on the AsyncTask pool) is
	 * over, so that a late refresh of the issue list does not race the test.
	 */
	ActivityController<KioskMainTabActivity> startStore() {
		final ActivityController<KioskMainTabActivity> main = start();
		runUntil("the store shows the issues", () -> find(content(main.get()), IssueGridCellView.class).size() == 3);
		runUntilIdle();
		return main;
	}

	/** Runs until the app's background work (the AsyncTask pool) and the main looper are idle. */
	void runUntilIdle() {
		// A one-element array, because the lambda cannot assign a local; it counts consecutive
		// idle rounds.
		final int[] quiet = new int[1];
		runUntil("the app is idle", () -> {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// Idle means no running pool thread, nothing queued in the pool and nothing due on the
			// main looper.
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			// Any busy reading resets the count, so three idle rounds in a row are needed: idle,
			// idle, busy, idle, idle, idle returns on the sixth check, with 50 ms of looper time
			// between rounds.
			quiet[0] = idle ? quiet[0] + 1 : 0;
			return quiet[0] == 3;
		});
	}

	/**
	 * Ends the services that stopped themselves, then hands each start to the running service, or
	 * creates one when none runs, as the system does.
	 */
	private void serveServices() {
		// Iterates over a copy, because finished services are removed from _services inside the
		// loop.
		for (ServiceController<TasksManagerService> service : new ArrayList<ServiceController<TasksManagerService>>(_services)) {
			if (shadowOf(service.get()).isStoppedBySelf()) {
				_services.remove(service);
				service.destroy();
			}
		}
		Intent intent;
		// getNextStartedService consumes each recorded start, so an intent for any other component
		// is dropped and never seen again.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(TasksManagerService.class.getName()))
				continue;
			// One instance serves all starts: it is created on the first start when none runs, and
			// every start, the first included, goes to onStartCommand with the next start id.
			if (_services.isEmpty())
				_services.add(Robolectric.buildService(TasksManagerService.class, intent).create());
			_services.get(0).withIntent(intent).startCommand(0, ++_starts);
		}
	}

	/** Runs the splash screen until it starts the main screen, and brings that up. */
	ActivityController<KioskMainTabActivity> start() {
		// setup takes the splash through create, start and resume.
		final ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
		// One-element array so the lambda can hand out the intent; getNextStartedActivity consumes
		// it, so it is read only once.
		final Intent[] next = new Intent[1];
		runUntil("the splash screen starts the main screen", () -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
		// The splash's first started activity must be the main screen; anything else fails the
		// test here.
		assertEquals(KioskMainTabActivity.class.getName(), next[0].getComponent().getClassName());
		// Built from the splash's intent, so the main screen receives whatever extras the splash
		// put on it.
		ActivityController<KioskMainTabActivity> main = Robolectric.buildActivity(KioskMainTabActivity.class, next[0]).setup();
		// Recorded so that close destroys it.
		_mains.add(main);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Delivers the next activity the main screen started back to it (singleTop), as a tab switch does. */
	void deliverNewIntent(ActivityController<KioskMainTabActivity> main) {
		// Consumes the activity the main screen started, as a tab selection does.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertNotNull("the main screen started no activity", intent);
		assertEquals(KioskMainTabActivity.class.getName(), intent.getComponent().getClassName());
		// the system pauses the activity around onNewIntent
		main.pause();
		main.newIntent(intent);
		main.resume();
		ShadowLooper.idleMainLooper();
	}

	/** The dialog shown last, or null. */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Whether a dialog shows. */
	static boolean dialogShows() {
		// A dismissed dialog stays the latest until answer resets it, hence the isShowing check.
		return dialog() != null && dialog().isShowing();
	}

	/** Clicks the dialog's button (e.g. DialogInterface.BUTTON_POSITIVE) and forgets the dialog. */
	static void answer(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// After the reset dialog() returns null, so a following wait on dialogShows waits for a
		// new dialog instead of matching this one.
		ShadowAlertDialog.reset();
		ShadowLooper.idleMainLooper();
	}

	/** The views of a type under a root, in layout order. */
	static <V extends View> List<V> find(View root, Class<V> type) {
		List<V> found = new ArrayList<V>();
		collect(root, type, found);
		return found;
	}

	private static <V extends View> void collect(View view, Class<V> type, List<V> found) {
		// Pre-order walk: a matching group is added before its children, and matches inside it
		// follow in child index order.
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	static View content(Activity activity) {
		// The decor view covers the whole window, so searches also reach views outside the layout
		// the activity set.
		return activity.getWindow().getDecorView();
	}

	/** Sets the app's singletons back to null, so that each test starts the app afresh. */
	static void resetSingletons() {
		for (String name : SINGLETONS) {
			try {
				// A name missing from this build is skipped; a reset refused by access rules fails
				// the test, since state would carry over into the next one.
				KioskServerSupport.resetSingleton(Class.forName(name));
			} catch (ClassNotFoundException e) {
				// not part of this build
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}
}
