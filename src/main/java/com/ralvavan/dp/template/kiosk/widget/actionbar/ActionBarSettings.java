/*
 * Holds the action-bar feature flags and icon tint colour as a lazily created, process-wide
 * singleton. getInstance builds it through a constructor that ignores its argument; the values are
 * filled only when init(Context) reads string and colour resources and asks KioskKitController
 * whether subscriptions exist. Until init runs, every getter returns the Java default, false or 0,
 * so init must be called before anything reads the settings.
 */
package com.ralvavan.dp.template.kiosk.widget.actionbar;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ruizimag.ruizi2013.R;

public class ActionBarSettings {
	
	private boolean _isIconColorFilterEnabled;
	private int _iconColorFilter;
	private boolean _isLibTabEnabled;
	private boolean _isWebTabEnabled;
	private boolean _isSubscriptionMenuEnabled;
	private boolean _isAccountMenuEnabled;
	private boolean _isTabIconEnabled;
	
	/**
	 * Holder idiom: the JVM creates sInstance only when getInstance first touches this class, and
	 * class initialisation guarantees it is created once.
	 */
	private static class ActionBarSettingsHolder {
		private static ActionBarSettings sInstance = new ActionBarSettings(ActionBarSettings.context);
	}
	
	public static ActionBarSettings getInstance() {
		return ActionBarSettingsHolder.sInstance;
	}
	
	private static Context context;
	
	private ActionBarSettings() {}
	
	private ActionBarSettings(Context c) {
		
	}
	
	/**
	 * A string flag counts as on only when the resource equals "true" ignoring case. The
	 * application context is kept rather than the one passed in, and calling init again rereads
	 * every value.
	 */
	public void init(Context c){
		_context = c.getApplicationContext();
		_isIconColorFilterEnabled = _context.getResources().getString(R.string.afdptek_public_actionbar_icon_colorfilter_enable).equalsIgnoreCase("true");
		_iconColorFilter = _context.getResources().getColor(R.color.afdptek_public_actionbar_icon_colorfilter);
		_isLibTabEnabled = _context.getResources().getString(R.string.afdptek_public_lib_tab_enable).equalsIgnoreCase("true");
		_isWebTabEnabled = _context.getResources().getString(R.string.afdptek_public_web_tab_enable).equalsIgnoreCase("true");
		_isSubscriptionMenuEnabled = KioskKitController.getInstance(_context).hasSubscriptions();
		_isAccountMenuEnabled = _context.getResources().getString(R.string.afdptek_public_account_window_enable).equalsIgnoreCase("true");
		_isTabIconEnabled = _context.getResources().getString(R.string.afdptek_public_tab_icons_enable).equalsIgnoreCase("true");
	}

	public boolean isIconColorFilterEnabled() {
		return _isIconColorFilterEnabled;
	}

	public int getIconColorFilter() {
		return _iconColorFilter;
	}

	public boolean isLibTabEnabled() {
		return _isLibTabEnabled;
	}

	public boolean isWebTabEnabled() {
		return _isWebTabEnabled;
	}

	public boolean isSubscriptionMenuEnabled() {
		return _isSubscriptionMenuEnabled;
	}

	public boolean isAccountMenuEnabled() {
		return _isAccountMenuEnabled;
	}
	
	public boolean isTabIconEnabled() {
		return _isTabIconEnabled;
	}
	
	private Context _context;
	
	
	
	
}
