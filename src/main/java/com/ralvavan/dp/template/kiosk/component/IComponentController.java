/*
 * Lifecycle hooks that kiosk component controllers forward from their host.
 */
package com.ralvavan.dp.template.kiosk.component;

public interface IComponentController {

	void onResume();

	void onStart();

	void onPause();
}
