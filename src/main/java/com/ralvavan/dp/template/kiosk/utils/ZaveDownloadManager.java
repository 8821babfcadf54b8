/*
 * Downloads an issue's zave archive and then unzips it, by chaining a download task to an unzip
 * task and posting the chain to a shared task manager proxy. A map from issue ID to the ID of the
 * chain's head task lets callers ask whether an issue is still in progress. Both tasks carry a tag
 * map with the issue ID, which the event handlers read back to tell registered listeners about
 * progress and stops. bindAllTasks reattaches the handlers to tasks that are already running and
 * rebuilds the map from them.
 */
package com.ralvavan.dp.template.kiosk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import com.ralvavan.dp.template.kiosk.KioskApplication;
import com.ralvavan.dp.template.kiosk.KioskApplicationUtils;
import com.ralvavan.dp.template.kiosk.KioskConstants;
import com.ralvavan.dp.template.kiosk.activities.KioskBaseActivity;
import com.ralvavan.dp.template.kiosk.activities.KioskMainTabActivity;
import com.ralvavan.dp.template.kiosk.dal.SettingsManager;
import com.ralvavan.dp.template.kiosk.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.ui.CoverManager;
import com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridSizeManager;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.greendroid.GDUtils;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.zip.UnzipTask;
import com.ruizimag.ruizi2013.R;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * Facilitate download of zave files. Note that the manager is not aware if an issue has been purchased.
 */
public class ZaveDownloadManager {

    /**
     * Task type markers passed to perfomTaskStopped by the unzip and download handlers.
     */
    private static final String UNZIP_ID = "UNZIP_ID-";

    private static final String DOWNLOAD_ID = "DOWNLOAD_ID-";

    private static final String PREF_NAME = "DPTemplKioskDLManager";

    /**
     * Key, in the download task's tag map, of the TaskInfo that holds the notification icon,
     * thumbnail, intents and texts.
     */
    private static final String TAG_KEY_TASK_INFO = TaskInfo.class.getName();

    /**
     * Key of the issue ID in every tag map built here; each handler casts the tag to a HashMap and
     * reads this key, so a task without such a tag would fail with a cast or null error.
     */
    private static final String TAG_KEY_ISSUE_ID = "KeyIssueID";

    private TasksManagerProxy _taskManagerProxy;

    private static ZaveDownloadManager _instance;

    /**
     * Issue ID to the ID of the download task heading its chain. Entries are added by getZave and
     * bindAllTasks and removed on cancel, download failure or unzip completion, but not on
     * download completion, because the unzip step still follows.
     */
    private HashMap<String, Long> _issueIDToFirstLinkedTasksRunning;

    private Context _context;

    // GUI elements

    private Intent _mainTabIntent;

    // Static methods

    public static ZaveDownloadManager getInstance(Context c) {
        // The context of the first call is kept for the life of the singleton, and later calls
        // ignore their argument.
        if (_instance == null) {
            _instance = new ZaveDownloadManager(c);
        }
        return _instance;
    }

    private ZaveDownloadManager(Context c) {
        _context = c;

        _issueIDToFirstLinkedTasksRunning = new HashMap<String, Long>();

        _listeners = new ArrayList<ZaveDownloadListener>();

        // Opens the main tab activity on the library section, clearing activities above it; used
        // by the persistent notification and by each TaskInfo.
        _mainTabIntent = new Intent(c, KioskMainTabActivity.class);
        _mainTabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        _mainTabIntent.putExtra(KioskMainTabActivity.EXTRA_TAB_ID, KioskBaseActivity.SECTION_ID_LIBRARY);

        _taskManagerProxy = TasksManagerProxy.getInstance(c);
        // Runs once, since the constructor is only reached through the singleton getter.
        _taskManagerProxy.setNotifView(new TasksManagerNotifView(c,
                android.R.drawable.stat_sys_download,
                _context.getString(R.string.afdptek_notif_persistent_ticker),
                _context.getString(R.string.afdptek_notif_persistent_title)
                        + "...", _mainTabIntent));
    }

