/*
 * Exercises TasksManager with GateTask, a task that logs its start, reports 40 % progress and then
 * blocks on a latch until the test releases it. Tests control ordering by counting latches down.
 * waitFor pumps the main looper so that results posted to the UI thread arrive while task threads
 * run. The checks cover serial ordering, cancelling a queued task found by an id boxed in a
 * different Long, and progress reaching a presenter's view.
 */
package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TasksManagerTest {

	/** Logs its start, publishes 40 %, then waits until released. */
	static class GateTask extends Task<Void, SimpleProgress, String> {
		final CountDownLatch release = new CountDownLatch(1);
		final String name;
		final List<String> log;

		GateTask(String name, List<String> log) {
			this.name = name;
			this.log = log;
		}

		@Override
		protected String process(Void input) throws Exception {
			log.add("start " + name);
			publishProgress(new SimpleProgress(name, "", 40));
			// Bounded wait: if a test never releases the gate, the task still ends after 10
			// seconds instead of blocking the run.
			release.await(10, TimeUnit.SECONDS);
			log.add("end " + name);
			return name;
		}
	}

	/** Runs the main looper until the condition holds (background threads run meanwhile). */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Ten-second deadline; the assertion fails the test instead of looping forever.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs what the tasks posted to the main thread, so conditions that depend on
			// it can become true.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@Test
	public void serialTasksRunOneAfterTheOther() throws Exception {
		// A copy-on-write list, because task threads append while the test thread reads.
		final List<String> log = new CopyOnWriteArrayList<String>();
		final TasksManager manager = new TasksManager();
		GateTask a = new GateTask("a", log);
		GateTask b = new GateTask("b", log);
		manager.postSerial(a);
		manager.postSerial(b);

		waitFor(() -> log.contains("start a"));
		// The pause gives b time to start if serial ordering were broken, so the next assertion is
		// meaningful.
		Thread.sleep(50);
		assertEquals("[start a]", log.toString());

		a.release.countDown();
		waitFor(() -> log.contains("start b"));
		b.release.countDown();
		waitFor(() -> manager.getTasks().isEmpty());
		assertEquals("[start a, end a, start b, end b]", log.toString());
	}

	@Test
	public void findByIdAbove127CancelsThePendingTask() throws Exception {
		// Ids above 127 lie outside the range Long.valueOf caches, so two Longs with the same
		// value are distinct objects; find must compare values, not references.
		Task.ID.set(300);
		final List<String> log = new CopyOnWriteArrayList<String>();
		final TasksManager manager = new TasksManager();
		GateTask a = new GateTask("a", log);
		GateTask b = new GateTask("b", log);
		manager.postSerial(a);
		manager.postSerial(b);
		waitFor(() -> log.contains("start a"));

		// The id comes back as another Long object, as from an intent extra.
		Task<?, ?, ?> found = manager.find(Long.valueOf(b.getId().longValue()));
		assertSame(b, found);
		// b is cancelled while still queued behind a, so the count drops from 2 to 1 without b
		// ever logging a start.
		found.cancel(false);

		waitFor(() -> manager.getTasks().size() == 1);
		a.release.countDown();
		waitFor(() -> manager.getTasks().isEmpty());
		assertEquals("[start a, end a]", log.toString());
	}

	@Test
	public void presenterShowsProgressOfAStandaloneTask() throws Exception {
		// An array so the anonymous view can write to it; -1 marks that no progress has arrived
		// yet.
		final int[] shown = { -1 };
		ITasksManagerView view = new ITasksManagerView() {
			public void setPresenter(Object presenter) {}
			public int getId() { return 1; }
			public Notification getNotification() { return null; }
			public void setErrorMessage(String message) {}
			public void setProgress(Task<?, ?, ?> t, int progress, int nbTaskCompleted, int nbTasks, GlobalProgress p) {
				shown[0] = progress;
			}
		};
		TasksManager manager = new TasksManager();
		TasksManagerPresenter presenter = new TasksManagerPresenter(RuntimeEnvironment.getApplication(), manager, view);
		// Notifications are turned off; only the view's setProgress is observed.
		presenter.disableNotif();
		GateTask task = new GateTask("a", new CopyOnWriteArrayList<String>());
		manager.post(task);

		// GateTask publishes 40 before blocking, so this value reaching the view shows progress
		// travelled from the task thread to the presenter.
		waitFor(() -> shown[0] == 40);
		task.release.countDown();
		waitFor(() -> manager.getTasks().isEmpty());
	}
}
