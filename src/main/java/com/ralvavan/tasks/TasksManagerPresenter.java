/*
 * Turns task lifecycle events from a TasksManager into progress values, counts and per-task status
 * notifications for an ITasksManagerView. Setting the model subscribes changeEventListener, and
 * each task reported as ADDED then gets the progress, cancel, exception and all-completed
 * listeners, so events flow from a task through these listeners and counters into
 * view.setProgress. Per-chain percentages are kept in _tasksProgress, keyed by the head task's id,
 * and averaged. _nbTasks and _nbTasksCompleted count the chains that were added and the chains
 * that finished. update() redraws from the last cached values, and the factory builds a
 * notification per finished, cancelled or failed task unless notifications are disabled.
 */
package com.ralvavan.tasks;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IPresenter;

import java.util.HashMap;

/**
 * Class TasksManagerPresenter.
 * Presenter of the pattern MVP (Model-View-Presenter), in this case it is the implementation of the class TasksManager (model), which displays
 * the information of the model with an instance of ITasksManagerView (view).
 */
public class TasksManagerPresenter implements IPresenter<TasksManager, ITasksManagerView>
{
    /**
     * These are the values last sent to the view, cached so that update() can redraw without a
     * fresh progress event.
     */
    int _nbTasksRunning = 0, _progressing = 0, _nbTaskCompleted = 0;
    private GlobalProgress _lastProgress;
    private Task<?, ?, ?> _lastTask;
    private TasksManager _taskManager;
    private ITasksManagerView _view = null;
    /**
     * Holds the percentage of each task chain, keyed by the head task's id; progressListener sums
     * the values and averages them.
     */
    private HashMap<Long, Integer> _tasksProgress = new HashMap<Long, Integer>();
    /**
     * _nbTasks rises on each ADDED change and falls on cancel or exception, and _nbTasksCompleted
     * rises on each all-completed event; both drop back to zero once the manager holds no tasks.
     */
    private int _nbTasks = 0, _nbTasksCompleted = 0;
    /**
     * When true, the average is divided by the number of chains that hold progress, and a finished
     * chain's entry is removed; when false, the divisor is _nbTasks.
     */
    private boolean _showOnlyRunningTask = true;
    private Context _context;
    private boolean _notifEnabled = true;

    /**
     * Default factory that builds a TaskNotifView per task; setTaskViewFactory ignores null, so
     * only a non-null factory replaces it.
     */
    private TaskViewFactory _taskViewFactory = new TaskViewFactory()
    {
        @Override
        public ITaskStatus create(Context context, Task<?, ?, ?> task)
        {
            return new TaskNotifView(context, task);
        }
    };

    public TasksManagerPresenter()
    {

    }

    /**
     * setModel runs before _context is assigned, and the application context is stored instead of
     * the context passed in.
     */
    public TasksManagerPresenter(Context context, TasksManager model, ITasksManagerView view)
    {
        setModel(model);
        setView(view);
        _context = context.getApplicationContext();
    }

    @Override
    public void setAdapter(BaseAdapter adapter)
    {
    }

    public void setTaskViewFactory(TaskViewFactory factory)
    {
        if (factory != null)
            _taskViewFactory = factory;
    }

    public TasksManager getModel()
    {
        return _taskManager;
    }

    public ITasksManagerView getView()
    {
        return _view;
    }

    /**
     * Only the change listener is registered here; the per-task listeners are attached later, when
     * a task is reported as ADDED. A null model throws NullPointerException on this call.
     */
    public void setModel(TasksManager model)
    {
        _taskManager = model;
        _taskManager.addWeakChangeEventListener(changeEventListener);
    }

    public void setView(ITasksManagerView view)
    {
        _view = view;
    }

