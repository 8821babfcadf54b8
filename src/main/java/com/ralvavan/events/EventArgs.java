/*
 * Holds one value given at construction and returns it from getValue1; there is no setter.
 */
package com.ralvavan.events;

/**
 * Event arguments carrying a single typed value (see {@link GenericEvent}).
 */
public class EventArgs<T> {

	private T _value1;

	public EventArgs(T value1) {
		_value1 = value1;
	}

	public T getValue1() {
		return _value1;
	}
}
