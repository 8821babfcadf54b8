/*
 * A JUnit ExternalResource that clears the static instances of three singletons and starts a
 * KioskServer on port 80 before each test, then stops the server afterwards. await is the polling
 * loop the connection tests use to wait for asynchronous callbacks, and resetSingleton clears a
 * class's static self-typed field by reflection.
 */
package com.ralvavan.dp.connection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import kioskserver.KioskServer;

/**
 * Test support: runs the kiosk server stand-in on 127.0.0.1:80 (the hosts the code names are
 * mapped there by stubs/hosts) for each test, and drops the singletons that hold the previous
 * test's application, so each test starts the app's connection anew.
 */
public class KioskServerSupport extends ExternalResource {

	public KioskServer server;

	@Override
	protected void before() throws Throwable {
		// Cleared before the server starts, so no singleton keeps the previous test's application
		// or session.
		resetSingleton(ConnectionHelper.class);
		resetSingleton(com.ralvavan.dp.connection.error.ConnectionErrorFactory.class);
		resetSingleton(com.ralvavan.dp.kioskkit.KioskKitController.class);
		// Port 80 may still be held by another test run on this machine: wait for it a while.
		long end = System.currentTimeMillis() + 120000;
		while (server == null) {
			try {
				server = new KioskServer(80).start();
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's callbacks are posted there). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 s. Each turn runs the main looper's ready tasks, then sleeps 5 ms so
		// work on other threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Sets the class's static instance (its static field of its own type) back to null. */
	public static void resetSingleton(Class<?> singleton) throws IllegalAccessException {
		for (Field f : singleton.getDeclaredFields()) {
			// Only static, non-final fields whose type is exactly the class itself are set to
			// null. Fields typed as a supertype or interface are left alone.
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == singleton) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}
}
