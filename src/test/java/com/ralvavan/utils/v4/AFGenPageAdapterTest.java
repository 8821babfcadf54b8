/*
 * Puts three beans in an AFGenPageAdapter shown by a ViewPager attached to an activity. It then
 * finds pages by bean, selects one, and removes a bean, checking that the pager's pages follow.
 */
package com.ralvavan.utils.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page view of the issues: each page keyed by its bean, found back by it, the selected page
 * highlighted, and a bean gone from the list takes its page with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AFGenPageAdapterTest {

	/**
	 * Page view that stores its model and whether it is highlighted, both read back by the test.
	 */
	public static class Cell extends View implements IPageItem<String> {
		String model;
		boolean current;

		public Cell(Context context) {
			super(context);
		}

		@Override
		public void updateModel(String data) {
			model = data;
		}

		@Override
		public String getModel() {
			return model;
		}

		@Override
		public void highLightAsCurrentItem(boolean isCurrent) {
			current = isCurrent;
		}
	}

	@Test
	public void pagesAreKeyedByTheirBean() {
		Context c = RuntimeEnvironment.getApplication();
		List<String> issues = new ArrayList<String>(Arrays.asList("issue 1", "issue 2", "issue 3"));
		AFGenPageAdapter<String> adapter = new AFGenPageAdapter<String>(c, issues, Cell.class);
		ViewPager pager = new ViewPager(c);
		// An offscreen limit of 2 keeps all three pages attached, so every bean has a view to
		// find.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);
		// The pager only builds its pages once it is in a laid-out window, which the idle that
		// follows lets happen.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, pager.getChildCount());
		Cell second = (Cell) adapter.getViewForObject(pager, "issue 2");
		assertEquals("issue 2", second.getModel());
		assertFalse(second.current);

		// Selecting page 1 highlights its page and leaves the others unhighlighted.
		adapter.onPageSelected(1);
		assertTrue(second.current);
		assertFalse(((Cell) adapter.getViewForObject(pager, "issue 1")).current);

		issues.remove("issue 2");
		adapter.notifyDataSetChanged();
		// Right after notifyDataSetChanged, before the looper runs, the removed bean already finds
		// no page.
		assertNull(adapter.getViewForObject(pager, "issue 2"));
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the pager has dropped the removed page and kept the other two.
		assertEquals(2, pager.getChildCount());
		assertEquals("issue 3", ((Cell) adapter.getViewForObject(pager, "issue 3")).getModel());
	}
}
