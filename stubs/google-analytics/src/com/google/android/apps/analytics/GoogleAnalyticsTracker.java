/*
 * Stand-in for the Google Analytics for Android SDK v1 (GoogleAnalyticsTracker), which no package
 * registry serves. Page views and events become hits of the classic GIF request
 * (http://www.google-analytics.com/__utm.gif with utmac account, utmp page, utmt=event and
 * utme=5(category*action*label)(value), utmcc visitor cookie, ...), queued until dispatch sends them
 * with an HTTP GET. A hit that can't be sent stays queued for the next dispatch.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GoogleAnalyticsTracker {

	private static final String HIT_URL = "http://www.google-analytics.com/__utm.gif";
	private static final String VERSION = "4.3";
	private static final int TIMEOUT_MS = 15000;
	private static final String PREFERENCES = "GoogleAnalyticsTracker";
	private static final String PREF_VISITOR_ID = "visitorId";
	private static final String PREF_FIRST_VISIT = "firstVisit";
	private static final String PREF_PREVIOUS_VISIT = "previousVisit";
	private static final String PREF_VISITS = "visits";

	private static GoogleAnalyticsTracker sInstance;

	/**
	 * Hits are kept only in this in-memory queue, so any not yet sent are lost when the process
	 * ends; the real SDK keeps them in a local database until a dispatch sends them.
	 */
	private final ConcurrentLinkedQueue<String> _pendingHits = new ConcurrentLinkedQueue<String>();
	private final Random _random = new Random();

	private String _accountId;
	private String _hostName;
	private String _screen;
	/** The __utma cookie of the session: domain hash, visitor id, first, previous and current visit, visit count. */
	private String _visitorCookie;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	/**
	 * Starts a visit: later hits go to the account (e.g. "UA-123456-1").
	 */
	public synchronized void startNewSession(String accountId, Context context) {
		_accountId = accountId;
		_hostName = context.getPackageName();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		_screen = metrics.widthPixels + "x" + metrics.heightPixels;

		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis() / 1000;
		int visitorId = preferences.getInt(PREF_VISITOR_ID, 0);
		if (visitorId == 0) {
			visitorId = 1 + _random.nextInt(Integer.MAX_VALUE - 1);
		}
		long firstVisit = preferences.getLong(PREF_FIRST_VISIT, now);
		long previousVisit = preferences.getLong(PREF_PREVIOUS_VISIT, now);
		int visits = preferences.getInt(PREF_VISITS, 0) + 1;
		preferences.edit().putInt(PREF_VISITOR_ID, visitorId).putLong(PREF_FIRST_VISIT, firstVisit)
				.putLong(PREF_PREVIOUS_VISIT, now).putInt(PREF_VISITS, visits).commit();

		_visitorCookie = _hostName.hashCode() + "." + visitorId + "." + firstVisit + "." + previousVisit + "." + now + "." + visits;
	}

	/**
	 * Ends the visit: hits are no longer recorded until the next startNewSession.
	 */
	public synchronized void stopSession() {
		_accountId = null;
	}

	public synchronized void trackPageView(String page) {
		if (_accountId == null) {
			return;
		}
		_pendingHits.add(commonParams() + "&utmp=" + encode(page));
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (_accountId == null) {
			return;
		}
		String event = "5(" + escape(category) + "*" + escape(action) + "*" + escape(label) + ")(" + value + ")";
		_pendingHits.add(commonParams() + "&utmt=event&utme=" + encode(event));
	}

	/**
	 * Sends the queued hits now.
	 * @return true when every hit went out; those that did not stay queued
	 */
	public boolean dispatch() {
		List<String> failed = new ArrayList<String>();
		String hit;
		while ((hit = _pendingHits.poll()) != null) {
			if (!send(hit)) {
				failed.add(hit);
			}
		}
		_pendingHits.addAll(failed);
		return failed.isEmpty();
	}

	private String commonParams() {
		return HIT_URL + "?utmwv=" + VERSION + "&utmn=" + (1 + _random.nextInt(Integer.MAX_VALUE - 1))
				+ "&utmcs=UTF-8&utmsr=" + _screen + "&utmul=" + encode(Locale.getDefault().toString().replace('_', '-').toLowerCase(Locale.US))
				+ "&utmhn=" + encode(_hostName) + "&utmac=" + encode(_accountId)
				+ "&utmcc=" + encode("__utma=" + _visitorCookie + ";");
	}

	/**
	 * Escapes the characters that structure the utme value.
	 */
	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("'", "'0").replace(")", "'1").replace("*", "'2").replace("!", "'3");
	}

	private static boolean send(String hit) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(hit).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(false);
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				in.close();
			}
			return status >= 200 && status < 300;
		} catch (IOException e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
