package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakEvent;
import com.ralvavan.events.WeakEventUtils;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Task is used to handle background simple or compounded long execution
 * processing (@see {@link AsyncTask}).<br>
 * It provides an easy way to execute tasks sequentially or in parallel.<br>
 * {@link Task} is an encapsulation of {@link AsyncTask}. <br>
 * In order to use {@link Task} you have to extend {@link Task} as :
 * public class MyTask extends {@link Task}&lt;Params, Progress, Result&gt;<br>
 * Where :<br>
 * -Params represents argument passed to the method
 * {@link #execute(Object)}. It is basically a class containing the
 * various required parameters to execute asynchronously the Task without
 * creating several attributes of {@link Task}.
 * <br>
 * -Progress represents object containing the data passed to each
 * progress event raised during the asynchronous execution via
 * {@link #publishProgress(Object...)}. <br>
 * -Result represents the data returned by
 * {@link #process(Object)} as a result of the execution process. <br>
 * The inputs, progress objects and result object are shared between the
 * background Thread and the UI Thread, so they should be thread safe.<br>
 * Moreover {@link Task} provides a set of hooks to access to the following
 * events : <br>
 * -{@link Task#addWeakStartListener(SimpleEvent)} : the event raised when the
 * {@link Task} is starting.<br>
 * -{@link Task#addWeakCancelListener(SimpleEvent)} : the event raised when the
 * {@link Task} is cancelled.<br>
 * -{@link Task#addWeakCompleteListener(GenericEvent)} : the event raised only
 * if the {@link Task} does not fail and is not cancelled.<br>
 * -{@link Task#addWeakProgressListener(GenericEvent)} : the progress event
 * raised during intermediate step of the progress of the task process. <br>
 * -{@link Task#addWeakExceptionListener(GenericEvent)} : the event raised when
 * an exception is occured during the process of the task. <br>
 * All these events are weak events to avoid keeping dead references on
 * listeners.<br>
 * Each {@link Task} is embedding a {@link GlobalProgress} item which drives the
 * progress of linked Tasks when concatenating several Tasks
 * (see {@link #getGlobalProgress()}).
 */
public abstract class Task<Params, Progress, Result> {

    /**
     * Pool sizing for the shared executor: 5 core threads, up to 128 threads, and idle extra
     * threads kept for 1 second.
     */
    private static final int CORE_POOL_SIZE    = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE        = 1;
    /**
     * Starts at -1 so the first task built gets id 0 from incrementAndGet().
     */
    protected static AtomicLong ID = new AtomicLong(-1);

    private static BlockingQueue<Runnable> sPoolWorkQueue;

    private static ThreadFactory sThreadFactory;
    private static ThreadPoolExecutor _poolExecutor;

    private static final Handler _handler =  SafeHandler.getInstance().createHandler();

    private Params _params;

    private Progress _currentProgress;

    private static FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>() {

        @Override
        public void process(Object sender, SimpleEvent l, Object args) {
            l.performed(sender);
        }
    };

    public Params getParams(){
        return _params;
    }

    /**
     * Delegate class of {@link AsyncTask}.
     */
    @SuppressWarnings("unchecked")
    private class MyAsyncTask extends AsyncTask<Params, Progress, Result> {

        /**
         * The first delegate creates the static factory, queue and pool, which all later tasks
         * share.
         */
        private MyAsyncTask(){
            // only Honeycomb and above
            synchronized (Task.class) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && _poolExecutor == null) {
                sThreadFactory = new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    public Thread newThread(Runnable r) {
                        return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
                    }
                };

                // The queue holds 10 runnables; once it is full the pool grows past the 5 core
                // threads toward 128.
                sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(CORE_POOL_SIZE * 2);


                _poolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                        TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
            }
            }
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            super.onProgressUpdate(values);
            // Progress published after cancellation is dropped, so listeners never see updates
            // from a cancelled task.
            if (!this.isCancelled()) {
                Task.this.onProgressUpdate(values);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Task.this.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Task.this.onPreExecute();
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            Task.this.onPostExecute(result);
        }

        @Override
        protected final Result doInBackground(Params... params) {
            Result result = null;
            // Reset before each run so a failure from an earlier run does not block completion
            // events.
            _taskFailed.set(false);
            if (!this.isCancelled()) {
                try {
                    result = Task.this.process(params[0]);
                }
                catch (final Exception e) {
                    // The failure flag makes onPostExecute skip the complete event and the linked
                    // task.
                    _taskFailed.set(true);
                    e.printStackTrace();
                    // Listeners are fired through the handler because this code runs on the
                    // background thread.
                    _handler.post(new Runnable() {

                        @Override
                        public void run() {
                            fireWeakExceptionEvent(Task.this, e);
                        }
                    });
                }
            }
            // Set on the worker thread so onCancelled on old platforms can tell whether the work
            // has ended.
            _taskFinished.set(true);
            return result;
        }

        public void onProgress(Progress... values){
            super.publishProgress(values);
        }
    }

    private ThreadPoolExecutor _defaultExecutor;


    /**
     * One delegate per Task, and an AsyncTask can run only once, so a second execute() throws
     * IllegalStateException, which execute() catches and prints.
     */
    private  MyAsyncTask _asyncTask = new MyAsyncTask();

    /**
     * Forwards the exceptions raised by the linked task to the exception
     * listeners of this task.
     */
    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {

        @Override
        public void performed(Object sender, EventArgs<Exception> args) {
            fireWeakExceptionEvent(sender, args.getValue1());
        }
    };

    /**
     * Forwards the cancel event of the linked task.
     */
    SimpleEvent cancelListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            fireCancelledEvent(sender);
        }
    };

    /**
     * Forwards the all-tasks-complete event of the linked task.
     */
    SimpleEvent linkedTasksCompleteListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            fireWeakLinkedTasksCompletedEvent(sender);
        }
    };

    /**
     * Used to proxy the events raised by the global progress of the linked
     * tasks.
     */
    GenericEvent<GlobalProgress> globalProgressListener = new GenericEvent<GlobalProgress>() {

        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> progress) {
            Task.this.fireGlobalProgressEvent(sender);
        }
    };

    /**
     * Head of the linked Tasks (there are many heads for several chains).
     */
    private Task<?, ?, ?> _rootTask;
    /**
     * The next task in the chain; it takes this task's Result as its Params.
     */
    private Task<Result, ?, ?> _linkedTask;

    private Object _tag = null;

    /**
     * The Global progress.
     */
    private GlobalProgress _globalProgress = new GlobalProgress();
    /**
     * Position in the chain starting at 1; the tail's position equals the chain size.
     */
    private int _taskPosition;

    /**
     * Unique identifier of the Task.
     */
    protected Long _id;
    protected AtomicBoolean _taskFailed;
    protected AtomicBoolean _taskFinished;
    protected boolean _isIndeterminateProgress = false;

    /**
     * Used to keep listeners for the start of the Task.
     */
    private EventListenerList _startEventListeners;

    /**
     * Used to keep listeners for the cancel of the Task.
     */
    private EventListenerList _cancelEventListeners;

    /**
     * Used to keep listeners for the progress of the Task.
     */
    private EventListenerList _progressEventListeners;

    /**
     * Used to keep the progress as a unique progress of the several linked
     * Tasks.
     */
    private EventListenerList _globalProgressEventListeners;

    /**
     * Used to keep listeners for the completion of the Task.
     */
    private EventListenerList _completeWeakEventListeners = new EventListenerList();

    private EventListenerList _linkedTasksCompleteWeakEventListeners = new EventListenerList();

    private EventListenerList _suspendEventListeners;

    /**
     * Used to keep all exceptions event listeners.
     */
    private EventListenerList _exceptionEventListeners;

    private final AtomicInteger mCount = new AtomicInteger(1);

    /**
     * Use only from the constructors to initiate event listeners.
     */
    private void initWeakEvents(){
        // Ids come from a static counter shared by every Task subclass, so each task gets a
        // distinct id.
        _id = Task.ID.incrementAndGet();
        _taskFailed = new AtomicBoolean(false);
        _taskFinished = new AtomicBoolean(false);
        _startEventListeners = new EventListenerList();
        _cancelEventListeners = new EventListenerList();
        _globalProgressEventListeners = new EventListenerList();
        _completeWeakEventListeners = new EventListenerList();
        _linkedTasksCompleteWeakEventListeners = new EventListenerList();
        _exceptionEventListeners = new EventListenerList();
        _suspendEventListeners = new EventListenerList();
        _progressEventListeners = new EventListenerList();
    }

    /**
     * A new task is its own head at position 1 until something links to it.
     */
    public Task(){
        initWeakEvents();
        _rootTask = this;
        _taskPosition = 1;
    }

    /**
     * Constructor to use to create basic Task with Params.
     */
    public Task(Params params){
        _params = params;
        initWeakEvents();
        _rootTask = this;
        _taskPosition = 1;
    }

    /**
     * The arguments are ignored.
     */
    public Task(boolean parallelized, boolean automaticRemove){
        initWeakEvents();
        _rootTask = this;
        _taskPosition = 1;
    }

    public Long getId(){
        return _id;
    }

    public void setTag(Object obj){
        _tag = obj;
    }

    public Object getTag(){
        return _tag;
    }

    public boolean isIndeterminateProgress() {
        return _isIndeterminateProgress;
    }

    /**
     * Add a {@link GenericEvent} to catch exceptions raised during the process
     * of the asynchronous task.<br>
     * Exceptions raised by linked tasks are forwarded to the tasks they are
     * linked from, so a listener on {@link #head()} receives them all.
     * 
     * @param listener
     */
    public void addWeakExceptionListener(GenericEvent<Exception> listener) {
        // Listeners are held weakly, so a listener with no other reference may stop receiving
        // events.
        _exceptionEventListeners.add(WeakEvent.class, (new WeakEvent(listener)));
    }

    /**
     * Remove a {@link GenericEvent} to catch exceptions raised during the
     * process of the asynchronous task.
     * 
     * @param listener
     */
    public void removeWeakExceptionListener(GenericEvent<Exception> listener) {
        WeakEventUtils.removeWeakEvent(_exceptionEventListeners, listener);
    }
    /**
     * Add a {@link SimpleEvent} raised when the Task is starting.
     * 
     * @param listener
     */
    public void addWeakStartListener(SimpleEvent listener) {
        _startEventListeners.add(WeakEvent.class, (new WeakEvent(listener)));
    }

    /**
     * Remove a listener bound to the start event of the task.
     * 
     * @param listener
     */
    public void removeWeakStartListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_startEventListeners, listener);
    }

    /**
     * Add a listener to the cancelled Event.
     * 
     * @param listener
     */
    public void addWeakCancelListener(SimpleEvent listener) {
        _cancelEventListeners.add(WeakEvent.class, (new WeakEvent(listener)));
    }

    /**
     * Remove a listener to the cancelled Event.
     * 
     * @param listener
     */
    public void removeWeakCancelListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_cancelEventListeners, listener);
    }

    /**
     * Add a listener to the Event raised when all linked tasks are complete.
     * 
     * @param listener
     */
    public void addWeakAllTasksCompleteListener(SimpleEvent listener) {
        // Fired only by the tail of a chain, then forwarded back up through every linked task.
        _linkedTasksCompleteWeakEventListeners.add(WeakEvent.class, WeakEventUtils.create(listener));
    }

    /**
     * Remove a listener to the Event raised when all linked tasks are complete.
     * 
     * @param listener
     */
    public void removeWeakAllTasksCompleteListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_linkedTasksCompleteWeakEventListeners, listener);
    }

    /**
     * Add a listener to the complete Event.
     * 
     * @param listener
     */
    public void addWeakCompleteListener(GenericEvent<Result> listener) {
        _completeWeakEventListeners.add(WeakEvent.class, WeakEventUtils.create(listener));
    }

    /**
     * Remove a listener to the complete Event,
     * 
     * @param listener
     */
    public void removeWeakCompleteListener(GenericEvent<Result> listener) {
        WeakEventUtils.removeWeakEvent(_completeWeakEventListeners, listener);
    }

    /**
     * Add a listener to the event raised during progress of the tasks.
     * 
     * @param listener
     */
    public void addWeakProgressListener(GenericEvent<Progress> listener) {
        _progressEventListeners.add(WeakEvent.class, WeakEventUtils.create(listener));
    }

    /**
     * Remove a listener to the event raised during progress of the tasks.
     * 
     * @param listener
     */
    public void removeWeakProgressListener(GenericEvent<Progress> listener) {
        WeakEventUtils.removeWeakEvent(_progressEventListeners, listener);
    }

    /**
     * Add a listener to the event raised by global progression of all linked
     * tasks.
     * 
     * @param listener
     */
    public void addWeakGlobalProgressListener(GenericEvent<GlobalProgress> listener) {
        _globalProgressEventListeners.add(WeakEvent.class, WeakEventUtils.create(listener));
    }

    /**
     * Remove a listener to the event raised by global progression of all linked
     * tasks.
     * 
     * @param listener
     */
    public void removeWeakGlobalProgressListener(GenericEvent<GlobalProgress> listener) {
        WeakEventUtils.removeWeakEvent(_globalProgressEventListeners, listener);
    }

    /**
     * Add a listener to the suspended Event.
     * 
     * @param listener
     */
    public void addWeakSuspendListener(GenericEvent<Progress> listener) {
        _suspendEventListeners.add(WeakEvent.class, WeakEventUtils.create(listener));
    }

    /**
     * Remove a listener to the suspended Event.
     * 
     * @param listener
     */
    public void removeWeakSuspendListener(GenericEvent<Progress> listener) {
        WeakEventUtils.removeWeakEvent(_suspendEventListeners, listener);
    }

    private void fireStartedEvent(Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _startEventListeners, fireSimpleListener);
    }

    private void fireCancelledEvent(Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _cancelEventListeners, fireSimpleListener);
    }

    private void fireProgressEvent(Object sender, Progress progress) {
        WeakEventUtils.fireWeakEvent(sender, _progressEventListeners, fireGenericProgressListener, progress);
    }

    private void fireGlobalProgressEvent(Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _globalProgressEventListeners, fireGenericGlobalProgressListener, _globalProgress);
    }

    private void fireWeakLinkedTasksCompletedEvent(Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _linkedTasksCompleteWeakEventListeners, fireSimpleListener);
    }

    private void fireWeakCompletedEvent(Object sender, Result result) {
        WeakEventUtils.fireWeakEvent(sender, _completeWeakEventListeners, fireGenericResultListener, result);
    }

    private void fireWeakExceptionEvent(Object sender, Exception exc) {
        WeakEventUtils.fireWeakEvent(sender, _exceptionEventListeners, fireGenericExceptionListener, exc);
    }

    private FireListener<GenericEvent<Progress>, Progress> fireGenericProgressListener = new FireListener<GenericEvent<Progress>, Progress>() {

        @Override
        public void process(Object sender, GenericEvent<Progress> l, Progress args) {
            l.performed(sender, new EventArgs<Progress>(args));
        }
    };

    private FireListener<GenericEvent<GlobalProgress>, GlobalProgress> fireGenericGlobalProgressListener = new FireListener<GenericEvent<GlobalProgress>, GlobalProgress>() {

        @Override
        public void process(Object sender, GenericEvent<GlobalProgress> l, GlobalProgress args) {
            l.performed(sender, new EventArgs<GlobalProgress>(args));
        }
    };

    private class FireGeneric<R> implements FireListener<GenericEvent<R>, R> {

        @Override
        public void process(Object sender, GenericEvent<R> l, R args) {
            l.performed(sender, new EventArgs<R>(args));
        }

    }

    private FireListener<GenericEvent<Result>, Result> fireGenericResultListener = new FireGeneric<Result>();

    private FireListener<GenericEvent<Exception>, Exception> fireGenericExceptionListener = new FireGeneric<Exception>();

    protected void onSuspended(Progress... values) {

    }

    /**
     * Link the corresponding global progress to all Tasks of the chain.<br>
     * All Tasks of the chain share the GlobalProgress of the head.
     */
    private synchronized void computeLink(){
        // Guards against a null progress, since getLinkedTasksSize() and onProgressUpdate() allow
        // for one.
        if(_globalProgress == null){
            _globalProgress = new GlobalProgress();
        }
        if(_linkedTask != null){
            // Walks down the chain, giving each task the head, the next position and the head's
            // shared progress.
            _linkedTask._rootTask = _rootTask;
            _linkedTask._taskPosition = _taskPosition + 1;
            _linkedTask._globalProgress = _globalProgress;
            _linkedTask.computeLink();
        }
        else{

            // Only the tail writes the chain size; for example, a chain of three tasks sets
            // _nbTasks to 3.
            _globalProgress._nbTasks = _taskPosition;
        }
    }

    /**
     * Link current task with t if not NULL (then it will launch the next task
     * after the end of the current task). The result of the task will be passed
     * to the next task.
     * 
     * @param t Task to execute after the current Task.
     */
    public synchronized void linkedTo(Task<Result, ?, ?> t){
        // The old linked task is detached and made its own head at position 1 before the new one
        // is attached. It keeps the shared progress object.
        if(_linkedTask != null){
            _linkedTask.removeWeakExceptionListener(exceptionListener);
            _linkedTask.removeWeakCancelListener(cancelListener);
            _linkedTask.removeWeakAllTasksCompleteListener(linkedTasksCompleteListener);
            _linkedTask.removeWeakGlobalProgressListener(globalProgressListener);
            _linkedTask._rootTask = _linkedTask;
            _linkedTask._taskPosition = 1;
            _linkedTask.computeLink();
        }
        _linkedTask = t;
        if(_linkedTask != null){
            // computeLink runs before the listeners are added, so the new task already holds the
            // chain's head and progress.
            computeLink();
            _linkedTask.addWeakExceptionListener(exceptionListener);
            _linkedTask.addWeakCancelListener(cancelListener);
            _linkedTask.addWeakAllTasksCompleteListener(linkedTasksCompleteListener);
            _linkedTask.addWeakGlobalProgressListener(globalProgressListener);
        }
    }

    public synchronized Task<Result, ?, ?> getLinkedTask(){
        return _linkedTask;
    }

    /**
     * Get the first task of the chain this task belongs to.
     * 
     * @return the head of the linked tasks, this task if it is not linked
     *         from another task.
     */
    @SuppressWarnings("unchecked")
    public synchronized Task<?, ?, ?> head(){
        return _rootTask;
    }

    /**
     * USed to give the position of the task when several Tasks are linked. <br>
     * It's not the method to signal the order in the list of default
     * {@link TasksManager} or {@link TasksManagerProxy};
     * 
     * @return int position of the task in the chain.
     */
    public synchronized int getPosition(){
        return _taskPosition;
    }

    public int getLinkedTasksSize() {
        // Falls back to 1 when there is no global progress object.
        return _globalProgress != null ? _globalProgress._nbTasks : 1;
    }

    /**
     * Get the last task of the chain this task belongs to.
     * 
     * @return the last linked task, this task if it is not linked to another
     *         task.
     */
    @SuppressWarnings("unchecked")
    public synchronized Task<?, ?, ?> tail(){
        // Recursive walk down the chain, so a very long chain grows the stack.
        return _linkedTask == null ? this : _linkedTask.tail();
    }

    public void execute() {
         execute(_params);
    }

    public Progress getCurrentProgress() {
        return _currentProgress;
    }

    /**
     * Get the progress information of the task.
     * 
     * @return the global progress if multiple task are linked with
     *         {@link #linkedTo(Task)}
     */
    public GlobalProgress getGlobalProgress() {
        return _globalProgress;
    }

    /**
     * Launch the task with the provided parameter.
     * 
     * @param params
     */
    @SuppressLint("NewApi")
    public void execute(Params params) {
        // Cleared before launch so onCancelled on old platforms waits for this run to end.
        _taskFinished.set(false);
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // Only the first launch fixes the executor; setPoolExecutor() called before
                // execute() overrides the shared pool.
                if (_defaultExecutor == null) {
                    _defaultExecutor = _poolExecutor;
                }
                // Honeycomb and above run on the pool so tasks can run in parallel; older
                // platforms use AsyncTask's default execution.
                _asyncTask.executeOnExecutor(_defaultExecutor, params);
            }
            else
            {
                _asyncTask.execute(params);
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Set the executor used to run the task.
     * 
     * @param executor
     */
    public void setPoolExecutor(ThreadPoolExecutor executor) {
        _defaultExecutor = executor;
    }

    /**
     * Cancel the task launched.
     * 
     * @param interupt If the task should be killed with
     *            {@link Thread#interrupt()}
     */
    public synchronized void cancel(boolean interupt) {
        // A finished task passes the cancel down the chain so the next pending or running task is
        // stopped.
        AsyncTask.Status status = _asyncTask.getStatus();
        if (status == AsyncTask.Status.FINISHED) {
            if (_linkedTask != null) {
                _linkedTask.cancel(interupt);
            }
        }
        else {
            _asyncTask.cancel(interupt);
        }
    }

    /**
     * Returns true if this task was cancelled before it completed normally.
     * 
     * @return <tt>true</tt> if this task was cancelled before it completed
     */
    public boolean isCancelled() {
        return _asyncTask.isCancelled();
    }

    /**
     * Publish to UI Thread the current progress state.<br>
     * This method must be called at regular interval in the
     * {@link #process(Object)} method to signal the UI Thread about the current
     * progress state data for interact with the user.
     * 
     * @param values
     */
    protected void publishProgress(Progress... values){
        // SimpleProgress values are logged as a percentage before being published.
        if (values != null && values.length > 0 && values[0] instanceof SimpleProgress) {
            Log.e("Task", getClass().getName() + " : " + ((SimpleProgress) values[0]).getProgress() + "%");
        }
        _asyncTask.onProgress(values);
    }

    /**
     * Called by {@link AsyncTask} while executing tasks.<br>
     * If you override this method, you must check or call the super() method in
     * order to correctly send new progress (linked task will not receive
     * progress updates from another task)
     * 
     * @param values
     */
    protected void onProgressUpdate(Progress... values) {
        if(values != null && values.length > 0){

            // Only the first value is kept and sent to listeners; an empty or null array clears
            // the current progress.
            _currentProgress = values[0];
            fireProgressEvent(this, values[0]);

            if(_globalProgress != null){
                _globalProgress._taskProgress = values[0];
            }
            // Fired even when the progress object is null; listeners then receive null.
            fireGlobalProgressEvent(this);
        }
        else{
            _currentProgress = null;
        }
    }

    protected void onCancelled() {
        // On Honeycomb and above the cancel event fires at once.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            fireCancelledEvent(this);
        }
        else{
            // Before Honeycomb, cancel listeners wait until the work has ended. Until then the
            // check is retried every 100 ms on the handler.
            if(_taskFinished.get() || _asyncTask.getStatus() == AsyncTask.Status.FINISHED){
                fireCancelledEvent(this);
            }
            else{
                // Avoid cancel listeners before the onPostExecute
                _handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Task.this.onCancelled();
                    }
                }, 100);
            }
        }
    }

    protected void onPreExecute() {
        if(_globalProgress != null){
            // The global progress counts tasks started: it holds the position of the task now
            // starting, so task 2 of 3 sets it to 2.
            _globalProgress._progress = _taskPosition;
        }
        fireStartedEvent(this);
    }

    protected void onPostExecute(Result result){
        _taskFinished.set(true);
        // Complete and all-complete events fire only when not cancelled and not failed; only the
        // tail fires all-complete directly.
        if(!this.isCancelled() && !_taskFailed.get()){
            this.fireWeakCompletedEvent(this, result);
            if(this._linkedTask == null){
                fireWeakLinkedTasksCompletedEvent(this);
            }
        }
        synchronized(this){
            if(_linkedTask != null){
                if(!this.isCancelled() && !_taskFailed.get()){
                    // The result becomes the next task's params, so a cancel or failure stops the
                    // rest of the chain.
                    _linkedTask.execute(result);
                }
            }
        }
    }

    /**
     * See {@link AsyncTask#getStatus()}.
     * 
     * @return
     */
    public AsyncTask.Status getStatus(){
        return _asyncTask.getStatus();
    }

    /**
     * Clear the event listeners and cancel the task.
     */
    protected synchronized void terminate() {
        // The suspend listener list is not cleared here.
        WeakEventUtils.clearWeakEvents(_exceptionEventListeners);
        WeakEventUtils.clearWeakEvents(_cancelEventListeners);
        WeakEventUtils.clearWeakEvents(_startEventListeners);
        WeakEventUtils.clearWeakEvents(_progressEventListeners);
        WeakEventUtils.clearWeakEvents(_globalProgressEventListeners);
        WeakEventUtils.clearWeakEvents(_linkedTasksCompleteWeakEventListeners);
        WeakEventUtils.clearWeakEvents(_completeWeakEventListeners);
        // Interrupts a running task; a finished task passes the cancel down the chain.
        cancel(true);
    }

    /**
     * Runs on a worker thread; a thrown exception marks the task failed and is reported to
     * exception listeners instead of propagating.
     */
    protected abstract Result process(Params input) throws Exception;
}
