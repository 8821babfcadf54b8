/*
 * Listener contract for events reporting only the sender, with no arguments.
 */
package com.ralvavan.events;

import java.util.EventListener;

public interface SimpleEvent extends EventListener 
{
	void performed(Object sender);
}
