package com.ralvavan.events;

/**
 * Calls one listener of an event list (see {@link EventUtils} and {@link WeakEventUtils}).
 */
public interface FireListener<Listener, Args> {

	/**
	 * Performs the event on the given listener.
	 */
	void process(Object sender, Listener listener, Args args);
}
