package com.ralvavan.dp.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.utils.DPManifest;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test rule: a copy of the sample issue (stubs/kiosk-server/data/issues/sample) opened in
 * ReaderPrivateActivity with the intent the kiosk sends, in a fresh reader process for each start.
 */
public class SampleReader extends ExternalResource {

	public static final String SAMPLE = "stubs/kiosk-server/data/issues/sample";
	public static final String ISSUE_ID = "sample";

	private final TemporaryFolder _tmp = new TemporaryFolder();
	private File _issue;
	private ActivityController<ReaderPrivateActivity> _controller;

	@Override
	protected void before() throws Throwable {
		_tmp.create();
		_issue = new File(_tmp.getRoot(), ISSUE_ID);
		FileUtils.copyDirectory(new File(SAMPLE), _issue);
		freshProcess();
	}

	@Override
	protected void after() {
		_tmp.delete();
	}

	public File issue() {
		return _issue;
	}

	/** The reader runs in a process of its own, ended on close: every start sees fresh singletons. */
	public void freshProcess() throws Exception {
		AVEDocumentController.releaseInstance();
		for (Class<?> c : new Class<?>[] { com.ralvavan.dp.reader.persistance.ReaderPersistance.class, StatController.class,
				BookmarkController.class, com.ralvavan.dp.reader.navigation.ReadingMotionNavigator.class, ReaderExtraOptions.class,
				com.ralvavan.dp.reader.persistance.ReaderPDFPersistance.class, com.ralvavan.dp.reader.persistance.Persistor.class,
				com.ralvavan.dp.reader.engine.EventWellLayout.class, com.ralvavan.dp.reader.layoutelements.LEPersistance.class,
				com.ralvavan.dp.bookmarks.BookmarkManager.class }) {
			Field f = c.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// the bookmark database is opened again, from its file
		for (String name : new String[] { "_instance", "_bookmarkDao", "_bookmarkNoteDao", "_bookmarkIssueDao" }) {
			Field f = com.ralvavan.dp.bookmarks.database.DatabaseHelper.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The hash the kiosk keeps for the issue, computed by the reader's own check. */
	private static String hashOf(File issue, String issueId) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		CheckHashAsyncTask task = new CheckHashAsyncTask(c, null, issue.getPath(), issueId, "");
		Method m = CheckHashAsyncTask.class.getDeclaredMethod("generatePackageHash", String.class, List.class);
		m.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<String> hashes = (List<String>) m.invoke(task, issue.getPath(), Arrays.asList(".nomedia", ".readerpersistence"));
		return DPManifest.androidHash(c, issueId, hashes.get(0));
	}

	/** Starts the reader on the issue, as KioskApplicationUtils.getReaderIntent does, and waits for the first page. */
	public ReaderPrivateActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, _issue.getPath());
		intent.putExtra(ReaderActivity.EXTRA_ANDROID_HASH, hashOf(_issue, ISSUE_ID));
		intent.putExtra(ReaderActivity.EXTRA_ISSUE_ID, ISSUE_ID);
		_controller = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup();
		final ReaderPrivateActivity reader = _controller.get();
		waitFor(() -> reader.getArticlesPager() != null && reader.getArticlesPager().getVisibility() == View.VISIBLE
				&& reader.getCurrentArticleIndex() >= 0 && elementsAdded(reader.getCurrentLayoutContainer()));
		idle(500);
		return reader;
	}

	public ActivityController<ReaderPrivateActivity> controller() {
		return _controller;
	}

	/** Closes the reader as the system does (its state is saved); the reader process lives on. */
	public void close() {
		_controller.pause().stop().destroy();
	}

	/** Closes the reader as the system does (its state is saved), and starts a fresh reader process. */
	public ReaderPrivateActivity restart() throws Exception {
		close();
		freshProcess();
		return open();
	}

	/** Goes to the article and waits for its page and its elements. */
	public static LayoutContainer goTo(final ReaderActivity reader, final int article) throws InterruptedException {
		reader.goToPageInArticle(article, 0, false);
		waitForArticle(reader, article);
		return reader.getCurrentLayoutContainer();
	}

	public static void waitForArticle(final ReaderActivity reader, final int article) throws InterruptedException {
		waitFor(() -> reader.getCurrentArticleIndex() == article && reader.getArticlesPager().getVisibility() == View.VISIBLE
				&& elementsAdded(reader.getCurrentLayoutContainer()));
		idle(500);
	}

	/** True once the elements of the page are built, laid in it and loaded (the page may start them). */
	private static boolean elementsAdded(LayoutContainer page) {
		if (page == null || page.getLayoutElements().isEmpty() || !ReflectionHelpers.<Boolean>getField(page, "_isLEAdded")) {
			return false;
		}
		for (LayoutElement<?> le : page.getLayoutElements()) {
			if (le.getParent() != page) {
				return false;
			}
		}
		return true;
	}

	/** Runs the main looper (with its clock) until the condition holds; background threads run meanwhile. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(2);
		}
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The element of the page with this id, or null. */
	public static LayoutElement<?> element(LayoutContainer page, String id) {
		for (LayoutElement<?> le : page.getLayoutElements()) {
			if (le.getLayoutElementDescription() != null && id.equals(le.getLayoutElementDescription().getID())) {
				return le;
			}
		}
		return null;
	}

	/** A tap (down, up, then the double tap delay) at the centre of the view, through the window. */
	public static void tap(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		View root = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		touch(root, MotionEvent.ACTION_DOWN, t, t, x, y);
		touch(root, MotionEvent.ACTION_UP, t, t + 50, x, y);
		idle(400);
	}

	/** Two taps at the centre of the view, within the double tap delay. */
	public static void doubleTap(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		View root = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		long[][] times = { { t, t }, { t, t + 50 }, { t + 120, t + 120 }, { t + 120, t + 170 } };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			touch(root, actions[i], times[i][0], times[i][1], x, y);
		}
		idle(400);
	}

	/** One touch event, sent to the view (a window's root view: its coordinates are the window's). */
	public static void touch(View v, int action, long down, long time, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Shows the reader's bars as the menu key does, and waits for them. */
	public static void showBars(ReaderActivity reader) throws InterruptedException {
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		waitFor(() -> reader.getReaderBarManager().isShowing());
		idle(400);
	}

	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(root)) {
			result.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				result.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return result;
	}
}
