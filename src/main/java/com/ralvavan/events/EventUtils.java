package com.ralvavan.events;

import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;

/**
 * Provides helper methods for managing event firing called from listener objects.
 *
 */
public class EventUtils {

    /**
     * Fires the specified event to the listeners with no arguments.
     * @param sender The object sending the event.
     * @param eventList The list of listeners to call.
     * @param fireListener The listener to call to perform the event.
     */
	public static <Listener> void fireEvent(Object sender, EventListenerList eventList, FireListener<Listener, Object> fireListener) {
		// Passes null as args, so listeners must accept a null argument.
		EventUtils.fireEvent(sender, eventList, fireListener, null);
	}

    /**
     * Fires the specified event to the listeners with the specified arguments.
     * @param sender The object sending the event.
	 * @param eventList The list of listeners to call.
	 * @param fireListener The listener to call to perform the event.
	 * @param args The event arguments.
     */
	public static <Listener, Args> void fireEvent(Object sender, EventListenerList eventList, FireListener<Listener, Args> fireListener, Args args) {
        // The listener list holds class and listener pairs, with the listener at each odd index.
        Object[] listeners = eventList.getListenerList();
        // Walks pairs from last to first, so the most recently added listener is called first;
        // every listener is called whatever its registered class.
        for (int i = listeners.length - 2; i >= 0; i-=2) {
            @SuppressWarnings("unchecked")
            Listener listener = (Listener) listeners[i + 1];
        	fireListener.process(sender, listener, args);
        }
	}

    /**
     * Fires the specified event to the listeners of the specified type, passing the specified arguments.
     * @param listenerClass The type of the listeners to call.
     * @param sender The object sending the event.
	 * @param eventList The list of listeners to call.
	 * @param fireListener The listener to call to perform the event.
	 * @param args The event arguments.
     */
    public static <Listener extends EventListener, Args> void fireTypedEvent(Class<Listener> listenerClass, Object sender, EventListenerList eventList, FireListener<Listener, Args> fireListener, Args args) {
		// Only listeners registered under exactly listenerClass are returned and called.
		EventListener[] listeners = eventList.getListeners(listenerClass);
		for (Listener listener : (Listener[])listeners)
			fireListener.process(sender, listener, args);
	}

}
