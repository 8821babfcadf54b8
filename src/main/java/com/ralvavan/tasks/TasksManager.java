/*
 * Keeps track of posted tasks and runs each one either at once (parallel) or one at a time through
 * a FIFO pending queue (serial). post attaches complete, cancel and exception listeners to each
 * task, and these call executeNextTask. executeNextTask drops the finished task, starts the next
 * pending serial task, and fires list-changed and all-tasks-completed events to weakly held
 * subscribers. _tasks holds every posted task that has not finished or been removed. runningTasks
 * holds the serial task that is executing, and pendingTasks holds the serial tasks still waiting;
 * changes to the three queues are made under the manager's monitor.
 */
package com.ralvavan.tasks;

import android.os.Handler;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakEvent;
import com.ralvavan.events.WeakEventUtils;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TasksManager
{
	/**
	 * Shared adapter that turns a fire call into SimpleEvent.performed; it is used for the
	 * all-tasks-completed event.
	 */
	private static FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>()
	{
		@Override
		public void process(Object sender, SimpleEvent l, Object args)
		{
			l.performed(sender);
		}
	};

	private ConcurrentLinkedQueue<Task<?, ?, ?>> _tasks = new ConcurrentLinkedQueue<Task<?, ?, ?>>();
	private ConcurrentLinkedQueue<Task<?, ?, ?>> pendingTasks = new ConcurrentLinkedQueue<Task<?, ?, ?>>();
	/**
	 * A serial task is added here only when it starts; post starts a new serial task only if this
	 * queue is empty.
	 */
	private ConcurrentLinkedQueue<Task<?, ?, ?>> runningTasks = new ConcurrentLinkedQueue<Task<?, ?, ?>>();
	private EventListenerList _tasksListChangedEventListeners = new EventListenerList();
	private EventListenerList _allTasksCompletedEventListeners = new EventListenerList();
	
	/**
	 * The task holds its listeners weakly, so this list keeps strong references to them until each
	 * one fires and removes itself.
	 */
	List<EventListener> listeners = new ArrayList<>();
	
	Handler handler = SafeHandler.getInstance().createHandler();
	
	public <Result> void post(Task<?, ?, Result> task)
	{
		post(task, true);
	}
	
	public <Result> void postSerial(Task<?, ?, Result> task)
	{
		post(task, false);
	}
	
	private class TaskManagement
	{
		/**
		 * Captured by the listeners of a single post call, so executeNextTask knows whether that
		 * task drives the serial queue.
		 */
		boolean parallel = false;
	}

	public <Result> void post(final Task<?, ?, Result> task, boolean parallelized)
	{
		final TaskManagement management = new TaskManagement()
		{{
			this.parallel = parallelized;
		}};
		
		// create complete listener to be invoked when task complete
		SimpleEvent completeListener = new SimpleEvent()
		{
			@Override
			public void performed(Object sender)
			{
				executeNextTask(management, task);
				listeners.remove(this);
			}
		};
		listeners.add(completeListener);

		// A serial task that has started (is in runningTasks) advances the queue. A task that is
		// still pending, or a parallel one, which is never in runningTasks, is only removed.
		SimpleEvent cancelledListener = new SimpleEvent()
		{
			@Override
			public void performed(Object sender)
			{
				if (runningTasks.contains(task))
				{
					executeNextTask(management, task);
				}
				else
				{
					remove(task);
				}
				
				listeners.remove(this);
			}
		};
		listeners.add(cancelledListener);

		GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>()
		{
			@Override
			public void performed(Object sender, EventArgs<Exception> progress)
			{
				executeNextTask(management, task);
				listeners.remove(this);
			}
		};
		listeners.add(exceptionListener);

		// add the listeners
		task.addWeakAllTasksCompleteListener(completeListener);
		task.addWeakCancelListener(cancelledListener);
		task.addWeakExceptionListener(exceptionListener);

		// fire event
		fireListChanged(ChangeType.ADDED, task);

		// The peek and the add happen under one lock, so two serial posts cannot both see an empty
		// runningTasks and start together. Example: serial A is posted and runs, serial B then
		// goes to pendingTasks, and when A completes executeNextTask polls B and executes it.
		synchronized (this)
        {
			Task<?, ?, ?> runningTask = runningTasks.peek();

			// store task
			_tasks.add(task);

			// A parallel task is executed at once; a serial task is executed at once
			// only when no serial task is running, otherwise it waits in the pending queue
			if (runningTask == null || parallelized == true)
			{
				if (!parallelized)
                {
				    runningTasks.add(task);
                }

				task.execute();
			}
			else
			{
				pendingTasks.add(task);
			}
        }
	}

	private void fireListChanged(ChangeType changeType, Task<?, ?, ?> t)
	{
		EventArgs2<ChangeType, Task<?, ?, ?>> evt = new EventArgs2<ChangeType, Task<?, ?, ?>>(changeType, t);
		WeakEventUtils.fireWeakEvent(this, _tasksListChangedEventListeners, fireListChangedListener, evt);
	}

	FireListener<GenericEvent2<ChangeType, Task<?, ?, ?>>, EventArgs2<ChangeType, Task<?, ?, ?>>> fireListChangedListener = new FireListener<GenericEvent2<ChangeType, Task<?, ?, ?>>, EventArgs2<ChangeType, Task<?, ?, ?>>>()
	{
		@Override
		public void process(Object sender, GenericEvent2<ChangeType, Task<?, ?, ?>> l,
				EventArgs2<ChangeType, Task<?, ?, ?>> args)
		{
			l.performed(sender, args);
		}
	};

	protected void fireAllTasksCompleted()
	{
		// Fires only when no tracked task is left.
		if (_tasks.size() == 0)
		{
			WeakEventUtils.fireWeakEvent(this, _allTasksCompletedEventListeners, fireSimpleListener);
		}
	}

	public void addWeakChangeEventListener(GenericEvent2<ChangeType, Task<?, ?, ?>> evt)
	{
		_tasksListChangedEventListeners.add(WeakEvent.class, WeakEventUtils.create(evt));
	}

	public void addWeakAllTasksCompletedListener(SimpleEvent evt)
	{
		_allTasksCompletedEventListeners.add(WeakEvent.class, WeakEventUtils.create(evt));
	}

	/**
	 * Every queue removes task.head(), so passing any task of a linked chain removes the entry for
	 * the chain's head.
	 */
	public void remove(Task<?, ?, ?> task)
	{
		synchronized (this)
        {
			_tasks.remove(task.head());
			pendingTasks.remove(task.head());
			runningTasks.remove(task.head());
        }
		fireListChanged(ChangeType.REMOVED, task.head());
		fireAllTasksCompleted();
	}

	public Iterator<Task<?, ?, ?>> iterator()
	{
		return _tasks.iterator();
	}
	
	public ConcurrentLinkedQueue<Task<?, ?, ?>> getTasks()
	{
		return _tasks;
	}
	
	/**
	 * Walks each tracked task and its chain of linked tasks and returns the first one whose id
	 * matches, or null when none does.
	 */
	public Task<?, ?, ?> find(Long id)
	{
		Task<?, ?, ?> res = null;
		
		for (Task<?, ?, ?> t : _tasks)
		{
			res = find(t, id);
			
			if (res != null)
				break;
		}
		
		return res;
	}
	
	private Task<?, ?, ?> find(Task<?, ?, ?> t, Long id)
	{
		Task<?, ?, ?> res;
		
		if (t.getId().equals(id))
		{
			res = t;
		}
		else
		{
			Task<?, ?, ?> linkedTask = t.getLinkedTask();
			
			if (linkedTask != null)
			{
				res = find(linkedTask, id);
			}
			else
			{
				res = null;
			}
		}
		
		return res;
	}
	
	private void executeNextTask(TaskManagement mg, Task<?, ?, ?> task)
	{
		synchronized (this)
        {
			if (!mg.parallel)
			{
				runningTasks.remove(task);
				Task<?, ?, ?> nextTask = pendingTasks.poll();

				if (nextTask != null)
				{
					runningTasks.add(nextTask);

					// A pending task that was cancelled before its turn is skipped. It is briefly
					// put into runningTasks, then passed back recursively, which removes it, drops
					// it from _tasks and polls the following task.
					if (!nextTask.isCancelled())
					{
						nextTask.execute();
					}
					else
					{
						executeNextTask(mg, nextTask);
					}
				}
			}
			// This runs for parallel and serial tasks alike, so each finished task leaves _tasks
			// and may trigger the all-completed event.
			_tasks.remove(task);
			fireAllTasksCompleted();
        }
		
		// Fired after the monitor is released, so subscribers do not run while the lock is held.
		fireListChanged(ChangeType.REMOVED, task);
	}

	/**
	 * Cancels each tracked task and then clears _tasks. pendingTasks and runningTasks are not
	 * touched, and no list-changed event is fired here.
	 */
	public void cancelAllTask()
	{
		for (Task<?, ?, ?> task : _tasks)
			task.cancel(true);

		_tasks.clear();
	}
}
