/*
 * Starts a two-value animation, 0 to 100 and 0 to 10 over 400 ms with cubic-out easing, then
 * advances the main looper's clock. It checks the first value mid-way, both final values and a
 * single end callback.
 */
package com.ralvavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.easing.Easing;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimationMultipleTest {

	@Test
	public void valuesFollowTheEasingAndEndOnTheTargets() {
		final float[] last = new float[2];
		final int[] ended = { 0 };
		AnimationMultiple anim = new AnimationMultiple();
		anim.setAnimationEasing(Easing.CUBIC_OUT);
		anim.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {
			public void onAnimationMultipleStarted(Object sender) {}
			public void onAnimationMultipleChanged(Object sender, float[] values) {
				last[0] = values[0];
				last[1] = values[1];
			}
			public void onAnimationMultipleEnded(Object sender) {
				ended[0]++;
			}
		});
		// The arguments are the start and end of each value in turn, then the duration in
		// milliseconds, as the final assertions on 100 and 10 show.
		anim.startAnimation(0f, 100f, 0f, 10f, 400);

		// Half way through, cubic out is near 87.5 % (linear would be 50 %).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The 80 to 95 window allows for the last frame falling slightly before or after the 200
		// ms mark.
		assertTrue("" + last[0], last[0] > 80f && last[0] < 95f);
		assertTrue(anim.isAnimationRunning());

		// Another 400 ms passes the end, so both values must sit exactly on their targets and the
		// end listener must have fired once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(100f, last[0], 0f);
		assertEquals(10f, last[1], 0f);
		assertEquals(1, ended[0]);
		assertFalse(anim.isAnimationRunning());
	}
}
