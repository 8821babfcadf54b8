/*
 * Connects the kiosk screens to KioskKitController and ZaveDownloadManager. It keeps the issue
 * lists, turns KioskKit, download and dialog callbacks into per-issue state flags, and passes
 * changes on to one KioskContentListener and any number of KioskListeners. One shared instance is
 * handed out by getInstance, and a new one is built after unbindResources clears the context. The
 * issue lists are rebuilt on a background task by udpatetIssuesFromDB and swapped in afterwards.
 * Buying, downloading, reading and deleting each lock TouchLocker until their asynchronous step
 * answers. Progress refreshes are throttled by one static timer.
 */
package com.ralvavan.dp.template.kiosk.dal;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.template.kiosk.KioskApplication;
import com.ralvavan.dp.template.kiosk.KioskConstants;
import com.ralvavan.dp.template.kiosk.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.ralvavan.dp.template.kiosk.utils.TouchLocker;
import com.ralvavan.dp.template.kiosk.utils.ZaveDownloadManager;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.ruizimag.ruizi2013.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the listener for the issue view buttons, KioskKit login, issue and purchase events,
 * subscription events, download progress, and its own dialog answers, so every event source
 * reaches the same issue objects.
 */
public class KioskController implements IssueView.IssueActionListener, KioskKitControllerListener, KioskKitSubscriptionListener, ZaveDownloadManager.ZaveDownloadListener,
    DialogUtils.SimpleQuestionListener {

    /**
     * Single receiver set through setKioskContentListener; every perform method that uses it does
     * nothing while it is null.
     */
    public interface KioskContentListener {
        public void onErrorHappened(String msgError);

        public void onErrorKioskKitHappened(ConnectionError error);

        public void onKioskContentChanged();

        public void readerShouldStart(IssueKiosk issue);

        public void shouldDisplayIssue(IssueKiosk issue);
    }

    /**
     * Dialogs are delegated to this receiver; if none is set, performShowInfoDialog shows nothing,
     * so the new-version and cancel-download prompts are skipped and their callbacks never run.
     */
    public interface KioskDialogListener {
        public void showInfoDialog(int resourceIconID, String title, String content,
            DialogUtils.SimpleQuestionListener dialogListener);
    }

    /**
     * Called by udpatetIssuesFromDB only after the freshly loaded lists have replaced the contents
     * of the controller's fields.
     */
    private interface OnIssuesUpdated {
        public void onIssuesUpdated(List<IssueKiosk> issues);
    }

    private static KioskController _instance = null;

    /**
     * Reuses the shared controller unless there is none or unbindResources has cleared its
     * context. For example, after unbindResources the next call builds a fresh controller, which
     * registers itself with KioskKitController again.
     */
    public static KioskController getInstance(final Context c) {
        if (_instance == null || !_instance.hasContext()) {
            _instance = new KioskController(c);
        }
        return _instance;
    }

    /**
     * Becomes true on the first login failure of type NoConnectionError and goes back to false
     * only through resetOnlineState.
     */
    private static boolean IKNOW_IM_OFFLINE = false;

    /**
     * Used by deleteIssueFromSDCard to get back from its worker thread before the lock and the
     * deleting flag are cleared.
     */
    private static final Handler sHandler = SafeHandler.getInstance().createHandler();

    /**
     * Shared by download and extraction progress across all issues: a refresh fires only when more
     * than REFRESH_MIN_DELAY ms have passed since the last one. With the last refresh at 0, an
     * update at 1500 ms is skipped and one at 2001 ms refreshes.
     */
    private static long refreshFrequenceTimer = 0;
    private static long REFRESH_MIN_DELAY = 2 * 1000; // 2s

    /**
     * Holds the application context from construction, or whatever context updateContext passes
     * in; it is null after unbindResources, which makes getInstance build a new controller.
     */
    private Context _context;
    private boolean _isInitialized;
    private KioskKitController _kkcontroller;
    /**
     * Full list shown in the kiosk; the selling and acquired lists below hold the same IssueKiosk
     * objects, picked by their flags.
     */
    private List<IssueKiosk> _displayedIssues;
    private List<IssueKiosk> _acquiredIssues;
    private List<IssueKiosk> _sellingIssues;
    /**
     * Id of the issue whose purchase is pending. It is set in onBuyButtonClicked and cleared by
     * onError or onIssueBought.
     */
    private String _currentIssueBuying;
    private KioskContentListener _kioskContentlistener;
    private KioskDialogListener _kioskDialogListener;
    /**
     * Created on the first addKioskListener; the copy-on-write list lets listeners be added while
     * an event is being sent.
     */
    private CopyOnWriteArrayList<KioskListener> _kioskListeners;
    private OnKioskKitInitializedListener _onKioskKitInitializedListener;

    /**
     * When KioskKit is not yet initialized, initialization waits for its callback and a first
     * database load and then runs setInitialized with the reported flag; otherwise setInitialized
     * runs at once. In both cases the controller then registers itself for KioskKit events.
     */
    private KioskController(Context context) {
        super();

        // The application context is stored so the long-lived shared instance keeps no Activity
        // passed in.
        _context = context.getApplicationContext();

        _isInitialized = false;
        _displayedIssues = new ArrayList<IssueKiosk>();
        _acquiredIssues = new ArrayList<IssueKiosk>();
        _sellingIssues = new ArrayList<IssueKiosk>();
        _kioskContentlistener = null;
        _currentIssueBuying = null;

        _kkcontroller = KioskKitController.getInstance(context);
        if (!_kkcontroller.isInitialized()) {
            _kkcontroller.setOnKioskKitInitializedListener(new OnKioskKitInitializedListener() {

                @Override
                public void onKioskKitInitialized(final boolean isInitialized) {

                    udpatetIssuesFromDB(new OnIssuesUpdated() {
                        @Override
                        public void onIssuesUpdated(final List<IssueKiosk> issues) {
                            // _isInitialized becomes true whatever the flag says; the flag itself
                            // is only passed on to the external initialization listener.
                            setInitialized(isInitialized);
                        }
                    });

                }
            });

        } else {
            setInitialized(true);
        }

        // Add the listeners
        _kkcontroller.addKioskKitControllerListener(this);
        _kkcontroller.addKioskKitSubscriptionListener(this);
    }

    /**
     * Referencing sHandler here runs the class's static initialization during this call if the
     * class has not been loaded yet, so sHandler is created at that point.
     */
    public static void initHandler() {
        // init a dummy Handler to get the UI Thread Handler context
        sHandler.getLooper();
    }

    /**
     * Stores the given context as it is, with no conversion to the application context; a non-null
     * value stops getInstance from rebuilding the controller.
     */
    public void updateContext(final Context context) {
        _context = context;
    }

    /**
     * Starts the connection first, then marks the controller initialized, then tells the external
     * listener, and finally the KioskListeners.
     */
    private void setInitialized(final boolean isInitialized) {
        // Do all the controller stuff
        initConnection();

        // Set all internal data
        _isInitialized = true;

        if (_onKioskKitInitializedListener != null) {
            _onKioskKitInitializedListener.onKioskKitInitialized(isInitialized);
        }

        performInitialization();
    }

    /**
     * There is no duplicate check, so a listener added twice receives every event twice.
     */
    public void addKioskListener(final KioskListener listener) {
        if (_kioskListeners == null) {
            _kioskListeners = new CopyOnWriteArrayList<KioskListener>();
        }

        _kioskListeners.add(listener);
    }

    public void setOnKiosKitInitializedListener(final OnKioskKitInitializedListener onKioskKitInitializedListener) {
        this._onKioskKitInitializedListener = onKioskKitInitializedListener;
    }

    /**
     * This and the other perform methods below send one event to each KioskListener in the order
     * they were added, and do nothing before the first addKioskListener.
     */
    private void performInitialization() {
        if (_kioskListeners != null) {
            for (KioskListener l : _kioskListeners) {
                l.onInitialized();
            }
        }
    }

    private void performDownload(final Issue issue) {
        if (_kioskListeners != null) {
            for (KioskListener l : _kioskListeners) {
                l.onDownload(issue);
            }
        }
    }

    private void performBuy(final String productId, final String orderId, final Issue issue) {
        if (_kioskListeners != null) {
            for (KioskListener l : _kioskListeners) {
                l.onBuy(productId, orderId, issue);
            }
        }
    }

    private void performIssueBought(final Issue issue, final String orderId) {
        if (_kioskListeners != null) {
            for (KioskListener l : _kioskListeners) {
                l.onIssueBought(issue, orderId);
            }
        }
    }

    private void performSubscription(final String orderId) {
        if (_kioskListeners != null) {
            for (KioskListener l : _kioskListeners) {
                l.onSubscription(orderId);
            }
        }
    }

    private void performSubscriptionBought(final String orderId) {
        if (_kioskListeners != null) {
            for (KioskListener l : _kioskListeners) {
                l.onSubscriptionBought(orderId);
            }
        }
    }

    /**
     * Connects when KioskKit is not connected. Otherwise, if no issue has been loaded yet, it
     * reports NoIssuesError to the content listener; for example, already connected with zero
     * displayed issues gives that error, while one loaded issue gives nothing.
     */
    public void initConnection() {
        if (_kkcontroller != null && !_kkcontroller.isConnected()) {
            _kkcontroller.connect();
        } else if (this._displayedIssues.size() == 0) {
            performErrorKioskKitHappened(ConnectionErrorFactory.getInstance(_context).getError(
                ConnectionError.ConnectionErrorType.NoIssuesError));
        }
    }

    public boolean isInitialized() {
        return _isInitialized;
    }

    /**
     * False only after the context is set to null, as unbindResources does.
     */
    private boolean hasContext() {
        return _context == null ? false : true;
    }

    /**
     * Subscribes to download progress and completion; removeListeners undoes this.
     */
    public void bindResources() {
        ZaveDownloadManager downloadManager = ZaveDownloadManager.getInstance(_context);
        downloadManager.addListener(this);
    }

    /**
     * Only asks KioskKit to fetch the list; the result arrives through onIssueListUpdated, which
     * reloads from the database.
     */
    public void updateIssues() {
        _kkcontroller.requestAllIssues();
    }

    /**
     * Wraps each Issue in a new IssueKiosk, so the download flags start at their defaults until
     * udpatetIssuesFromDB copies them over.
     */
    public List<IssueKiosk> getIssues(final KioskKitController controller) {
        List<IssueKiosk> issuesKiosk = new ArrayList<IssueKiosk>();
        List<Issue> issues = controller.getAllIssues();
        for (Issue issue : issues) {
            issuesKiosk.add(new IssueKiosk(issue));
        }
        return issuesKiosk;
    }

    public String getThumbURLFromIssue(final String issueID) {
        return _kkcontroller.getThumbUrlForIssue(issueID);
    }

    public String getThumbURLFromIssue(final String issueID, final Point size) {
        return _kkcontroller.getThumbUrlForIssue(issueID, size);
    }

    public void bindAllTasks() {
        // Once the download manager reports the issue ids whose tasks it reattached, every
        // displayed issue missing from that list has its download and extraction state cleared.
        // For example, with A and B displayed and only B bound, A loses its downloading flags and
        // progress.
        ZaveDownloadManager.getInstance(_context).bindAllTasks(new ZaveDownloadManager.TasksListener() {

            @Override
            public void onAllTasksBinded(final List<String> issuesIDBinded) {
                for (IssueKiosk issue : _displayedIssues) {
                    boolean isFinded = false;
                    // Linear search that stops at the first matching id.
                    for (int i = 0; i < issuesIDBinded.size() && !isFinded; i++) {
                        if (issue.getId().equals(issuesIDBinded.get(i))) {
                            isFinded = true;
                        }
                    }

                    if (!isFinded) {
                        issue.setDownloadStarted(false);
                        issue.setDownloading(false);
                        issue.setExtracting(false);
                        issue.setDownloadCancelling(false);
                        issue.setExtractProgress(0);
                        issue.setDownloadProgress(0);
                    }
                }
                // The logged time covers only the content-changed notification.
                long startTime = SystemClock.uptimeMillis();

                performContentChanged();

                long endTime = SystemClock.uptimeMillis();
                Log.e("KioskController", "bindAllTasks : " + (endTime - startTime) + "ms");
            }
        });
    }

    public boolean isIssuesRetrieved() {
        return this._displayedIssues.size() != 0;
    }

    /**
     * Builds new displayed, selling and acquired lists in the background from the KioskKit
     * database, then replaces the contents of the three fields and calls the optional callback.
     */
    private void udpatetIssuesFromDB(final OnIssuesUpdated onIssuesUpdated) {

        BaseAsyncTask<Void, Void, Boolean> updateIssuesAsyncTask = new BaseAsyncTask<Void, Void, Boolean>() {
            List<IssueKiosk> acquiredIssues = new ArrayList<IssueKiosk>();
            List<IssueKiosk> sellingIssues = new ArrayList<IssueKiosk>();
            List<IssueKiosk> displayedIssues = new ArrayList<IssueKiosk>();

            @Override
            protected Boolean doInBackground(final Void... params) {

                long startTime = SystemClock.uptimeMillis();
                // A snapshot of the current list, so the previous wrappers can hand their download
                // state to the new ones.
                final List<IssueKiosk> issues = new ArrayList<IssueKiosk>(_displayedIssues);
                if (issues.isEmpty()) {
                }

                List<IssueKiosk> issuesFromDB = getIssues(_kkcontroller);

                                displayedIssues.addAll(issuesFromDB);

                // Carry over the download states of the previous list
                for (IssueKiosk issue : displayedIssues) {
                    for (IssueKiosk lastIssue : issues) {
                        if (issue.getId().equals(lastIssue.getId())) {
                            issue.setDownloadStarted(lastIssue.isDownloadStarted());
                            issue.setDownloading(lastIssue.isDownloading());
                            issue.setExtracting(lastIssue.isExtracting());
                            issue.setExtractProgress(lastIssue.getExtractProgress());
                            issue.setDownloadProgress(lastIssue.getDownloadProgress());
                            issue.setDownloadCancelling(lastIssue.isDownloadCancelling());
                        }
                    }

                    // An issue can land in both the selling and the acquired list if both of its
                    // flags are true.
                    if (issue.isAvailable()) {
                        sellingIssues.add(issue);
                    }

                    if (issue.isAcquired()) {
                        acquiredIssues.add(issue);
                    }
                }

                long endTime = SystemClock.uptimeMillis();
                Log.e("KioskController", "getIssues from DB : " + (endTime - startTime) + "ms");
                // onPostExecute does not look at this result.
                return null;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);

                // Contents are replaced rather than the fields reassigned, so lists already
                // returned by getAcquiredIssues and getSellingIssues show the new data.
                _displayedIssues.clear();
                _displayedIssues.addAll(displayedIssues);

                _sellingIssues.clear();
                _sellingIssues.addAll(sellingIssues);
                _acquiredIssues.clear();
                _acquiredIssues.addAll(acquiredIssues);

                if (onIssuesUpdated != null) {
                    onIssuesUpdated.onIssuesUpdated(displayedIssues);
                }
            }
        };
        updateIssuesAsyncTask.submit();

    }

    /**
     * Checks every displayed issue and keeps the last one whose id matches; returns null when none
     * does.
     */
    public IssueKiosk getIssueForID(final String issueID) {
        IssueKiosk result = null;
        for (IssueKiosk issue : _displayedIssues) {
            if (issue.getId().contentEquals(issueID)) {
                result = issue;
            }
        }
        return result;
    }

    /**
     * Checks only whether a file exists at the path built from the issue id.
     */
    public static boolean isIssueDownloaded(final IssueKiosk issue) {
        File issueFile = new File(KioskConstants.buildIssueFilePath(issue.getId()));
        return issueFile.exists();
    }

    /**
     * Marks the issue as started with zero progress and refreshes before the source request, so
     * the UI reacts at once. The touch lock stays on across the request: on success
     * performDownload releases it; on error it is released here and the started flag is cleared.
     */
    public void downloadShouldStart(final IssueKiosk issue) {
        TouchLocker.getInstance().lock();

        final String issueId = issue.getId();

        issue.setDownloadStarted(true);
        issue.setDownloading(false);
        issue.setExtracting(false);
        issue.setDownloadProgress(0);
        issue.setExtractProgress(0);
                performContentChanged();

        _kkcontroller.requestSourceForIssue(issueId, null, new SourceIssueListener() {

            @Override
            public void onIssueSourceFinished(final String issueId, final String source, final String hashInternalFileName,
                final ConnectionError error) {

                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    performDownload(source, issueId, hashInternalFileName);
                } else {
                    TouchLocker.getInstance().unlock();

                    issue.setDownloadStarted(false);
                    performContentChanged();
                    performErrorKioskKitHappened(error);
                }
            }
        });

    }

    /**
     * The controller asks no questions that need cancel handling, so this does nothing.
     */
    @Override
    public void dialogCancelled(final Object tag) {

    }

    /**
     * Runs the tag only when it is a Runnable and the answer is positive.
     */
    @Override
    public void dialogResponse(final boolean positive, final Object tag) {
        if (positive && tag instanceof Runnable) {
            ((Runnable) tag).run();
        }
    }

    /**
     * Saves the hash before the download starts so onReadButtonClicked can later compare it with
     * the server's; onTaskStopped clears it when the task fails. It then starts the download for
     * the displayed issue with this id, notifies the KioskListeners and releases the lock.
     */
    public void performDownload(final String sourceUrl, final String issueId, final String hash) {

        SettingsManager.addIssueHash(_context, issueId, hash);

        IssueKiosk issueToDownload = getIssueForID(issueId);

        ZaveDownloadManager _downloadManager = ZaveDownloadManager.getInstance(_context);
        // Add the listeners
        _downloadManager.addListener(this);

        // Start the download
        _downloadManager.getZave(_context, issueToDownload, sourceUrl);

        performDownload(issueToDownload);

        TouchLocker.getInstance().unlock();
    }

    /**
     * Sets the deleting flag, removes the issue directory on a worker thread, then posts back
     * through sHandler to release the lock taken by deleteContentForIssue and clear the flag. The
     * application context must be a KioskApplication for the path to be built.
     */
    private void deleteIssueFromSDCard(final IssueKiosk issue) {
        issue.setDeleting(true);
        performContentChanged();

        Thread deletedIssueThread = new Thread(new Runnable() {

            @Override
            public void run() {
                FileUtils.deleteDirectory(KioskConstants.buildIssueFilePath((KioskApplication)_context
                    .getApplicationContext(), issue.getId()));

                                sHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        TouchLocker.getInstance().unlock();

                        issue.setDeleting(false);
                                performContentChanged();
                    }
                });
            }
        });

        // One step below Thread.NORM_PRIORITY (5), so deletion yields to normal-priority work.
        deletedIssueThread.setPriority(4);
        deletedIssueThread.start();

    }

    /**
     * Issue state is updated on every call, but the UI refresh is throttled; the final state is
     * always shown because onTaskStopped refreshes without throttling.
     */
    @Override
    public void onDownloadProgress(final String issueID, final int progress) {
        IssueKiosk issue = getIssueForID(issueID);
        if (issue != null) {
            issue.setDownloadStarted(true);
            issue.setDownloading(true);
            issue.setExtracting(false);
            issue.setDownloadProgress(progress);
            issue.setExtractProgress(0);
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - refreshFrequenceTimer > REFRESH_MIN_DELAY) {
            refreshFrequenceTimer = currentTime;
                        performContentChanged();
        }

    }

    @Override
    public void onExtractionProgress(final String issueID, final int progress) {
        // Calls with progress 0 are ignored entirely, flags and refresh both.
        if (progress != 0) {
            IssueKiosk issue = getIssueForID(issueID);
            if (issue != null) {
                issue.setDownloadStarted(true);
                issue.setDownloading(false);
                issue.setExtracting(true);
                issue.setExtractProgress(progress);
                // Download progress is pinned to 100 because extraction follows a finished
                // download.
                issue.setDownloadProgress(100);
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime - refreshFrequenceTimer > REFRESH_MIN_DELAY) {
                refreshFrequenceTimer = currentTime;
                                performContentChanged();
            }
        }
    }

    /**
     * On failure the stored hash is cleared, so the next read finds no stored hash and opens the
     * reader without asking about a new version. Issue flags are reset only when allTasksFinished
     * is true. Cancellation exceptions are not reported, so a user cancel shows no error, and the
     * content is always refreshed.
     */
    @Override
    public void onTaskStopped(final String issueID, final boolean success, final Exception e,
        final boolean allTasksFinished) {
        if (!success) {
            SettingsManager.addIssueHash(_context, issueID, null);
        }

        if (allTasksFinished) {
            IssueKiosk issue = getIssueForID(issueID);

            if (issue != null) {
                issue.setDownloadStarted(false);
                issue.setDownloading(false);
                issue.setExtracting(false);
                issue.setDownloadCancelling(false);
                issue.setExtractProgress(0);
                issue.setDownloadProgress(0);
            }
        }

        if (e != null && !(e instanceof CancellationException)) {
            performErrorHappened(e.getMessage());
        }

                performContentChanged();
    }

    private void performErrorKioskKitHappened(final ConnectionError error) {
        if (_kioskContentlistener != null) {
            _kioskContentlistener.onErrorKioskKitHappened(error);
        }
    }

    private void performErrorHappened(final String msgError) {
        if (_kioskContentlistener != null) {
            _kioskContentlistener.onErrorHappened(msgError);
        }
    }

    public void performContentChanged() {
        if (_kioskContentlistener != null) {
            _kioskContentlistener.onKioskContentChanged();
        }
    }

    /**
     * Tells the content listener first, then each KioskListener, in that order.
     */
    public void performStartReader(final IssueKiosk issue) {
        if (_kioskContentlistener != null) {
            _kioskContentlistener.readerShouldStart(issue);
        }

        if (_kioskListeners != null) {
            for (KioskListener l : _kioskListeners) {
                l.onRead(issue);
            }
        }
    }

    /**
     * The lock taken here is released by the posted runnable once the directory has been deleted.
     */
    public void deleteContentForIssue(final IssueKiosk issue) {
        TouchLocker.getInstance().lock();
        deleteIssueFromSDCard(issue);
    }

    @Override
    public void onBackgroundClicked(final View v, final IssueKiosk issue) {
        if (_kioskContentlistener != null) {
            _kioskContentlistener.shouldDisplayIssue(issue);
        }
    }

    /**
     * Offline, the reader opens at once. Online, the touch lock is held until KioskKit answers
     * with the source. If a hash was stored and differs from the server's (stored h1, server h2),
     * the user is asked whether to download the new version; if none was stored, or they match, or
     * the request failed, the local copy opens.
     */
    @Override
    public void onReadButtonClicked(final View v, final IssueKiosk issue) {

        if (Internet.checkInternetConnection(_context)) {
            TouchLocker.getInstance().lock();

            _kkcontroller.requestSourceForIssue(issue.getId(), null, new SourceIssueListener() {

                @Override
                public void onIssueSourceFinished(final String issueId, final String source, final String hashInternalFileName,
                    final ConnectionError error) {

                    TouchLocker.getInstance().unlock();

                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                        String lastHash = SettingsManager.getIssueHash(_context, issueId);

                        if (lastHash != null && !hashInternalFileName.equals(lastHash)) {
                            performShowDownloadAVEVersionDialog(source, issueId, hashInternalFileName);
                                                performContentChanged();
                        } else {
                            performStartReader(issue);
                        }
                    } else {
                        performStartReader(issue);
                    }

                }
            });

        } else {
            performStartReader(issue);
        }

    }

    @Override
    public void onDeleteButtonClicked(final View v, final IssueKiosk i) {
        deleteContentForIssue(i);
    }

    /**
     * Looks up the running task id for this issue through the view's context and hands it to the
     * confirmation dialog.
     */
    @Override
    public void onDownloadCancelButtonClicked(final View v, final IssueKiosk issue) {
        long taskID = ZaveDownloadManager.getInstance(v.getContext())
            .getDownloadTaskIDForIssueID(issue.getId());
        performShowCancelDownloadDialog(issue, taskID);
    }

    @Override
    public void onDownloadButtonClicked(final View v, final IssueKiosk i) {
        downloadShouldStart(i);
    }

    /**
     * The touch lock is kept on after a successful request and released only by onError or
     * onIssueBought; an error returned at once by buyIssue releases it here and is reported.
     */
    @Override
    public void onBuyButtonClicked(final View v, final IssueKiosk i) {
        TouchLocker.getInstance().lock();
        _currentIssueBuying = i.getId();

        final ConnectionError connectionError = _kkcontroller.buyIssue(v.getContext(), i);

        performContentChanged();

        if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
                        TouchLocker.getInstance().unlock();
                        performErrorKioskKitHappened(connectionError);
                }
    }

    @Override
    public void onLoginSuccess(final KioskKitController controller) {
    }

    /**
     * The content is refreshed and the error is reported on every failure; the only extra effect
     * is setting IKNOW_IM_OFFLINE the first time the failure is NoConnectionError.
     */
    @Override
    public void onLoginFailed(final KioskKitController controller, final ConnectionError error) {
        performContentChanged();

        if (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError && !IKNOW_IM_OFFLINE) {
            IKNOW_IM_OFFLINE = true;
        } else if (IKNOW_IM_OFFLINE) {
            if (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) {
                // Do nothing here
            }
        }

        performErrorKioskKitHappened(error);
    }

    /**
     * Lets the next NoConnectionError login failure set IKNOW_IM_OFFLINE again.
     */
    public static void resetOnlineState() {
        IKNOW_IM_OFFLINE = false;
    }

    /**
     * A KioskKit list update triggers a full database reload, then a refresh once the new lists
     * are in place.
     */
    @Override
    public void onIssueListUpdated(final KioskKitController controller) {
        udpatetIssuesFromDB(new OnIssuesUpdated() {
            @Override
            public void onIssuesUpdated(final List<IssueKiosk> issues) {
        performContentChanged();
            }
        });
    }

    @Override
    public void onIssueContentUpdated(final KioskKitController controller, final Issue issue) {

    }

    /**
     * Releases the touch lock and clears the buying flag of any pending purchase. Errors of type
     * UserCancelNoError are not passed on.
     */
    @Override
    public void onError(final KioskKitController controller, final ConnectionError error) {
        TouchLocker.getInstance().unlock();
        if (_currentIssueBuying != null) {
            getIssueForID(_currentIssueBuying).setBuying(false);
            _currentIssueBuying = null;
            performContentChanged();
        }

        if (error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError) {
            performErrorKioskKitHappened(error);
        }
    }

    /**
     * Releases the purchase lock, then marks the issue acquired and starts its download at once,
     * and downloadShouldStart locks again. When the issue is not displayed yet, the lists are
     * reloaded first, and the listeners and downloadShouldStart get a wrapper built from the
     * callback's Issue. That wrapper is a separate object from the one the reload adds, and
     * performDownload later looks the issue up by id in the reloaded list.
     */
    @Override
    public void onIssueBought(final KioskKitController controller, final Issue issue, final String orderId) {
        TouchLocker.getInstance().unlock();
        _currentIssueBuying = null;

        final IssueKiosk issueKiosk = getIssueForID(issue.getId());

        if (issueKiosk != null) {
            issueKiosk.setBuying(false);
            issueKiosk.setAcquired(true);

            _acquiredIssues.add(issueKiosk);

            performIssueBought(issueKiosk, orderId);

                downloadShouldStart(issueKiosk);
            performContentChanged();
        } else {
            // Issue not known yet: reload the issues from the database first
            final IssueKiosk issueKioskWrapper = new IssueKiosk(issue);
            udpatetIssuesFromDB(new OnIssuesUpdated() {
                @Override
                public void onIssuesUpdated(final List<IssueKiosk> issues) {
                    performIssueBought(issueKioskWrapper, orderId);

                    downloadShouldStart(issueKioskWrapper);
                    performContentChanged();
                }
            });
        }
    }

    /**
     * A non-null issue means a single-issue purchase, with the sku as product id and the request
     * as order id; a null issue means a subscription, which receives only the request.
     */
    @Override
    public void onPurchaseRequestInitiated(final String sku, final String request, final Issue issue) {

        if (issue != null) {
            performBuy(sku, request, issue);
        } else {
            performSubscription(request);
        }

        Log.i("", "onPurchaseRequestInitiated, sku : " + sku + " , request :" + request);
    }

    public void setKioskDialogListener(final KioskDialogListener kioskDialogListener) {
        this._kioskDialogListener = kioskDialogListener;
    }

    public void performShowInfoDialog(final int resourceIconID, final String title,
        final String content, final DialogUtils.SimpleQuestionListener dialogListener) {
        if (_kioskDialogListener != null) {
            _kioskDialogListener.showInfoDialog(resourceIconID, title, content, dialogListener);
        }
    }

    /**
     * A positive answer downloads the new version with the server hash; a negative one opens the
     * copy already on the device. Both go through getInstance, so they act on whichever controller
     * is current when the user answers.
     */
    public void performShowDownloadAVEVersionDialog(final String source, final String issueId, final String hash) {
        performShowInfoDialog(android.R.drawable.ic_dialog_info,
            _context.getString(R.string.afdptek_dialog_title_information), _context
                .getString(com.ralvavan.stats.R.string.a_new_version_is_now_available__would_you_like_to_update_it__),
            new DialogUtils.SimpleQuestionListener() {

                @Override
                public void dialogResponse(final boolean positive, final Object tag) {
                    if (positive) {
                        KioskController.getInstance(_context).performDownload(source, issueId, hash);
                    } else {
                        IssueKiosk issue = KioskController.getInstance(_context).getIssueForID(issueId);
                        KioskController.getInstance(_context).performStartReader(issue);
                    }
                }

                @Override
                public void dialogCancelled(final Object tag) {
                }
            });
    }

    /**
     * On confirmation the task is looked up by id, and if it is found it is cancelled and the
     * issue is marked cancelling; the flags are cleared later by onTaskStopped. A task that cannot
     * be found leaves everything unchanged.
     */
    public void performShowCancelDownloadDialog(final IssueKiosk issue, final long taskID) {

        performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context
            .getString(R.string.afdptek_dialog_title_warning), _context.getResources().getString(
            R.string.afdptek_dialog_text_cancel_download), new DialogUtils.SimpleQuestionListener() {

            @Override
            public void dialogResponse(final boolean positive, final Object tag) {
                if (positive) {
                    TasksManagerProxy proxy = TasksManagerProxy.getInstance(_context);
                    proxy.find(taskID, new TasksManagerProxy.SearchTaskRequestListener() {

                        @SuppressWarnings({ "unchecked", "rawtypes" })
                        @Override
                        public void onTaskRequestReturned(final Task<?, ?, ?> res) {
                            if (res != null) {
                                res.cancel(false);
                                issue.setDownloadCancelling(true);
                                performContentChanged();
                            }
                        }
                    });

                }
            }

            @Override
            public void dialogCancelled(final Object tag) {

            }
        });
    }

    /**
     * Detaches only from the download manager; the KioskKit listeners stay until unbindResources.
     */
    public void removeListeners() {
        ZaveDownloadManager.getInstance(_context).removeListener(this);
    }

    public void unbindResources() {
        // After this, getInstance builds a new controller, and this one no longer listens to
        // KioskKit and the downloads. Calls on this instance that need _context fail.
        removeListeners();
        _kkcontroller.removeKioskKitControllerListener(this);
        _kkcontroller.removekioskKitSubscriptionListener(this);
        this._context = null;
    }

    public void setKioskContentListener(final KioskContentListener listener) {
        this._kioskContentlistener = listener;
    }

    /**
     * Returns the live list, not a copy; each database reload replaces its contents.
     */
    public List<IssueKiosk> getAcquiredIssues() {
        return this._acquiredIssues;
    }

    public List<IssueKiosk> getSellingIssues() {
        return this._sellingIssues;
    }

    /**
     * Fetches KioskKit issues using -1 and a one-entry filter map, clears their buying flag and
     * saves each. The touch lock is released whether or not any issue matched.
     */
    public void resetBuyingStates() {
        HashMap<String, Object> equals = new HashMap<String, Object>();
        equals.put("buuyingState", true);
        List<Issue> buyingIssues = _kkcontroller.getIssues(-1, equals);
        TouchLocker.getInstance().unlock();

        if (!buyingIssues.isEmpty()) {

            for (Issue i : buyingIssues) {
                i.setBuying(false);
                _kkcontroller.saveIssue(i);
            }

        }
    }

    @Override
    public void onSubscriptionFailed(final KioskKitController controller, final ConnectionError error) {

    }

    /**
     * The KioskListeners receive onSubscriptionBought with an empty order id string.
     */
    @Override
    public void onSubscriptionSuccess(final KioskKitController controller) {
        performSubscriptionBought("");
    }

    @Override
    public void onSubscritionsUpdated(final KioskKitController controller) {

    }
}
