/*
 * Listener contract for events carrying an EventArgs2 pair of values.
 */
package com.ralvavan.events;

import java.util.EventListener;

public interface GenericEvent2<V1, V2> extends EventListener 
{
	void performed(Object sender, EventArgs2<V1, V2> e);
}
