/*
 * Chooses which store backend the app uses and builds its manager by reflection from the class
 * name held in InAppStoreProfile. Detection runs while the current store is UNDEFINED: it marks
 * the store NONE, asks a manager for each allowed profile whether billing is supported, and relies
 * on the validator calling back onStoreAvailabilityChange. That callback records the reporting
 * manager's profile, or resets to UNDEFINED so detection runs again on the next request. Later
 * calls reuse the recorded profile to build a fresh manager stamped with the tester-session flag.
 * Two static helpers pull the developer payload out of receipt JSON.
 */
package com.ralvavan.inappgeneric;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This singleton determines the current Store and instantiates the dedicated InApp Manager client
 *
 */
public class AFInAppManagerFactory implements AFInAppValidator.StoreAvailabilityListener{
	private static AFInAppManagerFactory _instance;
	private boolean _testerSession = false;
	/**
	 * When left empty, every profile is tried during detection; otherwise only the listed ones
	 * are.
	 */
	private ArrayList<InAppStoreProfile> _allowedStores = new ArrayList<AFInAppManagerFactory.InAppStoreProfile>();
	/**
	 * UNDEFINED means detection has not run or was reset; NONE means in-app is disabled or no
	 * store has reported available yet.
	 */
	private InAppStoreProfile _currentStore = InAppStoreProfile.UNDEFINED;
	private AFInAppValidator.StoreAvailabilityListener _availabilityListener;

	private AFInAppManagerFactory() {}

	public static AFInAppManagerFactory getInstance() {
		if (_instance == null) {
			_instance = new AFInAppManagerFactory();
		}
		return _instance;
	}

	public void disableInApp() {
		_currentStore = InAppStoreProfile.NONE;
	}

	public void addAllowedStore(InAppStoreProfile store) {
		_allowedStores.add(store);
	}

	public void setTesterSession(boolean isTesterSession) {
		_testerSession = isTesterSession;
	}

	public boolean isTesterSession() {
		return _testerSession;
	}

	public AFInAppManager instantiateInAppManager(Context context, AFInAppValidatorFactory validatorFactory, AFInAppValidator.StoreAvailabilityListener  availabilityListener) {
		// Stored before instantiation so it can be told when detection finds an available store;
		// it is only ever called with true.
		this._availabilityListener = availabilityListener;
		return instantiateInAppManager(context, validatorFactory);
	}

	public AFInAppManager instantiateInAppManager(Context context, AFInAppValidatorFactory validatorFactory) {

		if (_currentStore == InAppStoreProfile.UNDEFINED) {
			// determine the current client Store
			defineStore(context, validatorFactory);
		}

		// If no availability callback set a store by the time defineStore returned, the store is
		// still NONE and the caller gets null.
		if (_currentStore == InAppStoreProfile.NONE) {
			return null;
		}

		AFInAppManager inAppManager = getInAppManagerInstance(context, _currentStore, validatorFactory);

		if (inAppManager != null) {
			inAppManager.setTesterMode(this.isTesterSession());
		}

		return inAppManager;
	}

	public InAppStoreProfile getCurrentInAppStoreTarget() {
		return _currentStore;
	}

	public InAppStoreProfile getInAppStoreTarget(Context context, AFInAppValidatorFactory validatorFactory) {

		if (_currentStore == InAppStoreProfile.UNDEFINED) {
			// determine the current client Store
			defineStore(context, validatorFactory);
		}

		return _currentStore;
	}

	private void defineStore(Context context, AFInAppValidatorFactory validatorFactory) {
		// Set first so a failed or pending detection yields NONE rather than UNDEFINED; a later
		// true callback overwrites it.
		_currentStore = InAppStoreProfile.NONE;

		// Profiles run in declaration order; UNDEFINED and NONE have no class path and produce no
		// manager, leaving GOOGLE then AMAZON. If both report available, the last callback wins.
		for (InAppStoreProfile storeProfile : InAppStoreProfile.values()) {
			if (_allowedStores.isEmpty() || _allowedStores.contains(storeProfile)) {
				// These probe managers are discarded; instantiateInAppManager later builds a new
				// instance for the chosen profile.
				AFInAppManager tmpManager = getInAppManagerInstance(context, storeProfile, validatorFactory);
				if (tmpManager != null) {
					// ask the validator and await the onStoreAvailabilityChange result
					tmpManager.requestIsBillingSupported();
				}
			}
		}
	}

