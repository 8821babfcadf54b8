/*
 * Caches cover thumbnail URLs in one shared instance, keyed by an ID built from issue ID, version
 * and cover size. The map is filled from SharedPreferences when the instance is created. It grows
 * on each cache miss through KioskController and is written back only when save is called. Callers
 * build the key with getCoverID, may test it with containsCoverURL, then fetch with getCoverURL.
 */
package com.ralvavan.dp.template.kiosk.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.template.kiosk.dal.KioskController;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.greendroid.ImageProcessor;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CoverManager {

	private static final String PREFS_NAME = "CoverSharedPreferences";
	/**
	 * Created on the first getInstance call and keeps the context given then; contexts passed on
	 * later calls are ignored.
	 */
	private static CoverManager sInstance;

	private Context _context;
	private Map<String, String> _coversURL;

	private StringBuilder _coverIDBuilder;

	public static CoverManager getInstance(Context context) {
		if (sInstance == null)
			sInstance = new CoverManager(context);
		return sInstance;
	}

	private CoverManager(Context context) {
		_context = context;
		_coversURL = new HashMap<String, String>();
		_coverIDBuilder = new StringBuilder();
		load();
	}

	public String getCoverURL(Issue issue, Point coverSize) {
		String coverIdentifier = getCoverID(issue, coverSize);
		
        return getCoverURL(issue, coverSize, coverIdentifier);
	}

	public String getCoverURL(Issue issue, Point coverSize, String coverIdentifier){
		
		// Check if version is new
		String coverURL = _coversURL.get(coverIdentifier);


        // A hit returns the cached URL without calling KioskController; only a miss fetches and
        // stores a new URL.
        if (coverURL == null) {
			// retrieve the thumbnail URL
			coverURL = KioskController.getInstance(_context).getThumbURLFromIssue(issue.getId(), coverSize);

			// Stored before the sweep below; the new key contains the current version, so the
			// sweep keeps it.
			_coversURL.put(coverIdentifier, coverURL);
			
			// Clean all older versions
            Iterator<Map.Entry<String, String>> iter = _coversURL.entrySet().iterator();
            while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				// Drops other versions of the same issue at any size: for issue "42" at version 3,
				// "42*2*200300" is removed, while "42*3*100150" and "421*2*200300" stay.
				if ( entry.getKey().startsWith(issue.getId() + "*") && !entry.getKey().contains("*" +issue.getVersion() + "*"))
					iter.remove();
			}
            
            return coverURL;
		}
		return coverURL;
	}

	public String getCoverID(Issue issue, Point coverSize){
		_coverIDBuilder.setLength(0);
		_coverIDBuilder.append(issue.getId());
		_coverIDBuilder.append("*");
		_coverIDBuilder.append(issue.getVersion());
		_coverIDBuilder.append("*");
		// Width and height are appended with no separator, so ID "42", version 3 and size 200x300
		// give "42*3*200300".
		_coverIDBuilder.append(coverSize.x);
		_coverIDBuilder.append(coverSize.y);
		
		return _coverIDBuilder.toString();
	}
	
	public boolean containsCoverURL(String coverIdentifier){
		return _coversURL.containsKey(coverIdentifier);
	}

	public void save() {
		// Retrieve SharedPreferences
		SharedPreferences sharedPrefs = _context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

		// Save covers
		for (String key : _coversURL.keySet()) {
			sharedPrefsEditor.putString(key, _coversURL.get(key));
		}

		sharedPrefsEditor.commit();
	}

	public void load() {
		// Retrieve SharedPreferences
		SharedPreferences sharedPrefs = _context.getSharedPreferences(PREFS_NAME, 0);

		// Get values
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) sharedPrefs.getAll();
		// Merges stored entries into the map and overwrites equal keys; called from the
		// constructor, so the cache starts with what the last save wrote.
		for (String key : map.keySet()) {
			String value = map.get(key);
			_coversURL.put(key, value);
		}
	}

	public static ImageProcessor buildShadowImageProcessor(Context context) {
		ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
		// A fixed 8 dip shadow, converted to pixels for the device, drawn in black at alpha 120 of
		// 255.
		imageProcessor.setShadowSize(Pixels.convertDipsToPixels(context, 8));
		imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
		return imageProcessor;
	}

}
