/*
 * Keeps the kiosk's chosen display mode and last cover-flow position in memory, loaded once from
 * the "kioskPreferences" shared preferences when getInstance first runs. The setters change only
 * these in-memory values until save writes both back. The static helpers read and write per-issue
 * hash strings in the same preferences file, using the issue id as the key.
 */
package com.ralvavan.dp.template.kiosk.dal;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.dp.template.kiosk.ui.ListIssueViewSwitcher;

public class SettingsManager
{
	private static final String PREFS_NAME = "kioskPreferences";
	private static final String PREFS_KEY_DISPLAYMODE = "pref_displayMode";
	private static final String PREFS_KEY_COVERFLOW_POS = "pref_coverflow_position";
	
	private static final String PREFS_ISSUE_HASH_SUF = "ISSUE_ID_";

	public static SettingsManager _instance;
	
	private int defaultDisplayMode;
	private int lastCoverFlowPosition;
	
	private SettingsManager(Context c)
	{
		defaultDisplayMode = 0;
		lastCoverFlowPosition = 0;
		load(c);
	}
	
	/**
	 * The context is used only on the first call, to load saved values; later calls ignore it and
	 * return the same instance.
	 */
	public static SettingsManager getInstance(Context c)
	{
		if (_instance == null)
		{
			_instance = new SettingsManager(c);
		}
		
		return _instance;
	}
	
	private void load(Context c)
	{
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
		// The display mode defaults to grid when nothing is saved, overriding the 0 set in the
		// constructor.
		setDefaultDisplayMode(prefs.getInt(PREFS_KEY_DISPLAYMODE, ListIssueViewSwitcher.DISPLAY_MODE_GRID));
		setLastCoverFlowPosition(prefs.getInt(PREFS_KEY_COVERFLOW_POS, 0));
	}
	
	public void save(Context c)
	{
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(PREFS_KEY_DISPLAYMODE, defaultDisplayMode);
		ed.putInt(PREFS_KEY_COVERFLOW_POS, lastCoverFlowPosition);
		// commit writes to storage before it returns.
		ed.commit();
	}

	public void setDefaultDisplayMode(int defaultDisplayMode)
	{
		this.defaultDisplayMode = defaultDisplayMode;
	}

	public int getDefaultDisplayMode()
	{
		return defaultDisplayMode;
	}

	public int getLastCoverFlowPosition()
	{
		return lastCoverFlowPosition;
	}

	public void setLastCoverFlowPosition(int lastCoverFlowPosition)
	{
		this.lastCoverFlowPosition = lastCoverFlowPosition;
	}
	
	
	public static void addIssueHash(Context c, String issueId, String hash)
	{
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor ed = prefs.edit();
		
		ed.putString(issueId, hash);
		ed.commit();
	}
	
	public static String getIssueHash(Context c, String issueId)
	{
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
		// Returns null when no hash has been stored for this issue id.
		return prefs.getString(issueId, null);
	}
}
