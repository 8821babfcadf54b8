package com.ralvavan.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnzipServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes an archive whose local headers carry sizes, as the issue archives do. */
	static File makeZip(File zip, String... namesAndContents) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				byte[] data = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
				ZipEntry e = new ZipEntry(namesAndContents[i]);
				CRC32 crc = new CRC32();
				crc.update(data);
				e.setMethod(ZipEntry.STORED);
				e.setSize(data.length);
				e.setCrc(crc.getValue());
				out.putNextEntry(e);
				out.write(data);
				out.closeEntry();
			}
		}
		return zip;
	}

	@Test
	public void serviceExtractsArchiveAndReportsTheEnd() throws Exception {
		File zip = makeZip(tmp.newFile("issue.zave"), "documentInfo.proj", "<proj/>", "pages/p1.xml", "<page/>");
		File target = new File(tmp.getRoot(), "issue");
		final CountDownLatch done = new CountDownLatch(1);
		final String[] end = new String[2];
		UnzipService.addListener(new UnzipService.UnzipListener() {
			public void onExtractionCancelled(String zipPath, String errorMessage) { done.countDown(); }
			public void onExtractionStartPrepare(String zipPath) {}
			public void onExtractionStart(String zipPath, int maxProgress) {}
			public void onExtractionProgress(String zipPath, int curProgress, int maxProgress) {}
			public void onExtractionEnd(String zipPath, String errorMessage) {
				end[0] = zipPath;
				end[1] = errorMessage;
				done.countDown();
			}
		});
		Intent intent = new Intent().putExtra(UnzipService.EXTRA_TO_UNZIP_FILE_PATH, zip.getPath())
				.putExtra(UnzipService.EXTRA_TARGET_PATH, target.getPath());
		Robolectric.buildService(UnzipService.class, intent).create().startCommand(0, 1);

		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertNull(end[1]);
		assertEquals("<page/>", new String(Files.readAllBytes(new File(target, "pages/p1.xml").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(target, ".nomedia").exists());
	}
}
