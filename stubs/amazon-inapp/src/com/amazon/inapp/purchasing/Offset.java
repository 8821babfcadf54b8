/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no package
 * registry serves: where a purchase updates request starts.
 */
package com.amazon.inapp.purchasing;

public final class Offset {

	/**
	 * From the customer's first purchase on.
	 */
	public static final Offset BEGINNING = new Offset(0);

	private final int _position;

	private Offset(int position) {
		_position = position;
	}

	int getPosition() {
		return _position;
	}
}
