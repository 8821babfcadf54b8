package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.widget.HelpPopupView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArrowPopupTest {

	@Test
	public void bubbleGoesWhereItFits() {
		// Screen 480 x 800, bubble 200 x 300, arrows 20 x 20.
		// Anchor at the top: under it, arrow on top.
		assertEquals(ArrowPopup.ARROW_TOP, ArrowPopup.chooseArrowPosition(new Rect(200, 0, 280, 50), 200, 300, 20, 20, 480, 800));
		// Anchor at the bottom: above it, arrow at the bottom.
		assertEquals(ArrowPopup.ARROW_BOTTOM, ArrowPopup.chooseArrowPosition(new Rect(200, 700, 280, 780), 200, 300, 20, 20, 480, 800));
		// Tall anchor in the middle, on the left: no room above or below, so on its right.
		assertEquals(ArrowPopup.ARROW_LEFT, ArrowPopup.chooseArrowPosition(new Rect(0, 250, 100, 550), 200, 300, 20, 20, 480, 800));
		// Same on the right side of the screen: on its left.
		assertEquals(ArrowPopup.ARROW_RIGHT, ArrowPopup.chooseArrowPosition(new Rect(380, 250, 480, 550), 200, 300, 20, 20, 480, 800));
		// Fits nowhere: under or above, on the side with more room.
		assertEquals(ArrowPopup.ARROW_BOTTOM, ArrowPopup.chooseArrowPosition(new Rect(100, 420, 380, 500), 400, 500, 20, 20, 480, 800));
	}

	@Test
	public void helpPopupClosesOnlyOnceItHasFadedOut() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		View anchor = new View(activity);
		root.addView(anchor, new FrameLayout.LayoutParams(40, 40));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();

		HelpPopupView popup = new HelpPopupView(activity);
		popup.show(anchor);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(popup.isShowing());

		popup.dismiss();
		assertTrue(popup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(popup.isShowing());
	}
}
