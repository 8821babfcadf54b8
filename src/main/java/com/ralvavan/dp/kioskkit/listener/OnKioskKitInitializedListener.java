package com.ralvavan.dp.kioskkit.listener;

/**
 * Implement this class if you want to be notified when the {@link com.ralvavan.dp.kioskkit.KioskKitController}
 * has finished its initialization.
 *
 */
public interface OnKioskKitInitializedListener {
	/**
	 * Callback invoked once the connection helper has been initialized.
	 * 
	 * @param isInitialized true if the kit can talk to the platform.
	 */
	public void onKioskKitInitialized(boolean isInitialized);
}
