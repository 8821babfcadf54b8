package com.ralvavan.utils.widgets.pagedview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageIndicatorTest {

	private static int selectedDot(PageIndicator indicator) {
		int selected = -1;
		for (int i = 0; i < indicator.getChildCount(); i++) {
			if (indicator.getChildAt(i).isSelected()) {
				assertEquals("one dot selected", -1, selected);
				selected = i;
			}
		}
		return selected;
	}

	@Test
	public void activeDotIsKeptAndClampedToTheDots() {
		PageIndicator indicator = new PageIndicator(RuntimeEnvironment.getApplication());
		// PagedArticleItem sets the active dot before the count.
		indicator.setActiveDot(2);
		indicator.setDotCount(5);
		assertEquals(5, indicator.getChildCount());
		assertEquals(2, selectedDot(indicator));

		indicator.setActiveDot(9);
		assertEquals(4, selectedDot(indicator));
		indicator.setDotCount(2);
		assertEquals(1, selectedDot(indicator));

		indicator.setDotDrawable(RuntimeEnvironment.getApplication().getResources().getDrawable(com.ralvavan.utils.R.drawable.paged_indicator_dot));
		assertEquals(2, indicator.getChildCount());
		assertEquals(1, selectedDot(indicator));
		assertTrue(indicator.getChildAt(1).isSelected());
	}
}