	@Override
	public void onStoreAvailabilityChange(AFInAppManager storeManager,boolean isAvailable) {
		if(isAvailable) {
			// validate target store
			_currentStore = storeManager.getInAppStoreProfile();
			if (_availabilityListener != null) _availabilityListener.onStoreAvailabilityChange(storeManager,true);
		}
		else {
			// Resetting to UNDEFINED makes the next instantiateInAppManager or getInAppStoreTarget
			// call run detection again.
			_currentStore = InAppStoreProfile.UNDEFINED;
		}
	}

	private AFInAppManager getInAppManagerInstance(Context context, InAppStoreProfile storeProfile, AFInAppValidatorFactory validatorFactory) {
		AFInAppManager result = null;
		String classPath = storeProfile.getManagerClassPath();
		if (classPath != null) {
			AFInAppValidator validator = validatorFactory.getInAppValidator(context, storeProfile);
			if (validator!= null && validator.shouldSupportInnApp()) {
				// Registers this factory so the validator's availability result reaches
				// onStoreAvailabilityChange.
				validator.setAvailabilityListener(this);
				try {
					// Any reflection failure, such as a class absent from the build or a missing
					// constructor, is printed and yields null.
					result = (AFInAppManager) Class.forName(classPath).getDeclaredConstructor(Context.class, AFInAppValidator.class).newInstance(context,validator);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String payloadFromGoogleReceip(String receipJson) {
		String receipDeveloperPayload;
		try {
			JSONObject receip = new JSONObject(receipJson);
			JSONArray ordersArray = receip.getJSONArray("orders");
			Log.i("BillingUtils", "payloadFromReceip, ordersArray size : " + ordersArray.length());
			// Only the first order is read; a missing orders key or an empty array throws
			// JSONException, and the method returns null.
			JSONObject orderJSON = (JSONObject)ordersArray.get(0);
			receipDeveloperPayload = orderJSON.getString("developerPayload");
			Log.i("BillingUtils", "payloadFromReceip, payload = " + receipDeveloperPayload);
		} catch (JSONException e) {
			receipDeveloperPayload = null;
			e.printStackTrace();
		}
		
		return receipDeveloperPayload;
	}
	
	public static String payloadFromAmazonReceip(String receipJson) {
		String receipDeveloperPayload;
		try {
			JSONObject receip = new JSONObject(receipJson);
			// Amazon receipts carry the payload as a top-level key rather than inside an orders
			// array.
			receipDeveloperPayload = receip.getString("payload");
			Log.i("BillingUtils", "payloadFromReceip, payload = " + receipDeveloperPayload);
		} catch (JSONException e) {
			receipDeveloperPayload = null;
			e.printStackTrace();
		}
		
		return receipDeveloperPayload;
	}


	public static enum InAppStoreProfile {

		UNDEFINED(null, "Application Store"),
		GOOGLE("com.ralvavan.vending.inapp.AFGoogleInAppBillManager", "Google Play Store"),
		AMAZON("com.ralvavan.inapp.amazon.AFAmazonInAppManager", "Amazon App-Shop"),
		NONE(null, "Application Store");


		private String _managerClassPath;
		private String _displayName;

		InAppStoreProfile(String managerClassPath, String displayName) {
			this._managerClassPath = managerClassPath;
			this._displayName = displayName;
		}

		public String getManagerClassPath() {
			return _managerClassPath;
		}

		/**
		 * Enum constants are shared, so this changes the class path for every later lookup in the
		 * process.
		 */
		public void setManagerClassPath(String managerClassPath) {
			this._managerClassPath = managerClassPath;
		}

		public void setDisplayName(String displayName) {
			this._displayName = displayName;
		}

		public String getDisplayName() {
			return _displayName;
		}

	}

}
