/*
 * Runs the whole start once with native graphics and keeps a picture of it. The host is built and
 * startStore brings up the splash and then the store. The issue names in the grid are compared
 * with the server's, and the laid-out window is drawn into a PNG under target.
 */
package com.ralvavan.dp.template.kiosk.activities;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridCellView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the kiosk server stand-in is started, the launcher SplashscreenActivity runs
 * until the main screen shows the store with the server's issues, and the screen is saved as
 * target/start.png. Run it with: mvn test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = KioskHost.SCREEN)
public class StartTest {

	private KioskHost _host;

	@Before
	public void setUp() throws Exception {
		// Robolectric's native graphics runtime loads on first use: here, on the test thread, and not
		// on one of the app's image threads, where its JNI set-up fails (aborts the JVM) or hangs.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		_host = new KioskHost();
	}

	@After
	public void tearDown() {
		_host.close();
	}

	@Test
	public void splashOpensTheStoreWithTheServersIssues() throws Exception {
		final ActivityController<KioskMainTabActivity> main = _host.startStore();
		final View root = KioskHost.content(main.get());

		// Names are sorted in natural order so the grid's display order does not matter; the
		// list's toString gives the bracketed form compared below.
		List<String> names = new ArrayList<String>();
		for (IssueGridCellView cell : KioskHost.find(root, IssueGridCellView.class))
			names.add(cell.getIssue().getName());
		names.sort(null);
		assertEquals("[Ruizi Hors-Serie 1, Ruizi Magazine 1, Ruizi Magazine 2]", names.toString());

		save(root, new File("target/start.png"));
	}

	/** Draws the window as it is laid out and writes it as PNG. */
	static void save(View root, File file) throws Exception {
		// A window not yet laid out has a width or height of 0, so 480 by 800 is used instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// mkdirs creates target if it is missing; the try block closes the stream even when
		// compress fails.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
