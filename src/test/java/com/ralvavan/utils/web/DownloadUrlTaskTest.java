/*
 * Serves a generated zip from a local HttpServer and downloads it with a DownloadUrlTask linked to
 * an UnzipTask on a TasksManager. Progress and lifecycle events are recorded through listeners
 * held in fields. One test lets the chain run to the end and checks events, progress and extracted
 * files. The other holds the response half way, cancels the task found by id, then releases the
 * body and checks that nothing was extracted and the partial file is gone. waitFor pumps the main
 * looper so that callbacks posted there arrive while task threads run.
 */
package com.ralvavan.utils.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.TasksManager;
import com.ralvavan.zip.UnzipTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The job "download an issue then extract it": DownloadUrlTask linked to UnzipTask, posted to a
 * TasksManager, against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadUrlTaskTest {

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private HttpServer _server;
	private String _base;
	private byte[] _zip;
	/**
	 * A single count-down releases every held response, whether done by the cancel test or by
	 * stopServer.
	 */
	private final CountDownLatch _releaseBody = new CountDownLatch(1);

	// Task listeners are weak: the test keeps them here
	private final List<Integer> _downloadProgress = new CopyOnWriteArrayList<Integer>();
	private final List<Integer> _unzipProgress = new CopyOnWriteArrayList<Integer>();
	private final List<String> _events = new CopyOnWriteArrayList<String>();
	private GenericEvent<SimpleProgress> _dlProgressListener = (s, e) -> _downloadProgress.add(e.getValue1().getProgress());
	private GenericEvent<SimpleProgress> _uzProgressListener = (s, e) -> _unzipProgress.add(e.getValue1().getProgress());
	/**
	 * The complete event's first string is the downloaded path, matched against zave.getPath() in
	 * the first test.
	 */
	private GenericEvent<String[]> _dlCompleteListener = (s, e) -> _events.add("downloaded " + e.getValue1()[0]);
	private SimpleEvent _allCompleteListener = s -> _events.add("all complete");
	private SimpleEvent _cancelListener = s -> _events.add("cancelled");
	private GenericEvent<Exception> _exceptionListener = (s, e) -> _events.add("exception " + e.getValue1().getMessage());

	@Before
	public void startServer() throws IOException {
		_zip = buildZip();
		// Port 0 lets the system pick a free port, which is read back below to build _base.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/issue.zave", ex -> {
			// The full archive length is declared up front, so the client knows the total even
			// while the second half is held.
			ex.sendResponseHeaders(200, _zip.length);
			OutputStream out = ex.getResponseBody();
			// Half is written and flushed first, so the client receives about 50 % of the bytes
			// before any hold; this is why the cancel test can wait for 40 %.
			out.write(_zip, 0, _zip.length / 2);
			out.flush();
			// Any query string, such as ?hold, makes the handler wait before sending the rest.
			if (ex.getRequestURI().getQuery() != null) {
				// "?hold": the second half waits for the test
				try {
					// Bounded at 5 seconds, so a test that never releases still gets its response
					// finished.
					_releaseBody.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// The client may have closed the connection after a cancel, so a failing write is
			// ignored.
			try {
				// Writes the remaining bytes; for an odd length the second part is one byte
				// longer, for example 11 bytes are sent as 5 then 6.
				out.write(_zip, _zip.length / 2, _zip.length - _zip.length / 2);
				out.close();
			} catch (IOException e) {
				// client gone
			}
		});
		_server.start();
		_base = "http://127.0.0.1:" + _server.getAddress().getPort();
		// UnzipTask checks the free space of the external storage
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void stopServer() {
		// Releases any held handler before stopping the server.
		_releaseBody.countDown();
		_server.stop(0);
	}

	@Test
	public void downloadsThenUnzipsWithProgress() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File zave = new File(_tmp.getRoot(), "issue42.zave");
		File target = new File(_tmp.getRoot(), "issue42");
		TasksManager manager = new TasksManager();

		DownloadUrlTask dlTask = newChain(c, _base + "/issue.zave", zave, target);
		manager.postSerial(dlTask);

		// The chain is done once the manager has no task left, which covers both the download and
		// the unzip.
		waitFor(() -> manager.getTasks().isEmpty());
		// All complete is expected once for the whole chain, after the download's complete event
		// and with no exception.
		assertEquals("[downloaded " + zave.getPath() + ", all complete]", _events.toString());
		assertEquals(Integer.valueOf(100), _downloadProgress.get(_downloadProgress.size() - 1));
		// More than three progress values shows progress is reported in steps; the large stored
		// entry makes the archive big enough for that.
		assertTrue("several steps: " + _downloadProgress, _downloadProgress.size() > 3);
		assertFalse(_unzipProgress.isEmpty());
		assertEquals("page one", new String(Files.readAllBytes(new File(target, "pages/1.txt").toPath()), "UTF-8"));
		assertEquals(200000, new File(target, "pages/big.bin").length());
		// With the UnzipTask built as in newChain, the downloaded archive is expected to be
		// removed after extraction.
		assertFalse("the zave is deleted once extracted", zave.exists());
	}

	@Test
	public void cancelFoundByIdStopsTheDownloadAndTheChain() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File zave = new File(_tmp.getRoot(), "issue7.zave");
		File target = new File(_tmp.getRoot(), "issue7");
		TasksManager manager = new TasksManager();

		// ?hold makes the server stop after half the archive until _releaseBody is counted down.
		DownloadUrlTask dlTask = newChain(c, _base + "/issue.zave?hold", zave, target);
		manager.postSerial(dlTask);
		// Progress of 40 % or more means the first half has arrived while the rest is held, so the
		// cancel lands mid-download.
		waitFor(() -> !_downloadProgress.isEmpty() && _downloadProgress.get(_downloadProgress.size() - 1) >= 40);

		// The task is looked up through the manager by its id rather than used directly.
		manager.find(dlTask.getId()).cancel(false);
		// Releasing the body after cancelling lets the download's pending read go on, so it can
		// see the cancel and end.
		_releaseBody.countDown();

		waitFor(() -> manager.getTasks().isEmpty());
		// Only the cancel event fires: no downloaded, all complete or exception event.
		assertEquals("[cancelled]", _events.toString());
		// The linked UnzipTask never reported progress, so the chain stopped at the download.
		assertTrue(_unzipProgress.isEmpty());
		assertFalse("a cancelled download deletes its file", zave.exists());
		assertFalse(target.exists());
	}

	private DownloadUrlTask newChain(Context c, String url, File zave, File target) throws Exception {
		DownloadUrlTask dlTask = new DownloadUrlTask(c, url, zave.getPath());
		dlTask.addWeakProgressListener(_dlProgressListener);
		dlTask.addWeakCompleteListener(_dlCompleteListener);
		dlTask.addWeakAllTasksCompleteListener(_allCompleteListener);
		dlTask.addWeakCancelListener(_cancelListener);
		dlTask.addWeakExceptionListener(_exceptionListener);
		// The unzip reads from the same path the download writes to.
		UnzipTask uzTask = new UnzipTask(c, zave.getPath(), target.getPath(), true);
		uzTask.addWeakProgressListener(_uzProgressListener);
		// Linking makes the unzip follow the download, so posting only dlTask runs the whole
		// chain.
		dlTask.linkedTo(uzTask);
		return dlTask;
	}

	/** Runs the main looper until the condition holds (the task threads run meanwhile). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	private static byte[] buildZip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("pages/1.txt"));
		zip.write("page one".getBytes("UTF-8"));
		zip.closeEntry();
		// Stored, so that the archive is large enough for several progress steps
		ZipEntry big = new ZipEntry("pages/big.bin");
		byte[] data = new byte[200000];
		for (int i = 0; i < data.length; i++) {
			// Non-uniform bytes kept as-is by the stored method, so the archive stays a little
			// over 200000 bytes.
			data[i] = (byte) (i * 31 + i / 7);
		}
		// ZipOutputStream needs a stored entry's size and CRC-32 before putNextEntry, and fails
		// without them.
		big.setMethod(ZipEntry.STORED);
		big.setSize(data.length);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(data);
		big.setCrc(crc.getValue());
		zip.putNextEntry(big);
		zip.write(data);
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