    // Listen that all tasks are binded - usefull if we are listening to progress
    public void bindAllTasks(final TasksListener taskListener) {

        // One entry per task returned, so an issue can be listed more than once if several of its
        // tasks are returned.
        final List<String> issuesIDBinded = new ArrayList<String>();

        // Cleared before the asynchronous request, so until the callback runs
        // getDownloadTaskIDForIssueID returns -1 for every issue.
        _issueIDToFirstLinkedTasksRunning.clear();

        _taskManagerProxy.getTasks(new TasksManagerProxy.AllTasksRequestListener() {

            @Override
            public void onAllTasksRequestReturned(Iterator<Task<?, ?, ?>> iter) {

                // The listener is called only after every returned task is bound and recorded.
                while (iter.hasNext()) {
                    Task<?, ?, ?> task = iter.next();

                    // Should not be null
                    String issueID = (String)((HashMap<?, ?>)task.getTag())
                            .get(TAG_KEY_ISSUE_ID);

                    // The value recorded below is the ID of the task's head, so a download task
                    // and its linked unzip task both map their issue to the same download task ID.
                    bindTask(task);

                    // Get the issue ID from the task
                    issuesIDBinded.add(issueID);

                    // Always store the first task - the head to know if this
                    // issue is downloading or unzipping
                    _issueIDToFirstLinkedTasksRunning.put(issueID, task.head()
                            .getId());
                }

                if (taskListener != null) {
                    taskListener.onAllTasksBinded(issuesIDBinded);
                }
            }
        });

    }

    /**
     * Each listener is removed before it is added, so binding the same task twice, as happens
     * after bindAllTasks, does not deliver each event twice. Unzip tasks get only complete and
     * progress handlers, so they report no cancel or exception.
     */
    public void bindTask(Task<?, ?, ?> task) {
        // A task has been started, we listen to it
        if (task instanceof DownloadUrlTask) {
            task.removeWeakCancelListener(_dlCancelListener);
            task.removeWeakExceptionListener(_dlExceptionListener);
            ((DownloadUrlTask)task).removeWeakCompleteListener(_dlCompleteListener);
            ((DownloadUrlTask)task).removeWeakProgressListener(_dlProgressListener);

            task.addWeakCancelListener(_dlCancelListener);
            task.addWeakExceptionListener(_dlExceptionListener);
            ((DownloadUrlTask)task).addWeakCompleteListener(_dlCompleteListener);
            ((DownloadUrlTask)task).addWeakProgressListener(_dlProgressListener);
        }
        else if (task instanceof UnzipTask) {
            ((UnzipTask)task).removeWeakCompleteListener(_uzCompleteListener);
            ((UnzipTask)task).removeWeakProgressListener(_uzProgressListener);

            ((UnzipTask)task).addWeakCompleteListener(_uzCompleteListener);
            ((UnzipTask)task).addWeakProgressListener(_uzProgressListener);
        }
    }

    /**
     * The issue path is the unzip target and that path plus ".zave" is the download target. The
     * thumbnail comes only from the image cache, so a cover not yet loaded gives a notification
     * without an image.
     */
    public void getZave(Context c, IssueKiosk issue, String dlZaveUrl) {
        String zip = KioskConstants
                .buildIssueFilePath((KioskApplication)c.getApplicationContext(),
                        issue.getId());
        String zaveFileName = zip + ".zave";

        try {
            // Get the cover URL
            Point size = new Point(IssueGridSizeManager.getInstance(_context)
                    .getItemWidth(), IssueGridSizeManager.getInstance(_context)
                    .getItemHeight());
            String coverURL = CoverManager.getInstance(_context).getCoverURL(
                    issue, size);
            String coverID = CoverManager.getInstance(_context).getCoverID(
                    issue, size);
            Uri uri = null;
            // Built from the same URL, ID and shadow processor the grid uses, so the lookup hits
            // the entry the grid already cached.
            String cacheID = AsyncImageView.getBitmapIdentifier(coverURL,
                    coverID, CoverManager.buildShadowImageProcessor(_context));

            Bitmap bitmap = GDUtils.getImageCache(c).get(cacheID);
            // Scaled down to a notification thumbnail, or kept null if the cover was not cached.
            bitmap = getThumbBitmap(c, bitmap);

            String id = issue.getId();
            String zipFileName = KioskConstants
                    .buildIssueFilePath((KioskApplication)_context
                            .getApplicationContext(), id);
            // Passed with the path and ID to build the reader intent opened from the success
            // notification.
            String issueHash = SettingsManager.getIssueHash(_context, id);

            Intent resultNotifIntent = KioskApplicationUtils
                    .getReaderIntent(_context, zipFileName, issueHash, id);

            // building DownloadUrlTask
            DownloadUrlTask dlTask = new DownloadUrlTask(c, dlZaveUrl,
                    zaveFileName);
            final Intent resultNotifIntentP = resultNotifIntent;
            final Bitmap bitmapP = bitmap;
            final Uri uriP = uri;
            // HashMap subclass filled in an instance initializer; it declares a serialVersionUID
            // because HashMap is serializable.
            dlTask.setTag(new HashMap<String, Object>() {
                private static final long serialVersionUID = 8011043291339396960L;

                {
                    put(TAG_KEY_TASK_INFO,
                            new TaskInfo(
                                    com.ruizimag.ruizi2013.R.drawable.afdptek_ic_launcher,
                                    bitmapP, uriP, _mainTabIntent,
                                    resultNotifIntentP,
                                    null,
                                    _context.getString(R.string.afdptek_notif_persistent_title),
                                    issue.getName(),
                                    issue.getName(),
                                    c.getString(R.string.afdptek_notif_success_txt),
                                    issue.getName(),
                                    c.getString(R.string.afdptek_notif_failed_txt),
                                    issue.getName(),
                                    c.getString(R.string.afdptek_notif_failed_txt)));
                    put(TAG_KEY_ISSUE_ID,
                            issue.getId());
                }
            });

            // Bound before posting so no early event is missed.
            bindTask(dlTask);

            // buildingUnzipTaskTask
            UnzipTask uzTask = new UnzipTask(c, zaveFileName, zip, true);
            uzTask.setTag(new HashMap<String, Object>() {
                private static final long serialVersionUID = -8965387981918259705L;

                {
                    put(TAG_KEY_ISSUE_ID,
                            issue.getId());
                }
            });

            // The unzip task is never posted on its own; it runs through its link to the download
            // task.
            bindTask(uzTask);

            // Add tasks
            dlTask.linkedTo(uzTask);

            // Recorded before posting, so a caller asking right after getZave already sees the
            // download task ID.
            _issueIDToFirstLinkedTasksRunning.put(issue.getId(),
                    dlTask.getId());

            _taskManagerProxy.postSerial(dlTask);

        } catch (MalformedURLException e) {
            // Any setup failure is reported to every listener as a stopped, unsuccessful and
            // finished task, the same way in both catch branches.
            e.printStackTrace();

            for (ZaveDownloadListener l : _listeners) {
                l.onTaskStopped(issue.getId(), false, e, true);
            }
        } catch (Exception e) {
            e.printStackTrace();

            for (ZaveDownloadListener l : _listeners) {
                l.onTaskStopped(issue.getId(), false, e, true);
            }
        }

    }

