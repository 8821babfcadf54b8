/*
 * Registers two weak listeners in an EventListenerList, one of which removes itself while being
 * fired. It fires twice to check that the removal neither skips the other listener nor lets the
 * removed one run again.
 */
package com.ralvavan.utils;

import static org.junit.Assert.assertEquals;

import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakEvent;
import com.ralvavan.events.WeakEventUtils;
import com.ralvavan.events.FireListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventListenerListTest {

	@Test
	public void listenerRemovingItselfWhileFiredKeepsTheOthersCalled() {
		final EventListenerList list = new EventListenerList();
		final List<String> calls = new ArrayList<String>();
		FireListener<SimpleEvent, Object> fire = new FireListener<SimpleEvent, Object>() {
			public void process(Object sender, SimpleEvent l, Object args) {
				l.performed(sender);
			}
		};
		SimpleEvent first = new SimpleEvent() {
			public void performed(Object sender) {
				calls.add("first");
			}
		};
		SimpleEvent once = new SimpleEvent() {
			public void performed(Object sender) {
				calls.add("once");
				// Removal happens in the middle of the fire; the first round must still reach
				// first.
				WeakEventUtils.removeWeakEvent(list, this);
			}
		};
		list.add(WeakEvent.class, WeakEventUtils.create(first));
		list.add(WeakEvent.class, WeakEventUtils.create(once));

		WeakEventUtils.fireWeakEvent(this, list, fire);
		WeakEventUtils.fireWeakEvent(this, list, fire);

		// once is called before first although added after it, so listeners are walked from last
		// to first; once is gone from the second round, leaving one listener.
		assertEquals("[once, first, first]", calls.toString());
		assertEquals(1, list.getListeners(WeakEvent.class).length);
	}
}
