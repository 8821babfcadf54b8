/*
 * Stand-in for the AT Internet tagging library (com.at: ATTag, ATParams), which no package
 * registry serves. ATTag holds the collect settings and the hits waiting to be sent; ATParams
 * builds one hit from its parameters (xt_sendTag) and queues it here; sendNow sends every queued
 * hit with an HTTP GET to http://<subDomain>.xiti.com/hit.xiti. A hit that can't be sent stays
 * queued and goes with the next sendNow.
 */
package com.at;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ATTag {

	private static final int TIMEOUT_MS = 15000;
	private static final String PREFERENCES = "ATTag";
	private static final String PREF_VISITOR_ID = "idclient";

	private static ATTag sInstance;
	private static final ConcurrentLinkedQueue<String> sPendingHits = new ConcurrentLinkedQueue<String>();

	private final String _subDomain;
	private final String _siteId;
	private final String _subSiteId;
	private final String _visitorId;
	private final Random _random = new Random();

	private ATTag(String subDomain, String siteId, String subSiteId, String visitorId) {
		_subDomain = subDomain;
		_siteId = siteId;
		_subSiteId = subSiteId;
		_visitorId = visitorId;
	}

	/**
	 * Sets the collect domain (e.g. "logc1" for logc1.xiti.com), the site (s) and the default level
	 * 2 (s2) of every later hit.
	 */
	public static synchronized ATTag init(Context context, String subDomain, String siteId, String subSiteId) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String visitorId = preferences.getString(PREF_VISITOR_ID, null);
		if (visitorId == null) {
			visitorId = UUID.randomUUID().toString();
			preferences.edit().putString(PREF_VISITOR_ID, visitorId).commit();
		}
		sInstance = new ATTag(subDomain, siteId, subSiteId, visitorId);
		return sInstance;
	}

	/**
	 * Sends every queued hit now; those that fail stay queued.
	 */
	public static void sendNow() {
		List<String> failed = new ArrayList<String>();
		String hit;
		while ((hit = sPendingHits.poll()) != null) {
			if (!send(hit)) {
				failed.add(hit);
			}
		}
		sPendingHits.addAll(failed);
	}

	/**
	 * Builds the hit of the parameters and queues it; nothing is queued before init.
	 */
	static synchronized void queue(Map<String, String> params) {
		if (sInstance == null) {
			return;
		}
		Map<String, String> all = new LinkedHashMap<String, String>();
		all.put("s", sInstance._siteId);
		if (sInstance._subSiteId != null && sInstance._subSiteId.length() > 0) {
			all.put("s2", sInstance._subSiteId);
		}
		all.putAll(params);
		all.put("idclient", sInstance._visitorId);
		all.put("lng", Locale.getDefault().toString());
		all.put("na", String.valueOf(Math.abs(sInstance._random.nextLong())));

		StringBuilder url = new StringBuilder("http://").append(sInstance._subDomain).append(".xiti.com/hit.xiti");
		char separator = '?';
		for (Map.Entry<String, String> param : all.entrySet()) {
			url.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			separator = '&';
		}
		sPendingHits.add(url.toString());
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
