package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.SampleReader.find;
import static com.ralvavan.dp.reader.SampleReader.goTo;
import static com.ralvavan.dp.reader.SampleReader.idle;
import static com.ralvavan.dp.reader.SampleReader.showBars;
import static com.ralvavan.dp.reader.SampleReader.touch;
import static com.ralvavan.dp.reader.SampleReader.waitFor;
import static com.ralvavan.dp.reader.SampleReader.waitForArticle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.debug.StackViewTestActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.navigation.ReadingMotionNavigator;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * The reader as the kiosk starts it (ReaderPrivateActivity, on a copy of the sample issue): paging,
 * zoom, bars, settings, guided navigation, the saved position and the fatal errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "sw800dp-w800dp-h1280dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPrivateActivityTest {

	@Rule
	public SampleReader sample = new SampleReader();

	private static void swipe(Activity a, float fromX, float toX, float y) {
		View root = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float x = fromX + (toX - fromX) * Math.min(i, 10) / 10;
			touch(root, action, t, t + i * 10, x, y);
		}
		idle(20);
	}

	/**
	 * Runs the main looper, drawing the window once a frame as the display does (Robolectric does
	 * not draw), so that animated scrolls run their computeScroll, until the condition holds.
	 */
	private static void drawUntil(Activity a, BooleanSupplier condition) throws InterruptedException {
		View window = a.getWindow().getDecorView();
		Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		waitFor(() -> {
			window.draw(screen);
			return condition.getAsBoolean();
		});
	}

	@Test
	public void kioskIntentOpensTheIssueOnItsFirstSpread() throws Exception {
		ReaderPrivateActivity reader = sample.open();

		assertEquals(3, reader.getNumberOfArticles());
		assertEquals(0, reader.getCurrentArticleIndex());
		assertEquals("p1", reader.getCurrentLayoutContainer().getPageModel().getIndex());
		assertTrue(reader.getCurrentLayoutContainer().isShown());
	}

	@Test
	public void swipingGoesToTheNextSpreadAndBack() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		int w = reader.getWindow().getDecorView().getWidth();
		int h = reader.getWindow().getDecorView().getHeight();

		swipe(reader, w * 0.9f, w * 0.1f, h / 2f);
		drawUntil(reader, () -> reader.getCurrentArticleIndex() == 1);
		waitForArticle(reader, 1);
		assertEquals("p2", reader.getCurrentLayoutContainer().getPageModel().getIndex());

		swipe(reader, w * 0.1f, w * 0.9f, h / 2f);
		drawUntil(reader, () -> reader.getCurrentArticleIndex() == 0);
		waitForArticle(reader, 0);
		assertEquals("p1", reader.getCurrentLayoutContainer().getPageModel().getIndex());
	}

	@Test
	public void aReaderSwitchedToNoNavigationStaysOnItsSpread() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		reader.getArticlesPager().setSwitchPageEventType(AVEDocument.NavigationModeType.NONE);
		int w = reader.getWindow().getDecorView().getWidth();
		swipe(reader, w * 0.9f, w * 0.1f, reader.getWindow().getDecorView().getHeight() / 2f);
		idle(1000);
		assertEquals(0, reader.getCurrentArticleIndex());
	}

	@Test
	public void pinchZoomsUpToTheMaximumZoom() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		LayoutContainer page = reader.getCurrentLayoutContainer();
		ITouchEventWell pinch = page.getEventWellListener();
		int[] at = new int[2];
		page.getLocationOnScreen(at);
		Constants.Point centre = new Constants.Point(at[0] + page.getWidth() / 2, at[1] + page.getHeight() / 2);

		assertTrue(pinch.beginGesture(ITouchEventWell.GestureType.Scale, ITouchEventWell.GestureDirection.None, centre));
		pinch.scale(2f, (float) centre.x, (float) centre.y);
		pinch.endGesture(ITouchEventWell.GestureType.Scale, ITouchEventWell.GestureDirection.None);
		idle(500);
		assertEquals(2, page.getScale(), 0.01);

		// past the maximum zoom of the settings, the scale stops there
		pinch.beginGesture(ITouchEventWell.GestureType.Scale, ITouchEventWell.GestureDirection.None, centre);
		pinch.scale(10f, (float) centre.x, (float) centre.y);
		pinch.endGesture(ITouchEventWell.GestureType.Scale, ITouchEventWell.GestureDirection.None);
		idle(500);
		assertEquals(ReaderPDFPersistance.getInstance(reader).getZoomMaxValue(), page.getScale(), 0.01);
	}

	@Test
	public void menuBarShowsThePageLabel() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		showBars(reader);

		String expected = reader.getString(R.string.afdpreader_menubar_label_page) + " 1 "
				+ reader.getString(R.string.afdpreader_menubar_label_page_of) + " 4";
		boolean shown = false;
		for (TextView label : find(reader.getWindow().getDecorView(), TextView.class)) {
			shown |= expected.equals(label.getText().toString()) && label.isShown();
		}
		assertTrue("page label " + expected, shown);
	}

	@Test
	public void spreadBarArrowAndGridViewJump() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		showBars(reader);

		// the spread bar's next arrow
		SpreadBar bar = find(reader.getWindow().getDecorView(), SpreadBar.class).get(0);
		reader.onMenuAction(bar, -2, null);
		drawUntil(reader, () -> reader.getCurrentArticleIndex() == 1);
		waitForArticle(reader, 1);

		// the grid view: one cell a spread; tapping the last one goes to its spread
		showBars(reader);
		reader.onMenuAction(bar, -10, null);
		idle(500);
		ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(MatriceViewActivity.class.getName(), request.intent.getComponent().getClassName());
		MatriceViewActivity grid = Robolectric.buildActivity(MatriceViewActivity.class, request.intent).setup().get();
		GridView cells = find(grid.getWindow().getDecorView(), GridView.class).get(0);
		assertEquals(3, cells.getAdapter().getCount());
		grid.onItemClick(cells, null, 2, 2);
		assertTrue(grid.isFinishing());
		shadowOf(reader).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		waitForArticle(reader, 2);
		assertEquals("s3", reader.getCurrentLayoutContainer().getPageModel().getIndex());
	}

	@Test
	public void spreadItemOfTheMenuBarGoesToTheSpreadAndStaysThere() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		int[] told = new int[1];
		reader.getGlobalListener().addOnGoToPageInArticleListener((page, article, index) -> told[0]++);

		// its 801 names the spread: from p1 it goes there; on the spread nothing moves and the
		// reader tells its listeners it is there
		for (int i = 0; i < 2; i++) {
			showBars(reader);
			told[0] = 0;
			for (View item : find(reader.getWindow().getDecorView(), View.class)) {
				if (item.getTag() instanceof MenuBarItemDescription && ((MenuBarItemDescription) item.getTag()).getType() == 10) {
					item.performClick();
				}
			}
			waitFor(() -> told[0] > 0);
			waitForArticle(reader, 2);
		}
		assertEquals("s3", reader.getCurrentLayoutContainer().getPageModel().getIndex());
	}

	@Test
	public void settingsPopupChangesTheDisplayModeAndKeepsIt() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		showBars(reader);
		assertEquals(Constants.PageDisplay.PageDisplayDefault, ReaderPDFPersistance.getInstance(reader).getPageDisplay());
		reader.showSettingsPopup(reader.getWindow().getDecorView());
		idle(200);

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView().findViewById(R.id.afdpreaderFillButton).performClick());
		int[] told = {0};
		ReaderPDFPersistance.getInstance(reader).addListener((settings, recalculate) -> told[0]++);
		// two quick taps outside the popup, the second one while it fades out
		View window = popup.getContentView().getRootView();
		waitFor(() -> window.getHeight() > 0);
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			touch(window, MotionEvent.ACTION_DOWN, t, t, -20, -20);
			touch(window, MotionEvent.ACTION_UP, t, t, -20, -20);
			idle(50);
		}
		idle(500);
		assertFalse(popup.isShowing());
		assertFalse(reader.isFinishing());
		assertEquals(1, told[0]);
		assertEquals(Constants.PageDisplay.PageDisplayFill, ReaderPDFPersistance.getInstance(reader).getPageDisplay());

		// Fit, then two quick Back presses, sent through the popup window's input stages as the
		// platform sends keys to the focused window (Robolectric gives the popup no focus itself)
		reader.showSettingsPopup(reader.getWindow().getDecorView());
		idle(200);
		assertTrue(popup.getContentView().findViewById(R.id.afdpreaderFitButton).performClick());
		View focused = popup.getContentView().getRootView();
		waitFor(() -> focused.getHeight() > 0);
		ViewRootImpl input = focused.getViewRootImpl();
		((ShadowViewRootImpl) Shadow.extract(input)).callWindowFocusChanged(true);
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			input.dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
			input.dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
			idle(100);
		}
		idle(500);
		assertFalse(popup.isShowing());
		assertFalse(reader.isFinishing());
		assertEquals(2, told[0]);

		ReaderPrivateActivity again = sample.restart();
		assertEquals(Constants.PageDisplay.PageDisplayFit, ReaderPDFPersistance.getInstance(again).getPageDisplay());
	}

	/** The zone's view is zoomed on: inside the window and wider than half of it. */
	private static void assertFramed(Activity a, View zone) {
		int[] at = new int[2];
		zone.getLocationInWindow(at);
		int window = a.getWindow().getDecorView().getWidth();
		assertTrue("zone at x " + at[0] + " width " + zone.getWidth(),
				at[0] >= 0 && at[0] + zone.getWidth() <= window && zone.getWidth() > window / 2);
	}

	@Test
	public void guidedNavigationStepsThroughItsZones() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		LayoutContainer page = reader.getCurrentLayoutContainer();
		ReadingMotionNavigator navigator = ReadingMotionNavigator.getInstance();

		// a double tap on the "title" zone (the photo takes its double tap to full screen) starts
		// guided reading there, the last of the page's zones "photo,title"
		SampleReader.doubleTap(reader, SampleReader.element(page, "title"));
		waitFor(() -> navigator.isRunning());
		idle(1000);
		assertTrue(navigator.isAvailablePrevious());
		assertFalse(navigator.isAvailableNext());
		assertTrue(page.getScale() > 1);

		// the navigation bar's previous button: back to the "photo" zone
		RMNavigationBar navBar = reader.getReaderBarManager().getRMNavigationBar();
		navBar.performGoToPreviousRM();
		idle(1500);
		assertFalse(navigator.isAvailablePrevious());
		assertTrue(navigator.isAvailableNext());
		assertFramed(reader, SampleReader.element(page, "photo"));

		navBar.performCloseBar();
		idle(1000);
		assertFalse(navigator.isRunning());
	}

	@Test
	public void readingPositionIsRestoredOnANewStart() throws Exception {
		// a damaged saved state is dropped: the issue opens on its first spread
		Files.write(new File(sample.issue(), ".readerpersistence").toPath(), "{\"a\":{".getBytes("UTF-8"));
		ReaderPrivateActivity reader = sample.open();
		assertEquals(0, reader.getCurrentArticleIndex());
		goTo(reader, 2);

		ReaderPrivateActivity again = sample.restart();
		assertEquals(2, again.getCurrentArticleIndex());
		assertEquals("s3", again.getCurrentLayoutContainer().getPageModel().getIndex());

		// the reader process lives on: each reader closed in it keeps its own position
		goTo(again, 1);
		sample.close();
		goTo(sample.open(), 0);
		sample.close();
		assertEquals(0, sample.open().getCurrentArticleIndex());
	}

	// -------------------------------------------------------------------------- fatal errors

	/** Starts the reader with the kiosk's extras as given, and checks the error it broadcasts and shows. */
	private void assertFatal(String path, String hash, String issueId, int code) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, path);
		intent.putExtra(ReaderActivity.EXTRA_ANDROID_HASH, hash);
		intent.putExtra(ReaderActivity.EXTRA_ISSUE_ID, issueId);
		ReaderPrivateActivity reader = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().get();
		waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

		Intent notification = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(reader.getPackageName() + ".intent.action.notification", notification.getAction());
		assertEquals("readerNotification", notification.getStringExtra("notificationType"));
		assertEquals(code, notification.getIntExtra("notificationId", 0));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(reader.getArticlesPager());
	}

	@Test
	public void missingIssueIdIsFatal() throws Exception {
		assertFatal(sample.issue().getPath(), "", null, ReaderActivity.RESULT_CODE_ISSUEID_MISSING);
	}

	@Test
	public void missingPathIsFatal() throws Exception {
		assertFatal(null, "", SampleReader.ISSUE_ID, ReaderActivity.RESULT_CODE_PATH_MISSING);
	}

	@Test
	public void wrongHashIsFatal() throws Exception {
		assertFatal(sample.issue().getPath(), "0123456789abcdef0123456789abcdef", SampleReader.ISSUE_ID,
				ReaderActivity.RESULT_CODE_CANT_VALID_HASH);
	}

	// -------------------------------------------------------------------------- stack view test screen

	@Test
	public void stackViewTestScreenStarts() {
		StackViewTestActivity screen = Robolectric.buildActivity(StackViewTestActivity.class).setup().get();
		assertFalse(screen.isFinishing());
	}
}