    GenericEvent<GlobalProgress> progressListener = new GenericEvent<GlobalProgress>()
    {
        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> args)
        {
            // The sender may be any task of a chain, so its head is used, and the head's id is the
            // key in _tasksProgress.
            _lastTask = ((Task<?, ?, ?>) sender).head();
            _lastProgress = args.getValue1();
            Task<?, ?, ?> task = _lastTask.head();

            GlobalProgress progress = _lastProgress;
            // Only SimpleProgress values update the stored percentage; other progress kinds still
            // redraw, using the percentages stored earlier.
            if (progress.getProgress() instanceof SimpleProgress)
            {
                SimpleProgress simpleProgress = (SimpleProgress) progress.getProgress();
                // Maps one step's percentage into the whole chain: each of size() steps is worth
                // 100/size() points, and earlier steps count in full. Example: size 4, step 2 at
                // 50% gives 50/4 = 12, plus 1 * 25, so 37. Integer division drops the fractions.
                int simpleProgressValue = simpleProgress.getProgress().intValue() / progress.size() + ((progress.getGlobalProgress() - 1) * (100 / progress.size()));
                _tasksProgress.put(task.getId(), simpleProgressValue);
            }

            int progressAvg = 0;
            for (Integer val : _tasksProgress.values())
            {
                progressAvg += val;
            }

            // Example: two running chains at 37 and 80 with _showOnlyRunningTask true give a
            // divisor of 2 and _progressing of 58. The completed count shown is one more than the
            // number of finished chains.
            if (_view != null && _nbTasks > 0)
            {
                _nbTasksRunning = _showOnlyRunningTask ? _tasksProgress.size() : _nbTasks;
                _progressing = _nbTasksRunning > 0 ? progressAvg / (_nbTasksRunning) : 0;
                _nbTaskCompleted = _nbTasksCompleted + 1;
                _lastProgress = progress;
                _lastTask = task;
                _view.setProgress(_lastTask, _progressing, _nbTaskCompleted, _nbTasks, progress);
            }
        }
    };

    SimpleEvent allTasksCompletedListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            // Counts the finished chain and redraws. It then either resets every counter, when the
            // manager holds no tasks, or drops the chain's progress entry. Finally it shows a
            // COMPLETED notification for the head task.
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            int nbTasks = _taskManager.getTasks().size();
            _nbTasksCompleted++;
            // update() runs before the reset, so the view gets the last cached progress rather
            // than zeros.
            update();

            if (nbTasks == 0)
            {
                _tasksProgress.clear();
                _nbTasks = 0;
                _nbTasksCompleted = 0;
            }
            else
            {
                if (_showOnlyRunningTask)
                    _tasksProgress.remove(task.head().getId());
            }

            if (_taskViewFactory != null && _notifEnabled)
            {
                ITaskStatus taskNotif = _taskViewFactory.create(_context, task.head());
                if (taskNotif != null)
                {
                    taskNotif.setStatus(ITaskView.TaskStatus.COMPLETED);
                }
            }
        }
    };

    SimpleEvent cancelListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            // Progress is stored under the head's id, and the sender may be a later task of the chain.
            _tasksProgress.remove(task.head().getId());
            // A cancelled chain is no longer counted, so the shown total drops by one, and so does
            // the divisor when _showOnlyRunningTask is false.
            _nbTasks--;
            update();

            if (_taskViewFactory != null && _notifEnabled)
            {
                // Unlike the completed path, the notification is built for the sender itself, not
                // for its head.
                ITaskStatus taskNotif = _taskViewFactory.create(_context, task);
                if (taskNotif != null)
                {
                    taskNotif.setStatus(ITaskView.TaskStatus.CANCELLED);
                }
            }
        }
    };

    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>()
    {
        @Override
        public void performed(Object sender, EventArgs<Exception> args)
        {
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            _tasksProgress.remove(task.head().getId());
            _nbTasks--;
            update();

            // The error message and the FAILED notification appear only when a view is set, unlike
            // the cancel path; getMessage() may return null.
            if (_view != null)
            {
                _view.setErrorMessage(args.getValue1().getMessage());

                if (_taskViewFactory != null && _notifEnabled)
                {
                    ITaskStatus taskNotif = _taskViewFactory.create(_context, task);
                    if (taskNotif != null)
                    {
                        taskNotif.setStatus(ITaskView.TaskStatus.FAILED);
                        taskNotif.setErrorMessage(args.getValue1().getMessage());
                    }
                }
            }
        }
    };

    GenericEvent2<ChangeType, Task<?, ?, ?>> changeEventListener = new GenericEvent2<ChangeType, Task<?, ?, ?>>()
    {
        @Override
        public void performed(Object sender, EventArgs2<ChangeType, Task<?, ?, ?>> args)
        {
            Task<?, ?, ?> task = args.getValue2();
            // Only additions are handled; other change types are ignored, so a removal does not
            // lower _nbTasks.
            if (args.getValue1() == ChangeType.ADDED)
            {
                task.addWeakGlobalProgressListener(progressListener);
                task.addWeakCancelListener(cancelListener);
                task.addWeakExceptionListener(exceptionListener);
                task.addWeakAllTasksCompleteListener(allTasksCompletedListener);
                _nbTasks++;
                update();
            }
        }
    };

    public void enableNotif()
    {
        _notifEnabled = true;
    }

    public void disableNotif()
    {
        _notifEnabled = false;
    }

    public void update()
    {
        // Nothing is drawn until a progress event has set _lastTask, or while no view is set.
        if (_lastTask != null && _view != null)
        {
            _view.setProgress(_lastTask, _progressing, _nbTaskCompleted, _nbTasks, _lastProgress);
        }
    }
}
