/*
 * Checks that an issue's downloaded source passes CheckHashAsyncTask, and that a one-byte change
 * makes it fail. The issue is first added to the current account through ConnectionHelper once the
 * helper is initialised. getSourceForIssue then yields the archive URL and its hash. The archive
 * is unzipped into a temporary folder, and the task's doInBackground is called directly on the
 * test thread.
 */
package com.ralvavan.dp.reader;

import static com.ralvavan.dp.connection.KioskServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.KioskServerSupport;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The source of an issue, as ConnectionHelper gets it from the kiosk server stand-in: its .zave,
 * unzipped, passes the reader's hash check with the hash that comes with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IssueSourceHashTest {

	/**
	 * Issue id; it is added below with two empty strings for the remaining arguments.
	 */
	private static final String ISSUE = "730323899D7F4F5FA4801634405338DB";

	@Rule
	public KioskServerSupport support = new KioskServerSupport();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theSourceOfAnAddedIssuePassesTheReaderHashCheck() throws Exception {
		ConnectionHelper helper = ConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
		// Waits for the helper to finish initialising before sending any request.
		await(helper::isInitialized);
		final AtomicReference<ConnectionError> added = new AtomicReference<ConnectionError>();
		helper.addIssueToCurrentAccount(ISSUE, "", "", (id, error, requestId) -> added.set(error));
		await(() -> added.get() != null);
		assertEquals(ConnectionErrorType.NoError, added.get().getType());

		final AtomicReference<String[]> source = new AtomicReference<String[]>();
		// The callback hands over the URL and the hash; they are stored as a pair, index 0 the URL
		// and index 1 the hash.
		helper.getSourceForIssue(ISSUE, null, (id, url, hash, error) -> source.set(new String[] { url, hash }));
		await(() -> source.get() != null);

		File issue = folder.newFolder(ISSUE);
		try (ZipInputStream zip = new ZipInputStream(new URL(source.get()[0]).openStream())) {
			// Each entry is copied under its own path, with parent folders created first, so
			// nested entries land in place.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				File file = new File(issue, entry.getName());
				file.getParentFile().mkdirs();
				Files.copy(zip, file.toPath());
			}
		}
		assertTrue(new CheckHashAsyncTask(RuntimeEnvironment.getApplication(), null, issue.getPath(), ISSUE, source.get()[1]).doInBackground());

		// Appending one space to documentInfo.proj changes the content, so the same hash must now
		// fail.
		try (FileOutputStream out = new FileOutputStream(new File(issue, "documentInfo.proj"), true)) {
			out.write(' ');
		}
		assertFalse(new CheckHashAsyncTask(RuntimeEnvironment.getApplication(), null, issue.getPath(), ISSUE, source.get()[1]).doInBackground());
	}
}
