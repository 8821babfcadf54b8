package com.ralvavan.dp.template.kiosk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.template.kiosk.KioskConstants;
import com.ralvavan.dp.template.kiosk.dal.KioskController;
import com.ralvavan.dp.template.kiosk.dal.SettingsManager;
import com.ralvavan.dp.template.kiosk.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridCellView;
import com.ralvavan.dp.template.kiosk.utils.ZaveDownloadManager;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ruizimag.ruizi2013.R;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A free issue obtained, downloaded, unzipped and read; a download cancelled; content deleted; the library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = KioskHost.SCREEN)
public class IssueDownloadTest {

	private static final String ISSUE = "730323899D7F4F5FA4801634405338DB";

	private KioskHost _host;
	private ActivityController<KioskMainTabActivity> _main;

	@Before
	public void setUp() throws Exception {
		_host = new KioskHost();
		_main = _host.startStore();
	}

	@After
	public void tearDown() {
		_host.close();
	}

	private View root() {
		return KioskHost.content(_main.get());
	}

	private IssueGridCellView cell(String issueId) {
		for (IssueGridCellView cell : KioskHost.find(root(), IssueGridCellView.class))
			if (cell.getIssue().getId().equals(issueId))
				return cell;
		throw new AssertionError("no cell for " + issueId);
	}

	private IssueKiosk issue() {
		return KioskController.getInstance(_main.get()).getIssueForID(ISSUE);
	}

	private File issueDir() {
		return new File(KioskConstants.buildIssueFilePath(ISSUE));
	}

	private void obtainAndDownload() {
		cell(ISSUE).findViewById(R.id.AF_issueBuyButton).performClick();
		_host.runUntil("the issue is downloaded and unzipped", () -> new File(issueDir(), "documentInfo.proj").exists()
				&& issue() != null && !issue().isDownloadStarted());
		_host.runUntil("the cell offers to read", () -> cell(ISSUE).findViewById(R.id.AF_issuePanelStateRead).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aFreeIssueIsObtainedDownloadedUnzippedReadAndInTheLibrary() {
		obtainAndDownload();
		assertTrue(issue().isAcquired());
		assertFalse(new File(issueDir().getPath() + ".zave").exists());
		NotificationManager notifications = (NotificationManager) _main.get().getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());

		cell(ISSUE).findViewById(R.id.AF_issueReadButton).performClick();
		final Intent[] reader = new Intent[1];
		_host.runUntil("the reader is started", () -> (reader[0] = shadowOf(_main.get()).getNextStartedActivity()) != null);
		assertEquals(ReaderPrivateActivity.class.getName(), reader[0].getComponent().getClassName());
		assertEquals(issueDir().getPath(), new File(reader[0].getStringExtra("ExtraDocumentPath")).getPath());
		assertEquals(ISSUE, reader[0].getStringExtra("ExtraIssueID"));
		String hash = SettingsManager.getIssueHash(_main.get(), ISSUE);
		assertNotNull(hash);
		assertEquals(hash, reader[0].getStringExtra("ExtraAndroidHash"));

		_main.get().getSupportActionBar().getTabAt(1).select();
		_host.deliverNewIntent(_main);
		_host.runUntil("the library shows the issue", () -> KioskHost.find(root(), IssueGridCellView.class).size() == 1);
		assertEquals(ISSUE, KioskHost.find(root(), IssueGridCellView.class).get(0).getIssue().getId());
	}

	@Test
	public void theDownloadedContentIsDeleted() {
		obtainAndDownload();
		cell(ISSUE).findViewById(R.id.AF_issueDeleteContentButton).performClick();
		_host.runUntil("the cell offers to download again", () -> cell(ISSUE).findViewById(R.id.AF_issuePanelStateDownload).getVisibility() == View.VISIBLE);
		assertFalse(issueDir().exists());
	}

	/** Another task the download waits behind in the serial queue, until the test lets it end. */
	private static final class QueuedTask extends Task<Void, SimpleProgress, Void> {
		final CountDownLatch release = new CountDownLatch(1);

		QueuedTask() {
			HashMap<String, Object> tag = new HashMap<String, Object>();
			tag.put("KeyIssueID", "A1B2C3D4E5F60718293A4B5C6D7E8F90");
			setTag(tag);
		}

		@Override
		protected Void process(Void input) throws Exception {
			release.await();
			return null;
		}
	}

	@Test
	public void aWaitingDownloadIsCancelled() {
		QueuedTask queued = new QueuedTask();
		TasksManagerProxy.getInstance(_main.get()).postSerial(queued);
		try {
			cell(ISSUE).findViewById(R.id.AF_issueBuyButton).performClick();
			_host.runUntil("the download waits", () -> issue() != null && issue().isDownloadStarted()
					&& ZaveDownloadManager.getInstance(_main.get()).getDownloadTaskIDForIssueID(ISSUE) != -1
					&& cell(ISSUE).findViewById(R.id.AF_issueCancelDownloadButton).isShown());
			cell(ISSUE).findViewById(R.id.AF_issueCancelDownloadButton).performClick();
			_host.runUntil("the question", KioskHost::dialogShows);
			KioskHost.answer(KioskHost.dialog(), DialogInterface.BUTTON_POSITIVE);
			_host.runUntil("the cell offers to download", () -> cell(ISSUE).findViewById(R.id.AF_issuePanelStateDownload).getVisibility() == View.VISIBLE);
			assertFalse(issue().isDownloadStarted());
			assertNull(SettingsManager.getIssueHash(_main.get(), ISSUE));
		} finally {
			queued.release.countDown();
		}
		_host.runUntil("the queue moves on", () -> queued.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertFalse(issueDir().exists());
	}
}
