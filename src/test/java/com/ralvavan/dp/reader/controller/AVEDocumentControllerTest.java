package com.ralvavan.dp.reader.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AVEDocumentControllerTest {

	static final String SAMPLE = "stubs/kiosk-server/data/issues/sample";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void release() {
		AVEDocumentController.releaseInstance();
	}

	/** Parses the folder as the reader does and returns what the listener was told. */
	static boolean parse(String path) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AVEDocumentController controller = AVEDocumentController.getDocumentController(activity, path);
		final Boolean[] parsed = new Boolean[1];
		controller.setListener(new AVEDocumentController.AVEDocumentControllerListener() {
			public void documentControllerDidParseDocument() { parsed[0] = true; }
			public void documentControllerDidFailParsingDocument() { parsed[0] = false; }
		});
		controller.parseDocument();
		for (int i = 0; i < 1000 && parsed[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return parsed[0];
	}

	@Test
	public void sampleParsesIntoTheDocumentTheReaderBuildsFrom() throws Exception {
		assertTrue(parse(SAMPLE));
		AVEDocument doc = AVEDocumentController.getDocumentController().getCurrentDocument();

		// two single pages, then a spread of two pages side by side
		assertEquals(3, doc.getArticles().size());
		Spread spread = (Spread) doc.getArticles().get(2).getLayouts().get(0).getPages().get(0);
		assertEquals(2, spread.getPages().size());
		assertEquals(1190, spread.getSize().width, 0);
		assertEquals(4, doc.getNbrTotalPages());

		// elements, with every action kind the sample carries
		TreeSet<Integer> types = new TreeSet<Integer>();
		List<AveActionDescription> actions = new ArrayList<AveActionDescription>();
		for (int a = 0; a < 3; a++) {
			Page page = doc.getArticles().get(a).getLayouts().get(0).getPages().get(0);
			for (LayoutElementDescription le : page.getLayoutElements()) {
				actions.addAll(le.getAllAveActions());
			}
		}
		for (AveActionDescription action : actions) {
			types.add(action.getType());
		}
		assertEquals("[800, 801, 802, 803, 804, 805, 806, 812, 813, 814, 815, 816, 817, 818, 819, 820, 821, 822, 823, 824]",
				types.toString());
		LEImageDescription photo = (LEImageDescription) doc.findLayoutElementDescriptionByID("photo");
		assertEquals(801, photo.getAllAveActions().get(0).getType());
		assertEquals(1500, doc.findLayoutElementDescriptionByID("anim").getAnimationDescription().getDuration());
		for (AveActionDescription action : actions) {
			if (action instanceof AveActionSendMail) {
				assertEquals("[reader@example.org, friend@example.org]", ((AveActionSendMail) action).getTo().toString());
			} else if (action instanceof AveActionGoToWeb) {
				assertTrue(((AveActionGoToWeb) action).isExternMode());
			} else if (action instanceof AveActionShowPopup) {
				assertTrue(((AveActionShowPopup) action).getContent() instanceof LEImageDescription);
			}
		}

		// anchors: the spread, and the marker inside the sub-layout
		assertEquals(2, doc.getAnchor("S3").getArticleIndex());
		Anchor note = doc.getAnchor("note");
		assertEquals(Anchor.AnchorType.SublayoutMarker, note.getAnchorType());
		assertEquals(2, note.getArticleIndex());
		assertEquals("sub", note.getLayoutElementID());
		assertEquals(2, note.getIndexInLayoutElement());

		// gui.xml: the menu bar and the spread bar
		MenuBarDescription menuBar = doc.getMenuBar();
		assertEquals(MenuBarDescription.POSITION_TOP, menuBar.getPosition());
		assertEquals(11, menuBar.getItems().size());
		assertEquals(801, menuBar.getItems().get(4).getAction().getType());
		SpreadBarDescription spreadBar = (SpreadBarDescription) doc.getLayoutDesc("defaultLayout").getBrowseBar();
		assertTrue(spreadBar.usePopup());
		assertTrue(spreadBar.useArrows());
	}

	@Test
	public void brokenReaderXmlIsReportedAsAFailedParse() throws Exception {
		File issue = tmp.newFolder("broken");
		Files.copy(new File(SAMPLE, "documentInfo.proj").toPath(), new File(issue, "documentInfo.proj").toPath());
		Files.write(new File(issue, "doc.xml").toPath(), "<document><pages><page pageId=\"p1\"".getBytes("UTF-8"));

		assertFalse(parse(issue.getPath()));
		assertEquals(null, AVEDocumentController.getDocumentController().getCurrentDocument());
	}
}