    /**
     * Scans every entry and keeps the last match, which for map keys is the only one; returns -1
     * when the issue has no running chain.
     */
    public long getDownloadTaskIDForIssueID(String issueID) {
        long taskID = -1;

        for (Map.Entry<String, Long> entry : _issueIDToFirstLinkedTasksRunning
                .entrySet()) {
            String currentIssueID = entry.getKey();
            Long currentTaskId = entry.getValue();

            if (currentIssueID.equals(issueID)) {
                taskID = currentTaskId;
            }
        }

        return taskID;
    }

    // Private
    private Bitmap getThumbBitmap(Context c, Bitmap bitmap) {
        final Bitmap nBitmap;

        if (bitmap == null) {
            nBitmap = null;
        }
        else {
            // The width is 50 dp in pixels and the height keeps the aspect ratio: a 200 by 300
            // bitmap with 50 dp at 100 px gives 100 by 150. Multiplying before dividing limits
            // integer rounding.
            int width = Pixels.convertDipsToPixels(c, 50);
            int height = bitmap.getHeight() * width / bitmap.getWidth();

            nBitmap = Bitmap
                    .createScaledBitmap(bitmap, width, height, true);
        }

        return nBitmap;
    }

    // Listeners
    public void removeListener(ZaveDownloadListener o) {
        // Listeners are kept without duplicates, so each is told of an event once.
        if (_listeners.contains(o)) {
            _listeners.remove(o);
        }
    }

    public void addListener(ZaveDownloadListener o) {
        if (!_listeners.contains(o)) {
            _listeners.add(o);
        }
    }

    private List<ZaveDownloadListener> _listeners;

    /**
     * A finished download reports success with allTasksFinished false, since the linked unzip step
     * still has to run; the map entry is kept for it.
     */
    private GenericEvent<String[]> _dlCompleteListener = new GenericEvent<String[]>() {

        @Override
        public void performed(Object sender, EventArgs<String[]> progress) {
            long taskId = ((Task<?, ?, ?>)sender).getId();
            // Should not be null
            String issueID = (String)((HashMap<?, ?>)((Task<?, ?, ?>)sender)
                    .getTag()).get(TAG_KEY_ISSUE_ID);

            perfomTaskStopped(taskId, DOWNLOAD_ID, issueID, true, null, false);
        }
    };

    /**
     * A cancelled download drops the issue's entry and reports a CancellationException as a
     * finished, failed chain.
     */
    private SimpleEvent _dlCancelListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            long taskId = ((Task<?, ?, ?>)sender).getId();
            // Should not be null
            String issueID = (String)((HashMap<?, ?>)((Task<?, ?, ?>)sender)
                    .getTag()).get(TAG_KEY_ISSUE_ID);

