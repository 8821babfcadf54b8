/*
 * Builds the kiosk's top bar in code: a logo, optional Store, Library and Web tabs, a flexible
 * spacer, the display-mode toggle, and subscription and account buttons, which phones on API 11 or
 * later may fold into one drop-down menu. The constructor creates the children, then reads
 * resource flags and KioskKitController to decide which ones to add and in what order, with
 * separators between groups. Tab ids are KioskBaseActivity section ids, which setSelectedTab uses
 * to highlight one tab. Logo visibility and the display-mode toggle depend on device type and
 * orientation and are recomputed on each configuration change.
 */
package com.ralvavan.dp.template.kiosk.widget.actionbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.template.kiosk.KioskApplicationUtils;
import com.ralvavan.dp.template.kiosk.activities.KioskBaseActivity;
import com.ralvavan.dp.template.kiosk.widget.DisplayModeButton;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ruizimag.ruizi2013.R;

public class KioskActionBar extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Shared by the tabs and the subscribe and account buttons, each of which also gets a section
	 * id from KioskBaseActivity.
	 */
	private static final String TAG_ACTION_TAB = "changeTABButton";
	
	/**
	 * A tab title resource equal to this placeholder makes setTabText fall back to the stats
	 * library's built-in title.
	 */
	private static final String DEFAULT_TITLE = "default_title";
	
	//____________________________ACTION BAR ELEMENTS_________________
	private ImageView _logo;
	private KioskActionTab _tabStore;
	private KioskActionTab _tabLibrary;
	private KioskActionTab _tabWeb;
	private DisplayModeButton _displayModeButton;
	private ImageView _subscribeButton;
	private ImageView _logginButton;
	
	public KioskActionBar(Context context) {
		super(context);
		Log.e("ActionBar", "Density : " + getResources().getDisplayMetrics().density);
		Log.e("ActionBar", "KioskActionTab.ITEM_HEIGHT : "+ KioskActionTab.ITEM_HEIGHT);
		Log.e("ActionBar", "KioskActionTab.ITEM_PADDING : "+KioskActionTab.ITEM_PADDING);
		Log.e("ActionBar", "Icon size : "+(KioskActionTab.ITEM_HEIGHT-KioskActionTab.ITEM_PADDING));
		
		// The bar and the square subscribe, account and menu buttons are all sized from
		// ITEM_HEIGHT, so the buttons match the bar height.
		int actionBarHeight = KioskActionTab.ITEM_HEIGHT;
		
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, actionBarHeight));
		
		//Logo			
		int paddingTBLogo = Pixels.convertDipsToPixels(getContext(), 4);
		_logo = new ImageView(context);
		_logo.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		_logo.setPadding(KioskActionTab.ITEM_PADDING, paddingTBLogo, KioskActionTab.ITEM_PADDING, paddingTBLogo);
		_logo.setImageResource(R.drawable.afdptek_actionbar_logo);
		_logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		//Store, Library
		_tabStore = new KioskActionTab(context);
		_tabStore.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		_tabStore.setTabIcon(R.drawable.afdptek_actionbar_ic_store_selector);
		_tabStore.setBackgroundResource(R.drawable.afdptek_actionbar_tab_background_selector);
		_tabStore.setTag(TAG_ACTION_TAB);
		_tabStore.setId(KioskBaseActivity.SECTION_ID_STORE);
		// Tabs register only this touch listener, whose onTouch returns false, so the tab's own
		// touch handling is left untouched.
		_tabStore.setOnTouchListener(this);
		setTabText(_tabStore);
		
		_tabLibrary = new KioskActionTab(context);
		_tabLibrary.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		_tabLibrary.setTabIcon(R.drawable.afdptek_actionbar_ic_library_selector);
		_tabLibrary.setBackgroundResource(R.drawable.afdptek_actionbar_tab_background_selector);
		_tabLibrary.setTag(TAG_ACTION_TAB);
		_tabLibrary.setId(KioskBaseActivity.SECTION_ID_LIBRARY);
		_tabLibrary.setOnTouchListener(this);
		setTabText(_tabLibrary);
		
		_tabWeb = new KioskActionTab(context);
		_tabWeb.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		_tabWeb.setTabIcon(R.drawable.afdptek_actionbar_ic_website_selector);
		_tabWeb.setBackgroundResource(R.drawable.afdptek_actionbar_tab_background_selector);
		_tabWeb.setTag(TAG_ACTION_TAB);
		_tabWeb.setId(KioskBaseActivity.SECTION_ID_WEB);
		_tabWeb.setOnTouchListener(this);
		setTabText(_tabWeb);
		

		View blankSpaceView = new View(context);
		// Weight 1 makes this view take all leftover width, pushing the display-mode toggle and
		// the buttons after it to the right end.
		blankSpaceView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));

		_displayModeButton = new DisplayModeButton(getContext());
		_displayModeButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

		//Subscribe and Login
		_subscribeButton = new ImageView(context);
		_subscribeButton.setLayoutParams(new LayoutParams(actionBarHeight, actionBarHeight));
		_subscribeButton.setPadding(KioskActionTab.ITEM_PADDING, KioskActionTab.ITEM_PADDING, KioskActionTab.ITEM_PADDING, KioskActionTab.ITEM_PADDING);
		_subscribeButton.setImageResource(R.drawable.afdptek_actionbar_ic_subscribe_selector);
		_subscribeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_subscribeButton.setTag(TAG_ACTION_TAB);
		_subscribeButton.setId(KioskBaseActivity.SECTION_ID_SUBSCRIPTION);
		_subscribeButton.setOnClickListener(this);
		// Tinted only when ActionBarSettings enables it; ActionBarSettings.init must already have
		// run, or this check reads false.
		if(ActionBarSettings.getInstance().isIconColorFilterEnabled()){
			_subscribeButton.getDrawable().setColorFilter(ActionBarSettings.getInstance().getIconColorFilter(), PorterDuff.Mode.MULTIPLY);
		}
		
		_logginButton = new ImageView(context);
		_logginButton.setLayoutParams(new LayoutParams(actionBarHeight, actionBarHeight));
		_logginButton.setPadding(KioskActionTab.ITEM_PADDING, KioskActionTab.ITEM_PADDING, KioskActionTab.ITEM_PADDING, KioskActionTab.ITEM_PADDING);
		_logginButton.setImageResource(R.drawable.afdptek_actionbar_ic_account_selector);
		_logginButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_logginButton.setTag(TAG_ACTION_TAB);
		_logginButton.setId(KioskBaseActivity.SECTION_ID_ACCOUNT);
		_logginButton.setOnClickListener(this);
		if(ActionBarSettings.getInstance().isIconColorFilterEnabled()){
			_logginButton.getDrawable().setColorFilter(ActionBarSettings.getInstance().getIconColorFilter(), PorterDuff.Mode.MULTIPLY );
		}
		
        // Stays null unless the drop-down is built, and the layout code below checks for null.
        // PopupMenu exists from API 11 (HONEYCOMB), so older phones and all tablets keep separate
        // subscribe and account buttons.
        ImageView menuBut = null;
        // Setup menu button (DropDown at the right) for phones
        if(DeviceUtils.getDeviceType(getContext()) == DeviceUtils.DeviceType.PHONE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        menuBut = new ImageView(context);
	        menuBut.setLayoutParams(new LayoutParams(actionBarHeight, actionBarHeight));
			menuBut.setPadding(KioskActionTab.ITEM_PADDING, KioskActionTab.ITEM_PADDING, KioskActionTab.ITEM_PADDING, KioskActionTab.ITEM_PADDING);
			menuBut.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        menuBut.setImageResource(R.drawable.afdptek_actionbar_ic_menu_selector);
	        menuBut.setOnClickListener(this);
	        if(ActionBarSettings.getInstance().isIconColorFilterEnabled()){
				menuBut.getDrawable().setColorFilter(ActionBarSettings.getInstance().getIconColorFilter(), PorterDuff.Mode.MULTIPLY );
			}
	        // Anchored to the menu button and captured by the click listener below.
	        final PopupMenu popup = new PopupMenu(getContext(), menuBut);
	        MenuInflater inflater = popup.getMenuInflater();
	        inflater.inflate(R.menu.account_menu, popup.getMenu());
	        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Menu items reuse onClick with the standalone button views, so handling sees
					// the same section ids as a direct tap on those buttons; any other item
					// returns false and is not consumed.
					switch (item.getItemId()) {
					case R.id.menu_subscription:
						onClick(_subscribeButton);
						return true;
					case R.id.menu_account:
						onClick(_logginButton);
						return true;
					default:
						return false;
					}
				}
			});
	        
	        // A view keeps a single click listener, so this replaces the one set earlier and a tap
	        // opens the popup.
	        menuBut.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popup.show();
				}
			});
        }
		
		// Both read _logo and _displayModeButton, so they run only after those children exist.
		updateLogoVisibility();
		updateDisplayModeButton();
		
		// These flags match only the exact lowercase "true", while ActionBarSettings ignores case.
		boolean libTabEnable = getResources().getString(R.string.afdptek_public_lib_tab_enable).equals("true");
		boolean webTagEnable = getResources().getString(R.string.afdptek_public_web_tab_enable).equals("true");	
        boolean displaySubscription = shouldDisplaySubscriptions();
        boolean displayAccount = getResources().getString(R.string.afdptek_public_account_window_enable).contentEquals("true");
		
		addView(_logo);

		// Store is added only when Library or Web is enabled, so with neither the bar has no tabs.
		// Example: Library on and Web off gives logo, separator, Store, separator, Library,
		// separator.
		if( libTabEnable || webTagEnable ){
			addView(createSeparator());
			addView( _tabStore );
			addView(createSeparator());
		}

		if( libTabEnable ){
			addView( _tabLibrary );
			addView(createSeparator());
		}

		if( webTagEnable ){
			addView( _tabWeb );
			addView(createSeparator());
		}

		addView(blankSpaceView);
		addView(_displayModeButton);			
		
		// The single menu button replaces both buttons only when both would be shown and the phone
		// branch created it; otherwise each enabled button is added on its own after a separator.
		if(displaySubscription && displayAccount && menuBut != null){
        	addView(createSeparator());
        	addView(menuBut);
        } else {	       
	        if( displaySubscription ){	        	
				addView(createSeparator());
				addView(_subscribeButton);
	        }
	        if( displayAccount ){
	        	addView(createSeparator());
	        	addView(_logginButton);
	        }
		}
	}	
	
	/**
	 * Store and Library fall back to the stats library's string when their configured title equals
	 * DEFAULT_TITLE; Web always uses its configured title. Null or any other view is ignored.
	 */
	protected void setTabText(View v) {	
		if (v != null) {
			if (v == _tabStore) {
				if (getResources().getString(R.string.afdptek_public_store_tab_title).equals(DEFAULT_TITLE)) {
					_tabStore.setTabTitle(com.ralvavan.stats.R.string.store);
				} else {
					_tabStore.setTabTitle(R.string.afdptek_public_store_tab_title);
				}	
			} else if (v == _tabLibrary) {
				if (getResources().getString(R.string.afdptek_public_lib_tab_title).equals(DEFAULT_TITLE)) {
					_tabLibrary.setTabTitle(com.ralvavan.stats.R.string.library);
				} else {
					_tabLibrary.setTabTitle(R.string.afdptek_public_lib_tab_title);
				}
			} else if (v == _tabWeb) {
				_tabWeb.setTabTitle(R.string.afdptek_public_web_tab_title);				
			}
		}
	}
	
	/**
	 * Returns a new 1 px wide, 23 dp tall view on every call, because one view instance can have
	 * only one parent.
	 */
	protected View createSeparator() {
		final View separator = new View(getContext());
		separator.setLayoutParams(new LayoutParams(1, Pixels.convertDipsToPixels(getContext(), 23)));
		separator.setBackgroundResource(R.drawable.afdptek_actionbar_separator);		
		return separator;
	}

	/**
	 * Selects the tab with the given id.
	 * @param tabId
	 */
	public void setSelectedTab(int tabId){
		// Ids other than store, library and web, such as the subscription or account ids, leave
		// the current selection unchanged.
		switch (tabId) {
		case KioskBaseActivity.SECTION_ID_STORE:
			_tabStore.setSelected(true);
			_tabLibrary.setSelected(false);
			_tabWeb.setSelected(false);
			break;
		case KioskBaseActivity.SECTION_ID_LIBRARY:
			_tabStore.setSelected(false);
			_tabLibrary.setSelected(true);
			_tabWeb.setSelected(false);
			break;
		case KioskBaseActivity.SECTION_ID_WEB:
			_tabStore.setSelected(false);
			_tabLibrary.setSelected(false);
			_tabWeb.setSelected(true);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Only phones are affected: landscape always shows the logo, while portrait hides it when a
	 * Library or Web tab is enabled and otherwise leaves it as it was. On tablets the logo keeps
	 * its visibility.
	 */
	protected void updateLogoVisibility() {
		boolean libTabEnable = getResources().getString(R.string.afdptek_public_lib_tab_enable).equals("true");
		boolean webTagEnable = getResources().getString(R.string.afdptek_public_web_tab_enable).equals("true");
		if (DeviceUtils.getDeviceType(getContext()) == DeviceUtils.DeviceType.PHONE) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				_logo.setVisibility(VISIBLE);
				
			} else if(libTabEnable || webTagEnable){
				_logo.setVisibility(GONE);
			}
		}
	}
	
	/**
	 * Hides the toggle in phone portrait through setEnableDisplayMode, which keeps any visibility
	 * requested meanwhile for when the device turns back.
	 */
	protected void updateDisplayModeButton() {		
		_displayModeButton.setEnableDisplayMode(!KioskApplicationUtils.isDevicePhoneVertical(getContext()));		
	}
	
	public DisplayModeButton getDisplayModeButton() {
		return _displayModeButton;
	}

	/**
	 * Recomputes only the orientation-dependent parts; which tabs and buttons are present was
	 * decided in the constructor and is not rebuilt.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLogoVisibility();
		updateDisplayModeButton();
	}
	
	//****************************************************************************
	// 					ACCOUNT / SUBSCRIPTION
	//****************************************************************************	

	private boolean shouldDisplaySubscriptions() {
		// Read once, in the constructor, to decide whether the subscribe button or menu is added.
		return KioskKitController.getInstance(getContext()).hasSubscriptions();
	}
	
	//****************************************************************************
	// 					OnTouchListener
	//****************************************************************************	
	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		// Returning false leaves the touch unconsumed, so the tab's own pressed state and click
		// handling still run.
		return false;
	}

	@Override
	public void onClick(View v) {
	}

}
