/*
 * Keeps event listeners as class and listener pairs in one array that is replaced, never changed
 * in place, on each add or remove. Writers are synchronized; readers take the volatile field once
 * and work on that snapshot.
 */
package com.ralvavan.utils;

import java.lang.reflect.Array;
import java.util.EventListener;

/**
 * A list of event listeners in the manner of javax.swing.event.EventListenerList.<br>
 * Listeners are kept as pairs [class, listener] in one array which is replaced on each change
 * (copy on write), so the array returned by {@link #getListenerList()} is a snapshot that may be
 * iterated while listeners are added or removed.
 */
public class EventListenerList {

	private static final Object[] NULL_ARRAY = new Object[0];

	private volatile Object[] _listenerList = NULL_ARRAY;

	/**
	 * @return the pairs [class0, listener0, class1, listener1...]; the array must not be modified.
	 */
	public Object[] getListenerList() {
		return _listenerList;
	}

	/**
	 * @return the listeners registered under exactly the given class, in the order of addition.
	 */
	@SuppressWarnings("unchecked")
	public <T extends EventListener> T[] getListeners(Class<T> t) {
		// Reading the field once keeps both passes on the same array even if a listener is added
		// meanwhile.
		Object[] list = _listenerList;
		int n = 0;
		for (int i = 0; i < list.length; i += 2) {
			// Classes are compared by identity, so listeners added under a subtype or supertype
			// are not returned.
			if (list[i] == t)
				n++;
		}
		T[] result = (T[]) Array.newInstance(t, n);
		int j = 0;
		for (int i = 0; i < list.length; i += 2) {
			if (list[i] == t)
				result[j++] = (T) list[i + 1];
		}
		return result;
	}

	/**
	 * Adds the listener under the given class; a null listener is ignored.
	 */
	public synchronized <T extends EventListener> void add(Class<T> t, T l) {
		if (l == null)
			return;
		Object[] list = _listenerList;
		Object[] tmp = new Object[list.length + 2];
		System.arraycopy(list, 0, tmp, 0, list.length);
		tmp[list.length] = t;
		tmp[list.length + 1] = l;
		_listenerList = tmp;
	}

	/**
	 * Removes the last registration of the listener (same instance) under the given class.
	 */
	public synchronized <T extends EventListener> void remove(Class<T> t, T l) {
		if (l == null)
			return;
		Object[] list = _listenerList;
		int index = -1;
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == t && list[i + 1] == l) {
				index = i;
				break;
			}
		}
		if (index == -1)
			return;
		Object[] tmp = new Object[list.length - 2];
		System.arraycopy(list, 0, tmp, 0, index);
		// For [A, l1, A, l2], removing l1 gives index 0: nothing is copied before it, then the
		// pair of l2 moves to slots 0 and 1.
		if (index < tmp.length)
			System.arraycopy(list, index + 2, tmp, index, tmp.length - index);
		// An emptied list goes back to the shared empty array.
		_listenerList = (tmp.length == 0) ? NULL_ARRAY : tmp;
	}
}