            // No longer linked to any task
            _issueIDToFirstLinkedTasksRunning.remove(issueID);

            // close when task is stopped
            perfomTaskStopped(taskId, DOWNLOAD_ID, issueID, false, new CancellationException(), true);
        }
    };

    /**
     * A failed download drops the issue's entry and hands the task's own exception to listeners.
     */
    private GenericEvent<Exception> _dlExceptionListener = new GenericEvent<Exception>() {

        @Override
        public void performed(Object sender, EventArgs<Exception> exception) {
            long taskId = ((Task<?, ?, ?>)sender).getId();
            // Should not be null
            String issueID = (String)((HashMap<?, ?>)((Task<?, ?, ?>)sender)
                    .getTag()).get(TAG_KEY_ISSUE_ID);

            // No longer linked to any task
            _issueIDToFirstLinkedTasksRunning.remove(issueID);

            // close when task is stopped
            perfomTaskStopped(taskId, DOWNLOAD_ID, issueID, false, exception.getValue1(), true);
        }
    };

    private GenericEvent<SimpleProgress> _dlProgressListener = new GenericEvent<SimpleProgress>() {

        @Override
        public void performed(Object sender, EventArgs<SimpleProgress> progress) {

            // Progress arriving after cancellation is ignored, so listeners get no updates once a
            // stop may have been reported.
            if (!((Task<?, ?, ?>)sender).isCancelled()) {
                // Should not be null
                String issueID = (String)((HashMap<?, ?>)((Task<?, ?, ?>)sender)
                        .getTag()).get(TAG_KEY_ISSUE_ID);

                int progressTmp;

                // An indeterminate download is reported as -1 instead of a value read from the
                // progress object.
                if (((Task<?, ?, ?>)sender).isIndeterminateProgress()) {
                    progressTmp = -1;
                }
                else {
                    progressTmp = progress.getValue1().getProgress();
                }

                for (ZaveDownloadListener l : _listeners) {
                    l.onDownloadProgress(issueID, progressTmp);
                }

            }
        }
    };

    private GenericEvent<String> _uzCompleteListener = new GenericEvent<String>() {

        @Override
        public void performed(Object sender, EventArgs<String> progress) {
            long taskId = ((Task<?, ?, ?>)sender).getId();
            // Should not be null
            String issueID = (String)((HashMap<?, ?>)((Task<?, ?, ?>)sender)
                    .getTag()).get(TAG_KEY_ISSUE_ID);

            // No longer linked to any task
            _issueIDToFirstLinkedTasksRunning.remove(issueID);

            // Completed extraction ends the chain, so it reports success with allTasksFinished
            // true.
            perfomTaskStopped(taskId, UNZIP_ID, issueID, true, null, true);
        }
    };

    private GenericEvent<SimpleProgress> _uzProgressListener = new GenericEvent<SimpleProgress>() {

        @Override
        public void performed(Object sender, EventArgs<SimpleProgress> progress) {
            // Extraction progress is forwarded unchanged, as the unzip task has no indeterminate
            // case here.
            if (!((Task<?, ?, ?>)sender).isCancelled()) {
                // Should not be null
                String issueID = (String)((HashMap<?, ?>)((Task<?, ?, ?>)sender)
                        .getTag()).get(TAG_KEY_ISSUE_ID);

                for (ZaveDownloadListener l : _listeners) {
                    l.onExtractionProgress(issueID, progress.getValue1()
                            .getProgress());
                }
            }
        }
    };

    /**
     * Notifies each listener in registration order with the issue ID, result, error and whether
     * the chain is over.
     */
    private void perfomTaskStopped(final long taskId, final String taskType,
            final String issueId, final boolean success, final Exception e, final boolean allTasksFinished){

            for (ZaveDownloadListener l : _listeners) {

                l.onTaskStopped(issueId, success, e, allTasksFinished);

            }
        }

    /**
     * onTaskStopped gets allTasksFinished false only after a successful download; cancel, download
     * failure, setup failure and unzip completion pass true.
     */
    public interface ZaveDownloadListener {

        public void onTaskStopped(String issueId, boolean success, final Exception e, boolean allTasksFinished);

        public void onDownloadProgress(String issueId, int progress); // WARNING: Beware non determinate state here, -1 progress

        public void onExtractionProgress(String issueId, int progress);

    }

    /**
     * Called once per bindAllTasks, after all returned tasks are bound, with the issue ID of each
     * task.
     */
    public interface TasksListener {

        public void onAllTasksBinded(List<String> issueIDs);

    }
}
