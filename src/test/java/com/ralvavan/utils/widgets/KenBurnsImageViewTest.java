package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KenBurnsImageViewTest {

	@Test
	public void frameMovesFromStartToEndAndStopsWhereItIs() {
		KenBurnsImageView view = new KenBurnsImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 200, 100);
		view.setDuration(1f);
		RectF start = new RectF(0, 0, 1, 1);
		RectF end = new RectF(-1, -1, 2, 2);
		view.initWithStartEndRelativeFrames(start, end, true);
		assertTrue(view.isKenBurnsReady());
		assertEquals(start, view.getCurrentFrame());

		view.startAnimation();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		view.stopAniamtionWithCurrent();
		RectF middle = view.getCurrentFrame();
		assertTrue(middle.left < -0.3f && middle.left > -0.7f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(middle, view.getCurrentFrame());

		view.startAnimation();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(end, view.getCurrentFrame());

		view.reset();
		assertEquals(start, view.getCurrentFrame());
	}
}
