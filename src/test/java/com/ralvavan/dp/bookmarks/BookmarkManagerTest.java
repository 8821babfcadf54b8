package com.ralvavan.dp.bookmarks;

import static com.ralvavan.dp.reader.SampleReader.goTo;
import static com.ralvavan.dp.reader.SampleReader.idle;
import static com.ralvavan.dp.reader.SampleReader.showBars;
import static com.ralvavan.dp.reader.SampleReader.touch;
import static com.ralvavan.dp.reader.SampleReader.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.ralvavan.bookmarks.R;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.SampleReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Bookmarks and notes of the sample issue, through the bookmark items of the reader's menu bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "sw800dp-w800dp-h1280dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkManagerTest {

	@Rule
	public SampleReader sample = new SampleReader();

	private static PopupWindow latestPopup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** A finger on the first row of the list, through the popup's window: a tap, or a quick move to the right. */
	private static void onFirstRow(GestureListView list, boolean swipe) throws InterruptedException {
		// a popup shown again keeps its rows until its window is laid out
		waitFor(() -> list.getChildCount() == 1 && list.getRootView().getHeight() > 0);
		View row = list.getChildAt(0);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		View window = row.getRootView();
		float x = at[0] + 10;
		float y = at[1] + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(window, MotionEvent.ACTION_DOWN, t, t, x, y);
		if (swipe) {
			touch(window, MotionEvent.ACTION_MOVE, t, t + 20, x + 190, y);
			touch(window, MotionEvent.ACTION_UP, t, t + 40, x + 380, y);
		} else {
			touch(window, MotionEvent.ACTION_UP, t, t + 50, x, y);
		}
		idle(100);
	}

	@Test
	public void aReaderOpenedAgainInTheSameProcessHasItsBookmarkItem() throws Exception {
		sample.open();
		sample.close();
		ReaderPrivateActivity reader = sample.open();
		showBars(reader);
		assertTrue(BookmarkManager.getInstance(reader).getBookmarkButton().isShown());
	}

	@Test
	public void bookmarkAndNoteAreAddedListedUsedToJumpAndDeleted() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		goTo(reader, 2);
		showBars(reader);

		// the bookmark item of the menu bar, on the spread (article 2: page 2 of a document in one dimension)
		BookmarkManager manager = BookmarkManager.getInstance(reader);
		ToggleButton bookmark = manager.getBookmarkButton();
		assertTrue(bookmark.isShown());
		bookmark.performClick();
		idle(100);
		assertTrue(bookmark.isChecked());
		assertTrue(manager.hasBookmark(0, 2));

		// the note on another page (article 0): a finger on the bookmark's row must not reach the notes list
		goTo(reader, 0);
		showBars(reader);
		manager.getBookmarkNoteButton().performClick();
		idle(500);
		View composer = latestPopup().getContentView();
		((EditText) composer.findViewById(R.id.editText1)).setText("Read the spread again");
		composer.findViewById(R.id.addButton).performClick();
		idle(500);
		assertEquals("Read the spread again", manager.getBookmarkNote(0, 0).getText());

		// kept in AFbookmarks.db: a new reader process lists them, and a bookmark goes to its page
		reader = sample.restart();
		goTo(reader, 0);
		showBars(reader);
		manager = BookmarkManager.getInstance(reader);
		manager.getShowBookmarksButton().performClick();
		View list = latestPopup().getContentView();
		GestureListView bookmarks = (GestureListView) list.findViewById(R.id.bookmarkListView);
		GestureListView notes = (GestureListView) list.findViewById(R.id.bookmarkNoteListView);
		waitFor(() -> bookmarks.getChildCount() == 1);
		assertEquals(1, notes.getAdapter().getCount());
		onFirstRow(bookmarks, false);
		SampleReader.waitForArticle(reader, 2);

		// deleted: the bookmark by a move of its row, the note from its composer
		showBars(reader);
		manager.getShowBookmarksButton().performClick();
		onFirstRow((GestureListView) latestPopup().getContentView().findViewById(R.id.bookmarkListView), true);
		final BookmarkManager m = manager;
		waitFor(() -> !m.hasBookmark(0, 2));
		assertFalse(manager.getBookmarkButton().isChecked());

		goTo(reader, 0);
		showBars(reader);
		ToggleButton note = manager.getBookmarkNoteButton();
		assertTrue(note.isChecked());
		note.performClick();
		idle(500);
		latestPopup().getContentView().findViewById(R.id.deleteButton).performClick();
		idle(500);
		assertFalse(manager.hasBookmarkNote(0, 0));
		assertFalse(note.isChecked());
	}
}
