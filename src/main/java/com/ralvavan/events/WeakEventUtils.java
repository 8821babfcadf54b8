package com.ralvavan.events;

import com.ralvavan.utils.EventListenerList;

/**
 * Provides utility methods for managing event listeners event firing with weak events.
 *
 */
public class WeakEventUtils {

    /**
     * Fires the specified event to all the weak event listeners with no arguments.
     * @param sender The object sending the event.
     * @param eventList The list of listeners to call.
     * @param fireListener The listener to call to perform the event.
     */
	public static <Listener> void fireWeakEvent(Object sender,
			EventListenerList eventList,
			FireListener<Listener, Object> fireListener) {
		fireWeakEvent(sender, eventList, fireListener, null);
	}

    /**
     * Fires the specified event to all the weak event listeners with the specified arguments.
     * @param sender The object sending the event.
	 * @param eventList The list of listeners to call.
	 * @param fireListener The listener to call to perform the event.
	 * @param args The event arguments.
     */
	@SuppressWarnings("unchecked")
	public static <Listener, Args> void fireWeakEvent(Object sender,
			EventListenerList eventList,
			FireListener<Listener, Args> fireListener, Args args) {
        // The snapshot is taken first, so removing entries during the loop does not disturb the
        // iteration.
        Object[] listeners = eventList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i-=2) {
        	// Only entries registered under WeakEvent.class are considered; other listeners are
        	// skipped.
        	if (listeners[i] == WeakEvent.class) {
                WeakEvent<Listener> wListener = (WeakEvent<Listener>) listeners[i + 1];
                Listener listenerRef = wListener.getRef();
                // A listener that has been collected is removed from the list instead of being
                // called.
                if (listenerRef != null)
                	fireListener.process(sender, listenerRef, args);
                else
    				eventList.remove(WeakEvent.class, wListener);
        	}
        }
	}

    /**
     * Removes the specified weak event.
     * @param eventList The list of listeners to modify.
     * @param l The object reference of the listener which will be removed.
     */
    @SuppressWarnings("unchecked")
	public static <Listener> void removeWeakEvent(EventListenerList eventList, Listener l) {
        Object[] listeners = eventList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i-=2) {
        	if (listeners[i] == WeakEvent.class) {
                WeakEvent<Listener> wListener = (WeakEvent<Listener>) listeners[i + 1];
                Listener listenerRef = wListener.getRef();
                // Matches by reference identity, and also prunes every collected listener found
                // along the way.
                if (listenerRef == null || listenerRef == l)
    				eventList.remove(WeakEvent.class, wListener);
        	}
        }
	}

    /**
     * Clears all weak event listeners from the specified event.
     * @param eventList The list of listeners to remove from.
     */
    @SuppressWarnings("unchecked")
	public static <Listener> void clearWeakEvents(EventListenerList eventList) {
        Object[] listeners = eventList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i-=2) {
        	// Removes only WeakEvent.class entries, leaving listeners of other types in place.
        	if (listeners[i] == WeakEvent.class) {
        		WeakEvent<Listener> wListener = (WeakEvent<Listener>) listeners[i + 1];
 				eventList.remove(WeakEvent.class, wListener);
        	}
        }
	}

    /**
     * Creates a weak event.
     * @param t The object for which to create the weak event.
     */
	public static <T> WeakEvent<T> create(T t) {
		return new WeakEvent<T>(t);
	}

}
