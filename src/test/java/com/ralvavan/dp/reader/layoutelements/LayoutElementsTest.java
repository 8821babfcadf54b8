package com.ralvavan.dp.reader.layoutelements;

import static com.ralvavan.dp.reader.SampleReader.element;
import static com.ralvavan.dp.reader.SampleReader.goTo;
import static com.ralvavan.dp.reader.SampleReader.idle;
import static com.ralvavan.dp.reader.SampleReader.tap;
import static com.ralvavan.dp.reader.SampleReader.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.SampleReader;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.actions.LEActionFrame;
import com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sound.LESoundRecorder;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.toggleButton.LEToggleButton;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActitvity;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;

import com.ruizimag.ruizi2013.R;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The layout elements of the sample issue in the reader: built, shown and driven by taps on their
 * action zones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "sw800dp-w800dp-h1280dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutElementsTest {

	@Rule
	public SampleReader sample = new SampleReader();

	@Before
	public void soundIsPlayable() {
		// the media player of the host knows the sample's sound: one second long
		String sound = new File(sample.issue(), "media/sound.wav").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Replaces the text in the sample's doc.xml, before the reader opens it. */
	private void editDoc(String text, String replacement) throws Exception {
		File doc = new File(sample.issue(), "doc.xml");
		String xml = FileUtils.readFileToString(doc, StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(doc, xml.replace(text, replacement), StandardCharsets.UTF_8);
	}

	private static void assertShownOn(LayoutContainer page, String id, Class<?> kind) {
		LayoutElement<?> le = element(page, id);
		assertNotNull(id, le);
		assertEquals(id, kind, le.getClass());
		assertTrue(id + " shown", le.isShown() && le.getParent() == page);
		assertTrue(id + " laid out", le.getWidth() > 0 && le.getHeight() > 0);
	}

	@Test
	public void everyElementKindIsBuiltAndShownOnItsPage() throws Exception {
		ReaderPrivateActivity reader = sample.open();

		LayoutContainer page = reader.getCurrentLayoutContainer();
		assertTrue(page.getLayoutElements().get(0) instanceof LEPDF);
		assertShownOn(page, "photo", LEImage.class);
		assertShownOn(page, "title", LEText.class);
		assertShownOn(page, "notify", LEActionFrame.class);

		page = goTo(reader, 1);
		assertShownOn(page, "inset", LEPDF.class);
		assertShownOn(page, "coll", LEImagesCollection.class);
		assertShownOn(page, "vid", LEVideo.class);
		assertShownOn(page, "web", LEWebView.class);
		assertShownOn(page, "snd", LESound.class);
		assertShownOn(page, "tog", LEToggleButton.class);
		assertShownOn(page, "rec", LESoundRecorder.class);

		page = goTo(reader, 2);
		assertShownOn(page, "anim", LEFrame.class);
		assertShownOn(page, "ai", LEAnimatedImage.class);
		assertShownOn(page, "sub", LESubLayout.class);
		assertShownOn(page, "topMarker", LEMarker.class);
	}

	@Test
	public void tapsOnActionZonesRunTheirActions() throws Exception {
		ReaderPrivateActivity reader = sample.open();

		// broadcast, then go to the anchor "note" (a marker of the sub-layout of the spread)
		goToTheNoteAnchor(reader);
		Intent notification = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(reader.getPackageName() + ".intent.action.notification", notification.getAction());
		assertEquals("readerActionNotification", notification.getStringExtra("notificationType"));
		assertEquals("sampleEvent", notification.getStringExtra("notificationName"));
		assertEquals("page1", notification.getStringExtra("notificationParameter"));

		// popup in the window
		tap(reader, element(reader.getCurrentLayoutContainer(), "pop"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.dismiss();
		idle(500);

		// media toggle: the toggle button starts the sound, a second tap pauses it
		LayoutContainer page = goTo(reader, 1);
		LESound sound = (LESound) element(page, "snd");
		tap(reader, element(page, "tog"));
		waitFor(() -> sound.isMediaPlaying());
		tap(reader, element(page, "tog"));
		assertFalse(sound.isMediaPlaying());

		// hide element (toggle): the web view fades out
		LayoutElement<?> web = element(page, "web");
		tap(reader, element(page, "hideWeb"));
		waitFor(() -> web.getVisibility() == View.INVISIBLE);

		// recorder: the record zone starts a recording, stops it and deletes it
		LayoutElement<?> recorder = element(page, "rec");
		File recording = new File(AVEDocumentController.getDocumentController().getDocumentPath() + "_cache/record_LE" + recorder.getId() + ".3gp");
		FileUtils.touch(recording);
		tap(reader, element(page, "record"));
		assertFalse(recording.exists());

		// page jump: the photo's action goes to the spread
		page = goTo(reader, 0);
		tap(reader, element(page, "photo"));
		SampleReader.waitForArticle(reader, 2);
	}

	@Test
	public void goToAnchorOnASubLayoutMarkerShowsItsSubLayoutPage() throws Exception {
		ReaderPrivateActivity reader = sample.open();

		// the notify zone goes to the anchor "note", a marker on the third page of the sub-layout
		LESubLayout sub = goToTheNoteAnchor(reader);
		assertNotNull(element(sub.getCurrentLayoutContainer(), "noteMarker"));
	}

	/**
	 * Taps the notify zone of the first page, which goes to the anchor "note" on the third page of
	 * the spread's sub-layout, and returns the sub-layout once that page is shown (until then the
	 * reader holds actions back).
	 */
	private static LESubLayout goToTheNoteAnchor(ReaderActivity reader) throws InterruptedException {
		tap(reader, element(reader.getCurrentLayoutContainer(), "notify"));
		SampleReader.waitForArticle(reader, 2);
		LESubLayout sub = (LESubLayout) element(reader.getCurrentLayoutContainer(), "sub");
		waitFor(() -> shownOn(sub, 2, "sub2") != null);
		return sub;
	}

	/** The element of the sub-layout's page once that page is shown and the element laid out in it, or null. */
	private static LayoutElement<?> shownOn(LESubLayout sub, int page, String id) {
		LayoutElement<?> le = sub.getPager().getCurrentPage() == page && sub.getCurrentLayoutContainer() != null
				? element(sub.getCurrentLayoutContainer(), id) : null;
		return le != null && le.isShown() && le.getWidth() > 0 ? le : null;
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land") // the whole spread, its sub-layout included, on screen
	public void onlyTheShownSubLayoutPageAnswersTaps() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		LESubLayout sub = goToTheNoteAnchor(reader);

		// the zone in the middle of page 2 broadcasts and goes to the anchor "subStart" of page 0
		tap(reader, shownOn(sub, 2, "sub2"));
		waitFor(() -> shownOn(sub, 0, "subA") != null);
		idle(500);
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

		// page 0 has no zone in its middle: nothing more is sent
		tap(reader, shownOn(sub, 0, "subA"));
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void goToAnchorScrollsToTheNamedMarkerOfTheShownSubLayoutPage() throws Exception {
		// the note page grows to twice the sub-layout's height, "note" moves down and another marker
		// follows it; the zone of the page goes to "note"
		String marker = "<marker id=\"noteMarker\" name=\"note\" channelId=\"1\" color=\"#FF0000FF\" x=\"0\" y=\"0\" width=\"400\" height=\"20\"/>";
		editDoc("<page width=\"400\" height=\"300\" scrollDirection=\"1\">\n      " + marker,
				"<page width=\"400\" height=\"600\" scrollDirection=\"1\">\n      " + marker.replace("y=\"0\"", "y=\"400\"")
						+ "<marker id=\"noteTop\" name=\"noteTop\" channelId=\"1\" x=\"0\" y=\"0\" width=\"400\" height=\"20\"/>");
		editDoc("<parameter name=\"anchorName\">subStart</parameter>", "<parameter name=\"anchorName\">note</parameter>");

		ReaderPrivateActivity reader = sample.open();
		LESubLayout sub = goToTheNoteAnchor(reader);
		assertEquals(0, sub.getCurrentLayoutContainer().getBounds().origin.y, 0);
		tap(reader, shownOn(sub, 2, "sub2"));
		waitFor(() -> sub.getCurrentLayoutContainer().getBounds().origin.y < 0);
	}

	@Test
	public void aPageStopsWaitingForAnElementAtTheTimeLimit() throws Exception {
		// an element has not reported the end of its loading, and the main looper's clock passes the
		// 3 s limit long before the wall clock does
		LayoutContainer page = goTo(sample.open(), 1);
		page.incrLoadedSync();
		Thread loader = new Thread(() -> page.waitLELoadedSync(3000));
		loader.start();
		waitFor(() -> !loader.isAlive());
	}

	@Test
	public void hiddenElementStaysHiddenAfterARestart() throws Exception {
		// the web view of the sample keeps its state
		editDoc("<webView id=\"web\"", "<webView id=\"web\" isPersistent=\"1\"");

		ReaderPrivateActivity reader = sample.open();
		LayoutContainer page = goTo(reader, 1);
		LayoutElement<?> web = element(page, "web");
		tap(reader, element(page, "hideWeb"));
		waitFor(() -> web.getVisibility() == View.INVISIBLE);

		reader = sample.restart();
		page = goTo(reader, 1);
		assertEquals(View.INVISIBLE, element(page, "web").getVisibility());
		assertEquals(View.VISIBLE, element(page, "coll").getVisibility());
	}

	@Test
	public void aVideoWithoutAFileShowsTheErrorImage() throws Exception {
		editDoc("<fileSource path=\"clip\" dataprovider=\"MEDIALIST\"/>", "<fileSource dataprovider=\"MEDIALIST\"/>");

		LEVideo video = (LEVideo) element(goTo(sample.open(), 1), "vid");
		video.startMedia();
		idle(500);
		assertEquals(R.drawable.afdpreader_video_problem, shadowOf(video.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aDelayedAutoplayVideoWaitsWhileTheReaderIsPaused() throws Exception {
		// the delay outlasts the main looper's time that opening the reader takes
		editDoc("<video id=\"vid\" autoPlay=\"0\"", "<video id=\"vid\" autoPlay=\"1\" autoPlayDelay=\"60\"");

		LEVideo video = (LEVideo) element(goTo(sample.open(), 1), "vid");
		sample.controller().pause();
		idle(61000);
		assertFalse(video.isAllowedAutoStart());
		sample.controller().resume().windowFocusChanged(true);
		idle(61000);
		waitFor(video::isAllowedAutoStart);
	}

	@Test
	public void videoLeftPausedInFullScreenStaysPausedOnItsPage() throws Exception {
		ReaderPrivateActivity reader = sample.open();
		LayoutContainer page = goTo(reader, 1);
		LEVideo video = (LEVideo) element(page, "vid");

		SampleReader.doubleTap(reader, video);
		ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(LEVideoFullScreenActitvity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(LEVideoFullScreenActitvity.REQUEST_CODE_LEVIDEO, request.requestCode);

		// the full screen video hands back its position (1.5 s) and its pause
		Intent back = new Intent();
		back.putExtra("resultPosition", 1500);
		back.putExtra("resultIsPlaying", false);
		back.putExtra(LEVideoFullScreenActitvity.EXTRA_DESCRIPTION, request.intent.getSerializableExtra(LEVideoFullScreenActitvity.EXTRA_DESCRIPTION));
		shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, back);
		idle(200);
		assertFalse(video.isAllowedAutoStart());
	}
}
