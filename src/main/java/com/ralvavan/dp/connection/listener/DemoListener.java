package com.ralvavan.dp.connection.listener;

/**
 * Listener alerted, again and again, while the application runs without the licence its
 * certificate must name.
 */
public interface DemoListener {

	/**
	 * Called each time the demo checker triggers.
	 */
	void onDemoEnabled();
}
