/*
 * Stand-in for the Xiti tagging library (com.backelite.stats.xiti), which no package registry
 * serves. It builds Xiti hits: http://<subDomain>.xiti.com/hit.xiti with the site (s), level 2
 * (s2), page or click name (p), click type (clic) and the visitor's id, language, screen and local
 * time. It does not send them: the caller sends the URL that tagPage or tagAction returns.
 */
package com.backelite.stats.xiti;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class XitiTagger {

	/**
	 * Kinds of click, with their Xiti code.
	 */
	public enum ActionType {
		ACTION("A");

		private final String _code;

		ActionType(String code) {
			_code = code;
		}
	}

	private static final String PREFERENCES = "XitiTagger";
	private static final String PREF_VISITOR_ID = "idclient";

	private static XitiTagger sInstance;

	private final Random _random = new Random();
	private String _subDomain;
	private String _siteId;
	private String _subSiteId;
	private boolean _secure;
	private String _visitorId;
	private String _screen;

	public static synchronized XitiTagger getInstance() {
		if (sInstance == null) {
			sInstance = new XitiTagger();
		}
		return sInstance;
	}

	/**
	 * @param subDomain the collect domain, e.g. "logc1" for logc1.xiti.com
	 * @param siteId the site number (s)
	 * @param subSiteId the level 2 (s2), left out when empty
	 * @param secure true to tag over https (the collect domain then ends in "s")
	 */
	public synchronized void initialize(Context context, String subDomain, String siteId, String subSiteId, boolean secure) {
		_subDomain = subDomain;
		_siteId = siteId;
		_subSiteId = subSiteId;
		_secure = secure;

		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		_visitorId = preferences.getString(PREF_VISITOR_ID, null);
		if (_visitorId == null) {
			_visitorId = UUID.randomUUID().toString();
			preferences.edit().putString(PREF_VISITOR_ID, _visitorId).commit();
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		_screen = metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/**
	 * @return the hit of a page view, null before initialize
	 */
	public synchronized String tagPage(String page) {
		return buildHit(page, null);
	}

	/**
	 * @return the hit of a click, null before initialize
	 */
	public synchronized String tagAction(ActionType type, String name) {
		return buildHit(name, type);
	}

	private String buildHit(String name, ActionType click) {
		if (_subDomain == null) {
			return null;
		}
		Calendar now = Calendar.getInstance();
		StringBuilder hit = new StringBuilder(_secure ? "https://" + _subDomain + "s" : "http://" + _subDomain);
		hit.append(".xiti.com/hit.xiti?s=").append(encode(_siteId));
		if (_subSiteId != null && _subSiteId.length() > 0) {
			hit.append("&s2=").append(encode(_subSiteId));
		}
		hit.append("&p=").append(encode(name == null ? "" : name));
		if (click != null) {
			hit.append("&clic=").append(click._code);
		}
		hit.append("&idclient=").append(encode(_visitorId));
		hit.append("&lng=").append(encode(Locale.getDefault().toString()));
		hit.append("&r=").append(_screen);
		hit.append("&hl=").append(now.get(Calendar.HOUR_OF_DAY)).append('x').append(now.get(Calendar.MINUTE)).append('x').append(now.get(Calendar.SECOND));
		// Keeps caches from answering in place of the collect server.
		hit.append("&na=").append(Math.abs(_random.nextLong()));
		return hit.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
