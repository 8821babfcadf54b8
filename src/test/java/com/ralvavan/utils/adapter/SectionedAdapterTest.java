/*
 * Builds a SectionedAdapter with two sections whose header view prints its index and caption. It
 * checks how flat positions map to headers and section rows, which rows are enabled, and the row
 * position each offer is given.
 */
package com.ralvavan.utils.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The subscription screen's list: one header per family, then its offers built by AFGenAdapter,
 * each row told its place in its family.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SectionedAdapterTest {

	/**
	 * A minimal row that records the model AFGenAdapter hands it, so the test can read which item
	 * a position received.
	 */
	public static class OfferItem extends AFItemOptimized<String> {
		String model;

		public OfferItem(Context context) {
			super(context);
		}

		@Override
		public void updateModel(String data) {
			model = data;
		}
	}

	@Test
	public void flatPositionsGoToHeadersAndSectionRows() {
		Context c = RuntimeEnvironment.getApplication();
		ListView list = new ListView(c);
		SectionedAdapter adapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				TextView header = new TextView(parent.getContext());
				header.setText(index + ":" + caption);
				return header;
			}
		};
		list.setAdapter(adapter);
		adapter.addSection("Monthly", new AFGenAdapter<String>(c, Arrays.asList("1 month", "3 months", "6 months"), OfferItem.class));
		adapter.addSection("Yearly", new AFGenAdapter<String>(c, Arrays.asList("1 year"), OfferItem.class));
		adapter.notifyDataSetChanged();

		// The count is one header per section plus its rows: (1 + 3) + (1 + 1) = 6.
		assertEquals(6, adapter.getCount());
		assertEquals("0:Monthly", ((TextView) adapter.getView(0, null, list)).getText().toString());
		// Position 4 is the second header: 0 is Monthly's header and 1 to 3 are its three offers.
		assertEquals("1:Yearly", ((TextView) adapter.getView(4, null, list)).getText().toString());
		// Headers are not selectable, while rows such as position 3 are.
		assertFalse(adapter.isEnabled(0));
		assertFalse(adapter.isEnabled(4));
		assertTrue(adapter.isEnabled(3));

		OfferItem first = (OfferItem) adapter.getView(1, null, list);
		OfferItem last = (OfferItem) adapter.getView(3, null, list);
		// Position 5 is Yearly's only row, so it is Alone; in Monthly the first row is First and
		// the third is Last.
		OfferItem alone = (OfferItem) adapter.getView(5, null, list);
		assertEquals("1 month", first.model);
		assertEquals(AFItemOptimized.ItemPosition.First, first.getItemTypePosition());
		assertEquals("6 months", last.model);
		assertEquals(AFItemOptimized.ItemPosition.Last, last.getItemTypePosition());
		assertEquals("1 year", adapter.getItem(5));
		assertEquals(AFItemOptimized.ItemPosition.Alone, alone.getItemTypePosition());

		// Clearing removes the headers as well as the rows, leaving a count of zero.
		adapter.clearSections();
		assertEquals(0, adapter.getCount());
	}
}
