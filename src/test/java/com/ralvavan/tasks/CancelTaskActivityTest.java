/*
 * Runs a task that only ends when cancelled inside a TasksManagerService built by Robolectric. It
 * opens CancelTaskActivity with that task's id and clicks the dialog's positive button. It then
 * expects the task cancelled and the activity finishing.
 */
package com.ralvavan.tasks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cancel-task screen: asks, then cancels the task whose id it is given. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class CancelTaskActivityTest {

	private ServiceController<TasksManagerService> _service;

	/** A task that runs until it is cancelled. */
	private static final class RunningTask extends Task<Void, SimpleProgress, Void> {
		/**
		 * Counted down when process begins, so the test knows the task is running before the
		 * cancel screen looks for it.
		 */
		final CountDownLatch started = new CountDownLatch(1);

		RunningTask() {
			setTag(new java.util.HashMap<String, Object>());
		}

		@Override
		protected Void process(Void input) throws Exception {
			started.countDown();
			// Polls every 5 ms; only a cancel ends the loop, so the task cannot finish on its own
			// before the test acts.
			while (!isCancelled())
				Thread.sleep(5);
			return null;
		}
	}

	@After
	public void tearDown() {
		// Guarded because the service is only built inside the test; destroying it ends its
		// lifecycle after each run.
		if (_service != null)
			_service.destroy();
	}

	@Test
	public void confirmingCancelsTheTask() throws Exception {
		_service = Robolectric.buildService(TasksManagerService.class).create();
		RunningTask task = new RunningTask();
		_service.get().post(task);
		assertTrue(task.started.await(10, TimeUnit.SECONDS));

		// The id is put as a primitive long under the TASK_ID extra, which is how the activity is
		// told which task to cancel.
		Intent intent = new Intent().putExtra("TASK_ID", task.getId().longValue());
		ActivityController<CancelTaskActivity> cancel = Robolectric.buildActivity(CancelTaskActivity.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the click run on the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

		assertTrue(task.isCancelled());
		assertTrue(cancel.get().isFinishing());
	}
}
