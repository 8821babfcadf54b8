/*
 * Android foreground service that owns one TasksManager, plus a TasksManagerPresenter that reports
 * the manager's progress through an ITasksManagerView notification. onCreate publishes the
 * instance in a static field, builds the presenter, enters the foreground and then calls the
 * static start listener. onDestroy clears the instance and calls the stop listener. The view and
 * the task view factory are static and are used only if set before creation. When the manager
 * reports that all tasks are completed, the service leaves the foreground and stops itself; stop
 * does the same after cancelling every task.
 */
package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.services.LocalBinder;

import java.util.Iterator;

/**
 * Class TasksManagerService.
 * With this class the information display depends on the view has been assigned to it (the view to use must inherit of ITasksManagerView).
 * If there is no view assigned to him, his default view is instantiated-> TasksManagerNotifView().
 */
public class TasksManagerService extends Service
{
    public static interface OnStartServiceListener
    {
        public void OnStart();
    }

    public static interface OnStopServiceListener
    {
        public void OnStop();
    }

    public abstract class NotificationFactory
    {
        public abstract ITaskView<Integer> getNotification(Task<?, ?, ?> task);
    }

    /**
     * Static listeners, one of each kind; setting a new one replaces the previous one.
     */
    private static OnStartServiceListener _onStartListener;
    private static OnStopServiceListener _onStopListener;
    private static TaskViewFactory _taskViewFactory;

    public static void setOnStopServiceListener(OnStopServiceListener destroyListener)
    {
        _onStopListener = destroyListener;
    }

    public static void setOnStartServiceListener(OnStartServiceListener createListener)
    {
        _onStartListener = createListener;
    }

    private TasksManagerPresenter _presenter;
    /**
     * Shared across service instances: once onCreate creates the default notification view, that
     * view stays set for later starts.
     */
    private static ITasksManagerView _view;
    private static TasksManagerService _instance = null;

    private static boolean _isRunning = false;

    public static TasksManagerService getInstance()
    {

        return _instance;
    }

    public static boolean isRunning()
    {

        return _isRunning;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first, so that the start listener called at the end of onCreate finds a non-null
        // instance.
        _instance = this;

        if (_view == null)
        {
            _view = new TasksManagerNotifView(this, android.R.drawable.stat_sys_download, "Processing Task", "Download...", null);
        }
        _presenter = new TasksManagerPresenter(this, _tasksManager, _view);
        // A null factory leaves the presenter's default TaskNotifView factory in place.
        _presenter.setTaskViewFactory(_taskViewFactory);

        // The foreground notification uses the view's own id and notification, so progress updates
        // from the view share that id.
        startForeground(_view.getId(), _view.getNotification());
        _isRunning = true;

        Log.i("information", "TasksManagerService onCreate");
        if (_onStartListener != null)
        {
            // Called last, after the presenter has subscribed to the manager, so tasks replayed by
            // the proxy reach the presenter as ADDED.
            _onStartListener.OnStart();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("information", "TasksManagerService Received start id " + startId + ": " + intent);

        // START_NOT_STICKY means the system does not recreate the service after killing it; it
        // runs again only when started again.
        return START_NOT_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        _isRunning = false;
        _instance = null;

        if (_onStopListener != null)
        {
            _onStopListener.OnStop();
        }
        Log.i("information", "TasksManagerService OnDestroy.");
    }

    @SuppressLint("NewApi")
    @Override
    public IBinder onBind(Intent arg0)
    {
        return new LocalBinder<TasksManagerService>(this);
    }

    /**
     * Field initializers run in order before the constructor body, so both this manager and
     * allTaskCompleteListener exist when the constructor registers the listener.
     */
    private TasksManager _tasksManager = new TasksManager();

    public TasksManagerService()
    {
        _tasksManager.addWeakAllTasksCompletedListener(allTaskCompleteListener);
    }

    SimpleEvent allTaskCompleteListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            // Leaving the foreground removes the notification, and stopSelf then asks the system
            // to stop the service, which leads to onDestroy.
            stopForeground(true);
            stopSelf();
            Log.i("information", "Stop foreground. All taskComplete");
        }
    };

    public <Result> void post(Task<?, ?, Result> task)
    {
        _tasksManager.post(task, true);
    }

    public <Result> void postSerial(Task<?, ?, Result> task)
    {
        _tasksManager.post(task, false);
    }

    public <Result> void post(Task<?, ?, Result> task, boolean parralelized)
    {
        _tasksManager.post(task, parralelized);
    }

    public void addWeakChangeEventListener(GenericEvent2<ChangeType, Task<?, ?, ?>> evt)
    {
        _tasksManager.addWeakChangeEventListener(evt);
    }

    public void addWeakAllTasksCompletedListener(SimpleEvent evt)
    {
        _tasksManager.addWeakAllTasksCompletedListener(evt);
    }

    public void remove(Task<?, ?, ?> task)
    {
        _tasksManager.remove(task);
    }

    public Iterator<Task<?, ?, ?>> iterator()
    {
        return _tasksManager.iterator();
    }

    public Task<?, ?, ?> find(Long id)
    {
        return _tasksManager.find(id);
    }

    public static void setView(ITasksManagerView v)
    {
        _view = v;
    }

    public static void setTaskViewFactory(TaskViewFactory factory)
    {
        _taskViewFactory = factory;
    }

    @SuppressLint("NewApi")
    public void stop()
    {
        _tasksManager.cancelAllTask();
        stopForeground(true);
        stopSelf();
    }

    @SuppressLint("NewApi")
    public void stop(boolean disableNotif)
    {
        // Notifications are disabled before the cancellation, so any cancel events it triggers
        // produce no per-task notifications.
        if (disableNotif)
        {
            _presenter.disableNotif();
        }
        _tasksManager.cancelAllTask();
        stopForeground(true);
        stopSelf();
    }
}
