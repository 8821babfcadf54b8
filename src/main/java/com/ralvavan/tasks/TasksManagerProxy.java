/*
 * Process-wide entry point that forwards task requests to the running TasksManagerService. When
 * the service is not running, it queues them and starts the service. The constructor registers the
 * proxy as the service's start and stop listener, so when the service's onCreate calls OnStart,
 * the queued requests are replayed in order against the new instance. Queries such as getTasks and
 * find never start the service; without it, they answer with an empty iterator or null. stop
 * clears the queue before stopping the service, so pending posts are dropped.
 */
package com.ralvavan.tasks;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 * TasksManagerProxy Class permit to communicate to TasksManagerServiceClass
 */
public class TasksManagerProxy implements TasksManagerService.OnStartServiceListener, TasksManagerService.OnStopServiceListener
{
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static TasksManagerProxy _instance;

    public interface SearchTaskRequestListener
    {
        void onTaskRequestReturned(Task<?, ?, ?> task);
    }

    public interface AllTasksRequestListener
    {
        void onAllTasksRequestReturned(Iterator<Task<?, ?, ?>> tasksIterator);
    }

    public interface OnServiceBoundListener
    {
        void onServiceBound(Service service);
    }

    /**
     * An operation deferred until a service instance exists.
     */
    abstract class AsyncRequest
    {
        abstract boolean isRemoveAble();

        abstract void process(TasksManagerService service);
    }

    /**
     * A concurrent queue, so requests can be added while OnStart drains it; posting order is kept.
     */
    Queue<AsyncRequest> _pendingRequest = new ConcurrentLinkedQueue<AsyncRequest>();
    Context _context;

    private TasksManagerProxy(Context context)
    {
        _context = context.getApplicationContext();
        TasksManagerService.setOnStartServiceListener(this);
        TasksManagerService.setOnStopServiceListener(this);
    }

    /**
     * Only the first caller's context is used, and the proxy keeps its application context; the
     * context passed on later calls is ignored.
     */
    public static TasksManagerProxy getInstance(Context context)
    {
        if (_instance == null)
        {
            _instance = new TasksManagerProxy(context);
        }

        return _instance;
    }

    public void post(final Task<?, ?, ?> task)
    {
        post(task, true);
    }

    public void postSerial(final Task<?, ?, ?> task)
    {
        post(task, false);
    }

    public void startService()
    {
        // A start is requested only when no instance exists; the service's onCreate then sets the
        // instance and calls OnStart.
        if (TasksManagerService.getInstance() == null)
        {
            Intent startServiceIntent = new Intent(_context, TasksManagerService.class);
            _context.startService(startServiceIntent);
        }
    }

    /**
     * The flag is passed unchanged to the service's post, both directly and from the queued
     * request.
     */
    public void post(final Task<?, ?, ?> task, final boolean parralelized)
    {
        Log.i("information", "TaskManagerProxy post");
        if (TasksManagerService.getInstance() != null)
        {
            TasksManagerService.getInstance().post(task, parralelized);
        }
        else
        {
            // The queued request captures the task and the flag, and OnStart runs it once the
            // service has been created.
            _pendingRequest.add(new AsyncRequest()
            {
                @Override
                void process(TasksManagerService service)
                {
                    service.post(task, parralelized);
                }

                @Override
                boolean isRemoveAble()
                {
                    return false;
                }
            });
            startService();
        }
    }

    public void getTasks(AllTasksRequestListener allTasksRequest)
    {
        Log.i("information", "TaskManagerProxy getTasks isRunning");
        if (TasksManagerService.getInstance() != null)
        {
            allTasksRequest.onAllTasksRequestReturned(TasksManagerService.getInstance().iterator());
        }
        else
        {
            // Without a service, the listener is still called at once, with an empty iterator.
            allTasksRequest.onAllTasksRequestReturned(Collections.<Task<?, ?, ?>> emptyList().iterator());
        }
    }

    public void find(Long id, SearchTaskRequestListener searchTaskRequest)
    {
        if (TasksManagerService.getInstance() != null)
        {
            searchTaskRequest.onTaskRequestReturned(TasksManagerService.getInstance().find(id));
        }
        else
        {
            searchTaskRequest.onTaskRequestReturned(null);
        }
    }

    /**
     * Does nothing when the service is not running; unlike post, a removal is not queued.
     */
    public void remove(final Task<?, ?, ?> task)
    {
        Log.i("information", "TaskManagerProxy remove isRunning");
        if (TasksManagerService.getInstance() != null)
        {
            TasksManagerService.getInstance().remove(task);
        }
    }

    public void stop()
    {
        // Queued posts are discarded first, so a later OnStart cannot replay them.
        _pendingRequest.clear();
        if (TasksManagerService.getInstance() != null)
        {
            TasksManagerService.getInstance().stop();
        }
    }

    public void stop(boolean disableNotif)
    {
        _pendingRequest.clear();
        if (TasksManagerService.getInstance() != null)
        {
            TasksManagerService.getInstance().stop(disableNotif);
        }
    }

    /**
     * Stored statically on the service and read only in its onCreate, so it takes effect only if
     * set before the service starts.
     */
    public void setNotifView(ITasksManagerView view)
    {
        TasksManagerService.setView(view);
    }

    public void setTaskViewFactory(TaskViewFactory factory)
    {
        TasksManagerService.setTaskViewFactory(factory);
    }

    @Override
    public void OnStop()
    {
    }

    @Override
    public void OnStart()
    {
        if (TasksManagerService.getInstance() != null)
        {
            Log.i("information", "TasksManagerProxy connected to TasksManagerService.");

            // Drains the queue in insertion order. An empty queue means the service started with
            // no pending work, so it is stopped at once, which also cancels its tasks.
            if (_pendingRequest.size() != 0)
            {
                while (_pendingRequest.peek() != null)
                {
                    AsyncRequest task = _pendingRequest.poll();

                    task.process(TasksManagerService.getInstance());
                }
            }
            else
            {
                TasksManagerService.getInstance().stop();
            }
        }
    }
}
