/*
 * Listener contract for events that carry a typed EventArgs payload.
 */
package com.ralvavan.events;

import java.util.EventListener;

public interface GenericEvent<T> extends EventListener 
{
	void performed(Object sender, EventArgs<T> e);
}
