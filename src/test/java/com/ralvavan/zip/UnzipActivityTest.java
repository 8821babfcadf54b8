package com.ralvavan.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/** The unzip screen: extracts the archive it is given and returns the target path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class UnzipActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theArchiveIsExtractedAndTheTargetReturned() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		File zip = UnzipServiceTest.makeZip(tmp.newFile("issue.zave"), "documentInfo.proj", "<proj/>", "pages/p1.xml", "<page/>");
		File target = new File(tmp.getRoot(), "issue");
		Intent intent = new Intent().putExtra(UnzipActivity.EXTRA_TO_UNZIP_PATH, zip.getPath()).putExtra(UnzipActivity.EXTRA_TARGET_PATH, target.getPath());
		ActivityController<UnzipActivity> unzip = Robolectric.buildActivity(UnzipActivity.class, intent).setup();

		long end = System.currentTimeMillis() + 10000;
		while (!unzip.get().isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertTrue(unzip.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(unzip.get()).getResultCode());
		assertEquals(target.getPath(), shadowOf(unzip.get()).getResultIntent().getStringExtra(UnzipActivity.EXTRA_RESULT));
		assertEquals(zip.getPath(), shadowOf(unzip.get()).getResultIntent().getStringExtra(UnzipActivity.EXTRA_RESULT_ZIP_PATH));
		assertEquals("<page/>", new String(Files.readAllBytes(new File(target, "pages/p1.xml").toPath()), StandardCharsets.UTF_8));
	}
}
