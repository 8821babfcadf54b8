package com.ralvavan.events;

import java.lang.ref.WeakReference;
import java.util.EventListener;

/**
 * Makes use of a weak reference to listener object for firing an event.
 *
 */
public class WeakEvent<T> implements EventListener {

	/**
	 * Holds the listener weakly, so registering it does not keep it alive.
	 */
	WeakReference<T> ref;

	T getRef() {
		// Returns null once the listener has been collected.
		return ref.get();
	}

    /**
     * Creates a WeakEvent from a given object pointing to a listener.
     */
	public WeakEvent(T listener) {
		ref = new WeakReference<T>(listener);
	}

}
