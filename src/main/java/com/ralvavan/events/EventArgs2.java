/*
 * Holds two independently typed values given at construction and returns them from getValue1 and
 * getValue2; there are no setters.
 */
package com.ralvavan.events;

/**
 * Event arguments carrying two typed values (see {@link GenericEvent2}).
 */
public class EventArgs2<V1, V2> {

	private V1 _value1;
	private V2 _value2;

	public EventArgs2(V1 value1, V2 value2) {
		_value1 = value1;
		_value2 = value2;
	}

	public V1 getValue1() {
		return _value1;
	}

	public V2 getValue2() {
		return _value2;
	}
}
