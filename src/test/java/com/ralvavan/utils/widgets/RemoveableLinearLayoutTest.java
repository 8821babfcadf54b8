package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ralvavan.utils.DisplayStateType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoveableLinearLayoutTest {

	@Test
	public void barGoesThroughAddingAddedRemovingRemoved() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);
		RemoveableLinearLayout bar = new RemoveableLinearLayout(activity);
		assertEquals(DisplayStateType.REMOVED, bar.getDisplayStateType());

		parent.addView(bar);
		assertEquals(DisplayStateType.ADDING, bar.getDisplayStateType());
		assertTrue(bar.isBeingAnimated());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(DisplayStateType.ADDED, bar.getDisplayStateType());

		bar.removeFromParentView();
		assertEquals(DisplayStateType.REMOVING, bar.getDisplayStateType());
		assertEquals(parent, bar.getParent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(DisplayStateType.REMOVED, bar.getDisplayStateType());
		assertNull(bar.getParent());
	}
}
