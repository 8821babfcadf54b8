/*
 * Hosts the document reader: it reads the launch extras, waits for a first screen size, checks
 * that the document file exists and that its hash is valid, parses the document, then builds a
 * horizontal article pager with bars, popups and a touch event well. Control passes through
 * callbacks: initializeScreenSize runs checkIntegrety, onHashChecked starts parsing, and
 * documentControllerDidParseDocument runs initializeReader, which builds the reader UI at once or
 * later from onConfigurationChanged when the document needs another orientation. Once
 * _isReadyReader is true, navigation goes through goToPageInArticle and its perform helpers, which
 * fade the pager out, move it, and leave isAtIndex to record _numArticle and _numPage. Layout
 * element callbacks attach the AveActionController and the ReaderGlobalListener media listeners,
 * and the public static PORTRAIT_SCREEN_WIDTH and PORTRAIT_SCREEN_HEIGHT hold the screen size in
 * portrait terms.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralvavan.AFDebugTools.AFAveErrorReporter;
import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.debug.HierarchyViewerServer;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ILayoutPager;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.engine.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.Pager;
import com.ralvavan.dp.reader.engine.PreviewConstraint;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.tile.TileLoader;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupContainer;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementMediaVisitor;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.navigation.ReadingMotionNavigator;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.widget.HelpPopupView;
import com.ralvavan.dp.reader.widget.SettingsPopupView;
import com.ralvavan.dp.reader.widget.pager.PagerAdapterArticle;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener for the document controller, the pagers, the layout
 * containers, the bars, dialogs, the thumbnail thread, the hash check and multi-step animations,
 * so every asynchronous step of loading and navigation comes back into this one class.
 */
public class ReaderActivity extends Activity implements AVEDocumentController.AVEDocumentControllerListener,
        BrowseBar.BrowseBarListener, Pager.OnPagerChangeListener, LayoutContainer.OnSizeListener,
        LayoutContainer.OnCatchEventWellListener, MenuBar.MenuBarListener, LayoutContainer.OnLoadingListener,
        DialogUtils.SimpleQuestionListener, StackBar.OnClickStackBarListener,
        ReaderPDFPersistance.OnReaderPDFSettingsListener, ThumbLoaderBackgroundThread.OnLoadingThumbnailsListener,
        CheckHashAsyncTask.OnHashCheckedListener, AnimationMultiple.AnimationMultipleListener,
        MenuBar.CreateMenuItemListener {

    /**
     * In-place popup created by showPopup for popup types other than 1 and 2 when the content is
     * not a video; onConfigurationChanged dismisses it if it is still showing.
     */
    private LEPopupContainer lePopup = null;

    /**
     * Keys read by initReader; the path, issue ID and hash feed checkIntegrety and
     * CheckHashAsyncTask.
     */
    public static final String EXTRA_DOCUMENT_PATH = "ExtraDocumentPath";
    public static final String EXTRA_ISSUE_ID = "ExtraIssueID";
    public static final String EXTRA_ANDROID_HASH = "ExtraAndroidHash";
    public static final String EXTRA_RESULT_ISSUE_ID = "ExtraResIssueID";

    public static final String EXTRA_OPTION_RICHTEXT_SCROLLBAR_ALWAYS_VISIBLE = "ExtraOptionRichTextScrollBarAlwaysVisible";
    public static final String EXTRA_OPTION_SUBLAYOUT_SCROLLBAR_ENABLE = "ExtraOptionSubLayoutScrollBarEnable";
    public static final String EXTRA_OPTION_SUBLAYOUT_SCROLLBAR_ALWAYS_VISIBLE = "ExtraOptionSubLayoutScrollBarAlwaysVisible";
    public static final String EXTRA_OPTION_ALLOWS_PINCH_TO_ZOOM = "ExtraOptionAlloxsPinchToZoom";
    public static final String EXTRA_OPTION_DISPLAY_LOADING_ERRORS = "ExtraOptionDisplayloadingErrors";
    public static final String EXTRA_OPTION_LOG_ENABLE = "ExtraOptionLogEnable";
    public static final String EXTRA_OPTION_LOG_FILE_NAME = "ExtraOptionLogFile";

    /**
     * Tag given to the fatal error dialog; dialogCancelled and dialogResponse finish the activity
     * when they receive it, while an AveActionGoToWeb tag marks an external web confirmation
     * instead.
     */
    private static final String ACTION_DIALOG_ERROR = "ActionDialogError";

    public static final int REQUEST_CODE_FILE_PICKER = 4815;
    /**
     * Request code for MatriceViewActivity; onActivityResult reads "ArticleID" back from its
     * result and jumps to page 0 of that article.
     */
    public static final int REQUEST_CODE_MATRICE_VIEW = 4816;

    /**
     * Result codes sent as notificationId by broadcastMessage; a normal close (back press or close
     * menu item) sends -1 with a null message instead.
     */
    public static final int RESULT_CODE_ISSUEID_MISSING = 11;
    public static final int RESULT_CODE_PATH_MISSING = 12;
    public static final int RESULT_CODE_CANT_VALID_HASH = 13;
    public static final int RESULT_CODE_CANT_PARSE_DOCUMENT = 14;
    public static final int RESULT_CODE_CANT_FIND_DOCUMENT = 15;

    // Listeners
    private ReaderGlobalListener _globalListeners = new ReaderGlobalListener();

    /**
     * Copied from the launch intent by initReader and set back to null by resetReader.
     */
    private String _extraIssueID;
    private String _extraAndroidHash;
    protected String _extraDocumentPath;

    /**
     * Becomes true only at the end of buildReaderUI; onPause, onResume, onWindowFocusChanged,
     * onDestroy, onKeyDown and onConfigurationChanged test it before touching _pagerForArticles
     * and the bars, which are not built before that point.
     */
    private boolean _isReadyReader;

    // UI Elements
    private FrameLayout _rootLayout;
    /**
     * Full-screen overlay for the bars; it is added last to _rootLayout so bars draw above the
     * content.
     */
    private FrameLayout _barLayout;
    /**
     * Vertical stack holding the stack bar above the article pager.
     */
    private LinearLayout _contentLayout;
    /**
     * Top-level pager that scrolls between articles; each item is an ILayoutPager that may hold
     * its own page pager, reached through getLayoutPager(index).getPager().
     */
    private Pager _pagerForArticles;
    /**
     * Created with zero height in buildStackBar; toggleStackBar expands and collapses it.
     */
    private StackBar _stackBar;

    // Controllers
    private AVEDocumentController _documentController;
    /**
     * Built in buildReaderUI over _barLayout; shows, hides and auto-hides the menu, browse and
     * guided navigation bars.
     */
    private ReaderBarManager _readerBarManager;
    /**
     * These three are created in initControllers, keyed by issue ID or, when that is missing, by
     * document path.
     */
    private StatController _statController = null;
    private BookmarkController _bookmarkController = null;
    private ReaderPersistance _readerPersistance = null;

    // PopSettings
    private SettingsPopupView _settingsPopup;
    /**
     * While either popup is showing, the hideable condition set in buildReaderUI keeps the bars
     * from auto-hiding.
     */
    private HelpPopupView _helpPopupView;

    // Handler
    private Handler _handler;

    // Animation
    private AlphaAnimation _fadeInAnimation;
    private AlphaAnimation _fadeOutAnimation;

    // Guidednavigation;
    private EventWellLayout _eventWellLayout;
    /**
     * Created in launchReaderWithPath; it receives reading motion events in isAtIndex and keeps
     * the last detected event used by startGuidedNavigation(boolean).
     */
    private GuidedNavigationController _readerGuidedNavigation;

    /**
     * Guards initializeScreenSize so the screen size is stored and the integrity check started
     * once per reset.
     */
    private boolean _isInitializedScreenSize;
    /**
     * Start time set when parsing ends; the thumbnail callbacks log the elapsed time from it.
     */
    private long _beginTimeLoadThumbBackground;

    /**
     * When true, onDestroy ends the process after super.onDestroy; back press and the close menu
     * item set it, and initializeReader clears it when the orientation must change.
     */
    private boolean _readyToBeDestroyed = false;
    /**
     * Set by onConfigurationChanged; the next onFinishedLELoading unlocks the orientation and
     * clears it.
     */
    private boolean _isCellsRefreshed;
    /**
     * True when the document has no layout for the current orientation; buildReaderUI then waits
     * for the rotation to arrive in onConfigurationChanged.
     */
    private boolean _orientationMustChange;

    // Real values screen
    public static int PORTRAIT_SCREEN_WIDTH = 0;
    /**
     * Always stored in portrait terms: in landscape the measured width and height are swapped, so
     * an 1280 x 800 landscape screen gives PORTRAIT_SCREEN_WIDTH 800 and PORTRAIT_SCREEN_HEIGHT
     * 1280.
     */
    public static int PORTRAIT_SCREEN_HEIGHT = 0;

    /**
     * -1 means no position yet, so the first performGoToPageInArticle(0, 0) never matches the
     * current position and takes the fade-and-move path.
     */
    private int _numArticle = -1;
    private int _numPage = -1;

    /**
     * Reused by getPagers, which clears it on each call; resetReader replaces it with a new list.
     */
    private List<Pager> pagerList;

    /**
     * Created in buildReaderUI; receives actions from layout elements, the menu bar and replayed
     * activity results.
     */
    private AveActionController _aveActionController;

    public enum TypeBar {
        Browse, RMDetector, RMNavigation
    }

    /**
     * onFinishedLELoading passes each loaded element to this visitor through accept; the visit
     * shown here registers every global media listener on a media element.
     */
    private LayoutElementMediaVisitor _leMediaVisitor = new LayoutElementMediaVisitor() {

        @Override
        public void visit(LayoutElementMedia<?> le) {

            // The list is read on each visit, so media listeners added to _globalListeners before
            // an element loads are attached to that element.
            ArrayList<LayoutElementMedia.MediaEventListener> listeners = _globalListeners.getMediaListeners();
            for (LayoutElementMedia.MediaEventListener listener : listeners) {
                le.addMediaEventListener(listener);
            }

        }
    };

    /**
     * Article adapter built in buildReaderUI from the parsed document.
     */
    private PagerAdapterArticle _readerAdapter;

    static {
        // Loads the native library "nativeengine" once, when the class is first initialized,
        // before any activity instance runs.
        System.loadLibrary("nativeengine");
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any setContentView, which buildUI performs
        // later in this same call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Handler used only for the fade-out timeout posted in fadeOutMainPager and removed in
        // fadeInMainPager.
        _handler = SafeHandler.getInstance().createHandler();

        _fadeInAnimation = new AlphaAnimation(0, 1);
        _fadeInAnimation.setDuration(200);
        _fadeInAnimation.setInterpolator(new DecelerateInterpolator());

        _fadeOutAnimation = new AlphaAnimation(1, 0);
        _fadeOutAnimation.setDuration(200);
        _fadeOutAnimation.setInterpolator(new AccelerateInterpolator());

        // Reset comes first so the previous document controller singleton and any earlier position
        // and flags are cleared before the new intent is read.
        resetReader();
        initReader(getIntent());
    }

    /**
     * Releases the AVEDocumentController singleton and puts position, extras and flags back to
     * their initial values; onCreate and onNewIntent both call it so a new intent restarts the
     * whole load sequence from the loading screen.
     */
    private void resetReader() {

        AVEDocumentController.releaseInstance();

        _numArticle = -1;
        _numPage = -1;
        _extraDocumentPath = null;
        _extraIssueID = null;
        _extraAndroidHash = null;

        _isReadyReader = false;

        _isInitializedScreenSize = false;
        _isCellsRefreshed = false;

        _orientationMustChange = false;

        pagerList = new ArrayList<Pager>();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        resetReader();
        initReader(intent);

    }

    @SuppressLint("NewApi")
    private void initReader(Intent intent) {

        if (intent != null && intent.getExtras() != null) {
            _extraDocumentPath = intent.getExtras().getString(EXTRA_DOCUMENT_PATH);
            _extraIssueID = intent.getExtras().getString(EXTRA_ISSUE_ID);
            _extraAndroidHash = intent.getExtras().getString(EXTRA_ANDROID_HASH);

            // READ EXTRA ONLY
            ReaderExtraOptions.getInstance().readExtras(intent.getExtras());
        }

        // DEBUG MODE FROM EXTRA
        ReaderConstants.DEBUG_MODE = ReaderExtraOptions.getInstance().isLogEnable();

        String logFileName = ReaderExtraOptions.getInstance().getLogFileName();

        // With a file name the log goes to that file under the external storage root; without one
        // Log.init is called with no arguments.
        if (ReaderConstants.DEBUG_MODE && logFileName != null) {
            Log.init(this, Environment.getExternalStorageDirectory() + "/" + logFileName);
        } else if (ReaderConstants.DEBUG_MODE) {
            Log.init();
        }

        if (ReaderConstants.DEBUG_MODE) {
            // In debug mode the error reporter is also asked to check for earlier errors and send
            // them.
            AFAveErrorReporter errorReporter = AFAveErrorReporter.getInstance(getApplicationContext(), "DPReader");
            errorReporter.CheckErrorAndSendMail(this);
        }

        // Shows the loading screen; buildReaderUI later replaces it with its own setContentView.
        buildUI();

        // Debug-only registration with the hierarchy viewer; onDestroy removes the window again.
        if (ReaderConstants.DEBUG_ENABLE_HIERARCHY_VIEWER) {
            // Debug
            HierarchyViewerServer.get(this).addWindow(this);
        }

    }

    /**
     * Shows a black full-screen MainLayoutInitialization with a centered ProgressBar while the
     * document is checked and parsed; it is protected so a subclass may replace the loading
     * screen.
     */
    protected void buildUI() {

        // Main layout.
        MainLayoutInitialization mainLayout = new MainLayoutInitialization(this, this);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(this);

        FrameLayout.LayoutParams paramsProgressBar = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(paramsProgressBar);

        mainLayout.addView(progressBar);

        setContentView(mainLayout);

        // Hide status bar
        AFMultiOSWrapper.setSystemUiStatusBarVisible(mainLayout, false);
    }

    /**
     * Runs only once per reset: stores the size in portrait terms and then starts checkIntegrety.
     * For example width 1280 and height 800 received in landscape become PORTRAIT_SCREEN_WIDTH 800
     * and PORTRAIT_SCREEN_HEIGHT 1280.
     */
    public void initializeScreenSize(int width, int height) {
        if (!_isInitializedScreenSize) {

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                PORTRAIT_SCREEN_HEIGHT = height;
                PORTRAIT_SCREEN_WIDTH = width;
            } else {
                PORTRAIT_SCREEN_WIDTH = height;
                PORTRAIT_SCREEN_HEIGHT = width;
            }

            _isInitializedScreenSize = true;

            checkIntegrety();
        }
    }

    /**
     * Checks in order that a path was given, that the file exists and that an issue ID was given;
     * the first failure broadcasts its result code and shows the fatal error dialog. Only null
     * counts as a missing issue ID, so an empty string still reaches the hash check, whose result
     * arrives in onHashChecked.
     */
    public void checkIntegrety() {
        if (_extraDocumentPath != null) {
            File testFile = new File(_extraDocumentPath);
            if (testFile.exists()) {
                if (_extraIssueID != null) {
                    // The activity is passed both as context and as OnHashCheckedListener, so the
                    // asynchronous result comes back to onHashChecked.
                    new CheckHashAsyncTask(this, this, _extraDocumentPath, _extraIssueID, _extraAndroidHash)
                            .execute();
                } else {
                    broadcastMessage(RESULT_CODE_ISSUEID_MISSING,
                            getString(R.string.afdpreader_fatal_error_missing_issue_id));
                    showFatalErrorDialog(getString(R.string.afdpreader_fatal_error_missing_issue_id));
                }
            } else {
                broadcastMessage(RESULT_CODE_CANT_FIND_DOCUMENT,
                        getString(R.string.afdpreader_fatal_error_cant_find_document));
                showFatalErrorDialog(getString(R.string.afdpreader_fatal_error_cant_find_document));
            }
        } else {
            broadcastMessage(RESULT_CODE_PATH_MISSING, getString(R.string.afdpreader_fatal_error_missing_path));
            showFatalErrorDialog(getString(R.string.afdpreader_fatal_error_missing_path));
        }
    }

    /**
     * With the display-loading-errors option on, a close dialog tagged ACTION_DIALOG_ERROR is
     * shown and finishes the activity on response or cancel; with it off the activity finishes at
     * once without any message.
     */
    protected void showFatalErrorDialog(String error) {
        if (ReaderExtraOptions.getInstance().displayLoadingErrors()) {
            DialogUtils.showSimpleQuestionDial(this, android.R.drawable.ic_dialog_alert,
                    getString(R.string.afdpreader_dialog_title_error), error,
                    getString(R.string.afdpreader_dialog_btn_close), null, this, ACTION_DIALOG_ERROR);
        } else {
            finish();
        }
    }

    /**
     * Sends a broadcast whose action is the package name followed by
     * ".intent.action.notification", with notificationType "readerNotification", the result code
     * as notificationId and the message as notificationParameter.
     */
    private void broadcastMessage(int msgID, String message) {

        Intent intent = new Intent(getPackageName() + ".intent.action.notification");
        intent.putExtra("notificationType", "readerNotification");

        intent.putExtra("notificationId", msgID);
        intent.putExtra("notificationParameter", message);

        sendBroadcast(intent);
    }

    @Override
    public void onHashChecked(boolean success) {
        if (success) {
            launchReaderWithPath();
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_ISSUE_ID, _extraIssueID);
            broadcastMessage(RESULT_CODE_CANT_VALID_HASH, getString(R.string.afdpreader_fatal_error_invalid_hash));
            showFatalErrorDialog(getString(R.string.afdpreader_fatal_error_invalid_hash));
        }
    }

    /**
     * Creates the guided navigation controller and registers this activity with the
     * ReadingMotionNavigator before parsing, so both exist when the reader UI is built. The
     * listener is set before parseDocument so the parse callbacks reach this activity.
     */
    private void launchReaderWithPath() {
        _readerGuidedNavigation = new GuidedNavigationController(this);

        // Init Motion Detection
        ReadingMotionNavigator.getInstance().setController(this);

        _documentController = AVEDocumentController.getDocumentController(this, _extraDocumentPath);
        _documentController.setListener(this);
        _documentController.parseDocument();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MATRICE_VIEW) {
            if (data != null) {
                // The chosen article is opened at page 0 through the fade-and-move path.
                int indexArticle = data.getExtras().getInt("ArticleID");
                performGoToPageInArticle(indexArticle, 0);
            }
        }
        else if(requestCode == 5113){
            if (resultCode == RESULT_OK && data != null) {
                // The returned description is only used for its ID; a missing description skips
                // the replay.
                LEVideoDescription leVideoDesc = (LEVideoDescription) data.getSerializableExtra("ExtraDescription");
                int currentPosition = data.getExtras().getInt("resultPosition");
                boolean isPlaying = data.getExtras().getBoolean("resultIsPlaying");
                if(leVideoDesc != null){
                    // Replay action with activity result parameters
                    AveActionMediaGoTo aveAction = new AveActionMediaGoTo();
                    aveAction.setContentId(leVideoDesc.getID());
                    aveAction.setTargetPosition(currentPosition);
                    aveAction.setPlaying(isPlaying);
                    aveAction.setAllowedFullScreen(false);
                    _aveActionController.onAveActionHappened(null, aveAction);
                }
            }
        }
        else if(requestCode == 4900){
            if (resultCode == RESULT_OK && data != null) {
                LEImageCollectionDescription layoutElemImageCollDesc = (LEImageCollectionDescription) data.getSerializableExtra("ExtraDescription");
                int index = data.getIntExtra("ExtraDiaporamaIndex", 0);
                if(layoutElemImageCollDesc != null){
                    // Replay action with activity result parameters
                    AveActionChangeContentIndex aveAction = new AveActionChangeContentIndex();
                    aveAction.setContentId(layoutElemImageCollDesc.getID());
                    aveAction.setIndex(index);
                    _aveActionController.onAveActionHappened(null, aveAction);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (_isReadyReader) {
            _pagerForArticles.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (_isReadyReader && hasWindowFocus()) {
            _pagerForArticles.onResume();
        }

        if (ReaderConstants.DEBUG_ENABLE_HIERARCHY_VIEWER) {
            HierarchyViewerServer.get(this).setFocusedWindow(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && _isReadyReader) {
            _pagerForArticles.onResume();
        }
    }

    @Override
    protected void onStop() {
        TileLoader.getInstance().stopAnyTask();
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if (_isReadyReader) {
            _globalListeners.performOnReleased(this);
            _pagerForArticles.unload();

            EventWellLayout.releaseInstance();
            Persistor.releaseInstance();
            ReaderPDFPersistance.releaseInstance();
            StatController.release();
            BookmarkController.release();
        }

        super.onDestroy();

        if (_readyToBeDestroyed) {
            // Set by back press or the close item, this ends the process the activity runs in.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        if (ReaderConstants.DEBUG_ENABLE_HIERARCHY_VIEWER) {
            HierarchyViewerServer.get(this).removeWindow(this);
        }
    }

    @Override
    public void onBackPressed() {
        broadcastMessage(-1, null);
        _readyToBeDestroyed = true;

        super.onBackPressed();
    }

    public AVEDocumentController getDocumentController() {
        return _documentController;
    }

    /**
     * Returns the article pager first and, when the article at articleIndex has a page pager, that
     * pager second. The same list object is cleared on every call, so a caller holding it sees it
     * change on the next call.
     */
    public List<Pager> getPagers(int articleIndex) {

        // Clear pager list
        pagerList.clear();

        pagerList.add(_pagerForArticles);

        // Looking for pager
        ILayoutPager layoutPager = _pagerForArticles.getLayoutPager(articleIndex);
        if (layoutPager != null) {
            Pager pagerPage = layoutPager.getPager();
            if (pagerPage != null) {
                pagerList.add(pagerPage);
            }

        }

        return pagerList;

    }

    public GuidedNavigationController getReaderGuidedNavigation() {
        return _readerGuidedNavigation;
    }

    public ReaderBarManager getReaderBarManager() {
        return _readerBarManager;
    }

    @Override
    public void documentControllerDidParseDocument() {
        _beginTimeLoadThumbBackground = System.currentTimeMillis();

        runOnUiThread(new Runnable() {

            public void run() {
                initializeReader();
            }
        });
    }

    @Override
    public void onFinishedThumbnailsLoading(Object sender) {
        long endTime = System.currentTimeMillis();
        float finalTimeMs = (endTime - _beginTimeLoadThumbBackground) / 1000f;
        Log.e("ReaderActivity", "finalTimeMs : " + finalTimeMs);

        runOnUiThread(new Runnable() {

            public void run() {
                initializeReader();
            }
        });
    }

    @Override
    public void onFailedThumbnailsLoading(Object sender, String errorMsg) {
        long endTime = System.currentTimeMillis();
        float finalTimeMs = (endTime - _beginTimeLoadThumbBackground) / 1000f;
        Log.e("ReaderActivity", "finalTimeMs : " + finalTimeMs);
        runOnUiThread(new Runnable() {

            public void run() {
                initializeReader();
            }
        });
    }

    /**
     * Works out whether the current orientation has a layout: a document with only a horizontal
     * layout opened in portrait, or only a vertical layout opened in landscape, must rotate first.
     * Controllers are created in both cases; when rotation is needed buildReaderUI waits for
     * onConfigurationChanged instead of running now.
     */
    private void initializeReader() {

        AVEDocument document = getAVEDocument();

        _orientationMustChange = false;

        if (!document.isAvailableVLayout() && document.isAvailableHLayout()
                && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            _orientationMustChange = true;
            _readyToBeDestroyed = false;
        } else if (!document.isAvailableHLayout() && document.isAvailableVLayout()
                && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _orientationMustChange = true;
            _readyToBeDestroyed = false;
        }

        // Requests the orientation allowed by the document; in the must-change case this request
        // is what triggers the configuration change.
        setOrientationByDocument(document);

        initControllers(document);

        if (!_orientationMustChange) {
            buildReaderUI();
        }
    }

    /**
     * Statistics and bookmarks are keyed by the issue ID, or by the document path when the ID is
     * null or empty.
     */
    private void initControllers(AVEDocument document) {

        String id = _extraIssueID;
        if (StringUtils.isNullOrEmpty(_extraIssueID)) {
            id = _extraDocumentPath;
        }

        _statController = StatController.getInstance(this, id);
        _bookmarkController = BookmarkController.getInstance(this, id);

        _readerPersistance = ReaderPersistance.getInstance(this, document);
    }

    /**
     * Builds the full reader: action controller, bars, event well, article pager, stack bar and
     * popups, then places them in a new root, jumps to the first position and only then sets
     * _isReadyReader.
     */
    private void buildReaderUI() {
        AVEDocument document = getAVEDocument();

        // Force Persitor initialize here
        Persistor.getInstance(this).initialize(_extraDocumentPath);

        // Ave Action Controller
        _aveActionController = new AveActionController(this);
        // The controller is notified each time a page is reached through
        // _globalListeners.performGoToPageInArticle, which registerPageChangeAction relies on for
        // secondary actions.
        _globalListeners.addOnGoToPageInArticleListener(_aveActionController);

        // Root layout
        _rootLayout = new FrameLayout(this);
        _rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        _barLayout = new FrameLayout(this);
        FrameLayout.LayoutParams paramBarLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        _barLayout.setLayoutParams(paramBarLayout);

        _readerBarManager = new ReaderBarManager(this, _barLayout, document);

        // Avoid auto hide for setting or StackBar is opened
        _readerBarManager.setHideableCondition(new ReaderBarManager.Hideable() {

            @Override
            public boolean isHideable() {
                return !_readerBarManager.isShowing()
                        || ((_settingsPopup == null || (!_settingsPopup.isShowing()))
                                && (_helpPopupView == null || !_helpPopupView.isShowing())
                                && (_stackBar == null || _stackBar.isCollapsed()) && 
                                	(_bookmarkController == null || !_bookmarkController.isPopupShowing()));
            }
        });

        // The event well is a singleton and may still be attached to a root from an earlier build;
        // Android throws if a view with a parent is added again, so it is detached first.
        _eventWellLayout = EventWellLayout.getInstance(this);
        if (_eventWellLayout.getParent() != null) {
            ((ViewGroup) _eventWellLayout.getParent()).removeView(_eventWellLayout);
        }

        _eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        _readerAdapter = new PagerAdapterArticle(this, document);

        // Navigation Mode (SWIPE or NONE)
        AVEDocument.NavigationModeType articleNavigationMode = document.getArticleNavigation();

        // A document with swipe disabled forces NONE whatever article navigation it declares.
        if (!document.isSwipeEnabled()) {
            articleNavigationMode = AVEDocument.NavigationModeType.NONE;
        }

        _pagerForArticles = new Pager(this, this, articleNavigationMode);

        // Elastic edge effect, article pager type, and a forced clear of the event well when
        // paging.
        _pagerForArticles.addEffect(EffectDecorator.EffectType.ELLASTIC);
        _pagerForArticles.setPagerType(Pager.PagerType.PagerArticle);

        _pagerForArticles.setForceClearEventWell(true);

        int pagingMode = document.getPagingMode();

        if (pagingMode == 1) {
            _pagerForArticles.showScrollBars(false);
        }

        // for StackBar Handle scrollbar
        BrowseBarDescription browseBarDesc = getBestLayoutDescription().getBrowseBar();
        // Scroll bars are shown only when the browse bar is a stack bar and the menu bar type is
        // not 2.
        boolean showScrolBars = browseBarDesc instanceof StackBarDescription
                && getAVEDocument().getMenuBar().getBarType() != 2;
        _pagerForArticles.showScrollBars(showScrolBars);

        // The pager takes the full screen height of the current orientation: in landscape that is
        // PORTRAIT_SCREEN_WIDTH, for example 800 on an 800 x 1280 device.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            _pagerForArticles.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    PORTRAIT_SCREEN_HEIGHT));
        } else {
            _pagerForArticles.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    PORTRAIT_SCREEN_WIDTH));
        }

        // Articles scroll horizontally
        _pagerForArticles.setOrientation(0);
        _pagerForArticles.setBackgroundColor(ReaderConstants.READER_BACKGROUND_COLOR);

        // Set right to left mode
        if (!document.isRightToLeftMode()) {
            _pagerForArticles.setInversedReading(false);
        } else {
            _pagerForArticles.setInversedReading(true);
            _pagerForArticles.setForceSnapEndDirection(true);
        }

        _pagerForArticles.setMarginViews(Pixels.convertPixelsToDips(this, 12));
        _pagerForArticles.addListener(this);
        _pagerForArticles.setAdapter(_readerAdapter, false);

        // Hide view
        _pagerForArticles.setVisibility(View.INVISIBLE);

        buildStackBar();
        buildPopup();

        _contentLayout = new LinearLayout(this);
        _contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        _contentLayout.setOrientation(LinearLayout.VERTICAL);
        _contentLayout.setBackgroundColor(Color.BLACK);

        // buildStackBar has just created the stack bar, so it sits above the pager in the vertical
        // content layout.
        if (_stackBar != null) {
            _contentLayout.addView(_stackBar);
        }

        _contentLayout.addView(_pagerForArticles);

        // FrameLayout draws later children on top: event well at the bottom, content above it,
        // bars above everything.
        _rootLayout.addView(_eventWellLayout);
        _rootLayout.addView(_contentLayout);
        _rootLayout.addView(_barLayout);

        setContentView(_rootLayout);

        // Hide status bar
        AFMultiOSWrapper.setSystemUiStatusBarVisible(_rootLayout, false);

        // Get first article index from readerPersistance
        if (_documentController.getCurrentDocument().isLastPageReadSaved()) {
            if (_readerPersistance != null) {
                int firstArticle = _readerPersistance.getArticleIndex();
                int firstPage = _readerPersistance.getPageIndex();

                if (!_documentController.getCurrentDocument().hasTwoDimension()) {
                    firstArticle = firstPage;
                    firstPage = 0;
                }
                performGoToPageInArticle(firstArticle, firstPage);
            }
        } else {
            performGoToPageInArticle(0, 0);
        }

        // From here on lifecycle methods, key handling and configuration changes may use the pager
        // and bars.
        _isReadyReader = true;
    }

    /**
     * Runs onHiddenRunnable right away when fade transitions are off or the pager is already
     * hidden; otherwise fades the pager out, hides it and runs the runnable at the end. The shared
     * animation gets a new listener on every call, so only the latest runnable runs.
     */
    public void fadeOutMainPager(final Runnable onHiddenRunnable) {
        if (!getAVEDocument().hasFadeTransitionEnable()) {
            onHiddenRunnable.run();
        } else if (_pagerForArticles.getVisibility() == View.VISIBLE) {
            _fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _pagerForArticles.setVisibility(View.INVISIBLE);

                    onHiddenRunnable.run();

                }
            });

            _pagerForArticles.startAnimation(_fadeOutAnimation);

            // Start a timeout of 3s that shows the pager again
            // Timeout is removed when pager is visible again
            _handler.postDelayed(fadeOutTimeOutRunnable, 3000);
        } else {
            onHiddenRunnable.run();
        }
    }

    /**
     * Fallback that fades the pager back in when nothing has called fadeInMainPager within 3
     * seconds of a fade-out.
     */
    private Runnable fadeOutTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            fadeInMainPager();
        }
    };

    /**
     * Cancels the pending timeout first, so a load finishing within 3 seconds prevents a second
     * reveal; it only fades in from INVISIBLE, leaving a GONE or visible pager untouched.
     */
    public void fadeInMainPager() {
        _handler.removeCallbacks(fadeOutTimeOutRunnable);
        if (_pagerForArticles.getVisibility() == View.INVISIBLE) {
            _pagerForArticles.setVisibility(View.VISIBLE);
            _pagerForArticles.startAnimation(_fadeInAnimation);
        }
    }

    /**
     * Pins the orientation to the wrapper's landscape or portrait sensor mode matching the current
     * configuration, or unspecified when the orientation is undefined; unlockCurrentOrientation
     * restores the document rule.
     */
    public void lockCurrentOrientation() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Unlocking applies the document's allowed orientations again rather than a saved request.
     */
    public void unlockCurrentOrientation() {
        setOrientationByDocument(getAVEDocument());
    }

    /**
     * Both layouts allow the full sensor; only a horizontal layout gives landscape; only a
     * vertical one gives portrait; neither leaves it unspecified.
     */
    private void setOrientationByDocument(AVEDocument document) {
        if (document.isAvailableHLayout() && document.isAvailableVLayout()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (document.isAvailableHLayout()) {
            setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
        } else if (document.isAvailableVLayout()) {
            setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void buildPopup() {
        // The activity listens to the settings popup, so setting changes arrive in
        // onReaderSettingsChanged.
        _settingsPopup = new SettingsPopupView(this, this);
        _helpPopupView = new HelpPopupView(this);
    }

    private void buildStackBar() {
        // Starts with zero height and with the activity as click listener, so item clicks arrive
        // in onPagedItemClick.
        _stackBar = new StackBar(this);
        _stackBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        _stackBar.setOnClickStackBarListener(this);

    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        if (_isReadyReader) {
            // The lock keeps a further rotation from starting while cells are rebuilt;
            // onFinishedLELoading unlocks it through _isCellsRefreshed.
            lockCurrentOrientation();

            _isCellsRefreshed = true;

            getCurrentLayoutContainer().removeMask();

            ReadingMotionNavigator.getInstance().stop();

            getCurrentLayoutContainer().setVisibility(View.GONE);

            if (lePopup != null && lePopup.isShowing()) {
                lePopup.dismiss();
            }
        }

        super.onConfigurationChanged(newConfig);

        // Display.getSize needs API 13; on older systems the portrait sizes keep their earlier
        // values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);

            // Same swap as initializeScreenSize: in landscape the measured height is stored as the
            // portrait width.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                PORTRAIT_SCREEN_HEIGHT = size.y;
                PORTRAIT_SCREEN_WIDTH = size.x;
            } else {
                PORTRAIT_SCREEN_WIDTH = size.y;
                PORTRAIT_SCREEN_HEIGHT = size.x;
            }
        }

        if (_isReadyReader) {

            // Waits for the root's first layout in the new configuration before touching the
            // pager.
            _rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // Removed immediately so it runs for this one layout pass only.
                    _rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Registered before the height change so refreshCells runs once, after the
                    // pager's next layout with its new height.
                    _pagerForArticles.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            Log.e("ReaderActivity", "onGlobalLayout");
                            _pagerForArticles.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            _pagerForArticles.refreshCells();
                        }
                    });

                    // Example on an 800 x 1280 device: portrait gives height 1280, landscape gives
                    // 800.
                    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        _pagerForArticles.getLayoutParams().height = PORTRAIT_SCREEN_HEIGHT;
                    } else {
                        _pagerForArticles.getLayoutParams().height = PORTRAIT_SCREEN_WIDTH;
                    }
                }
            });
        }

        _globalListeners.performConfigurationChanged(newConfig);

        // initializeReader set _orientationMustChange when the document did not fit; the rotation
        // it requested arrives here and the deferred reader UI is built.
        if (!_isReadyReader && _orientationMustChange) {
            _orientationMustChange = false;
            buildReaderUI();
        }
    }

    @Override
    public void documentControllerDidFailParsingDocument() {
        Log.e("ReaderActivity", "documentControllerDidFailParsingDocument");

        runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(ReaderActivity.this, "Can't load document.", Toast.LENGTH_LONG).show();
            }
        });

        broadcastMessage(RESULT_CODE_CANT_PARSE_DOCUMENT, getString(R.string.afdpreader_cant_read_file));
        finish();
    }

    public void finishWithAnimation() {

    }

    @Override
    public int getNumberOfArticles() {
        return _documentController.getCurrentDocument().getArticles().size();
    }

    @Override
    public int getNumberOfPages() {
        return _documentController.getCurrentDocument().getNbrTotalPages();
    }

    @Override
    public String getFormatedPageIndex(int articleIndex) {
        LayoutDescription bestLayout = getBestLayoutDescription();
        Page page = getAVEDocument().getArticles().get(articleIndex).getLayout(bestLayout).getPages().get(0);
        return SpreadHelper.getPageIndexForDisplay(page);
    }

    public void goToPageInArticle(int indexArticle, int indexPage, boolean withAnimation) {
        goToPageInArticle(indexArticle, indexPage, withAnimation, null);
    }

    /**
     * Moves with animation only when the target is near: the same article with a page less than
     * two away, or a page equal to the one the target article already shows with the article less
     * than two away. For example, at article 3 page 4, a request for 3,5 slides within the
     * article, while 5,0 is two articles away and takes the fade-and-jump path. A page of -1 means
     * the article only.
     */
    public void goToPageInArticle(int indexArticle, int indexPage, boolean withAnimation,
            AveActionDescription secondaryAction) {

        // AVEACTION STUFF / register secondary onAveactionHappened
        if (secondaryAction != null) {
            // The secondary action is registered with its target before moving, so it is known
            // when the page is reached.
            _aveActionController.registerPageChangeAction(indexArticle, indexPage, secondaryAction);
        }

        // Defaults to 0 when the target article has no layout pager or no page pager.
        int targetPage = 0;
        ILayoutPager layoutPager = _pagerForArticles.getLayoutPager(indexArticle);
        if (layoutPager != null) {
            Pager targetPager = layoutPager.getPager();
            if (targetPager != null) {
                targetPage = targetPager.getCurrentPage();
            }
        }

        boolean isNearPagePageInArticle = indexArticle == _numArticle && Math.abs(_numPage - indexPage) < 2;
        boolean isNearPageTargetPage = indexPage == targetPage && Math.abs(_numArticle - indexArticle) < 2;

        if (!withAnimation || (!isNearPagePageInArticle && !isNearPageTargetPage)) {
            if (indexPage != -1) {
                performGoToPageInArticle(indexArticle, indexPage);
            } else {
                performGoToArticle(indexArticle, false);
            }
        } else {
            // Animated cases: a page in the current article slides the page pager; another article
            // already on the requested page slides the article pager; a negative page slides to
            // the article.
            if (indexArticle == _numArticle && indexPage >= 0) {
                performGoToPageInCurrentArticle(indexPage, true);
            } else if (indexPage == targetPage && indexArticle != _numArticle) {
                performGoToArticle(indexArticle, true);
            } else if (indexPage < 0) {
                performGoToArticle(indexArticle, true);
            }
        }
    }

    /**
     * Already on the page: listeners are notified again and the pager is revealed. Otherwise touch
     * input is turned off and the page pager slides to the page; in this file only
     * onAnimationMultipleEnded turns it back on.
     */
    public void performGoToPageInCurrentArticle(int indexPage, boolean withAnimation) {
        if (_numPage == indexPage) {
            LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(_numArticle).getLayoutContainer();
            _globalListeners.performGoToPageInArticle(layoutContainer, _numArticle, indexPage);
            fadeInMainPager();
        } else {
            EventWellLayout.getInstance(this).desactivate();
            _pagerForArticles.goToPageInCurrentArticle(indexPage, true);
        }
    }

    /**
     * Same position: listeners are notified again and the pager revealed. Otherwise input is
     * turned off, the pager fades out and, once hidden, the position fields are set and the pager
     * moves; during the fade the fields still hold the old position.
     */
    private void performGoToPageInArticle(final int indexArticle, final int indexPage) {
        if (_numArticle == indexArticle && _numPage == indexPage) {
            LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(_numArticle).getLayoutContainer();
            _globalListeners.performGoToPageInArticle(layoutContainer, indexArticle, indexPage);
            fadeInMainPager();
        } else {
            EventWellLayout.getInstance(this).desactivate();

            fadeOutMainPager(new Runnable() {

                @Override
                public void run() {
                    _numArticle = indexArticle;
                    _numPage = indexPage;
                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                }
            });
        }

    }

    /**
     * Already on page 0 of the article: listeners are notified again. Otherwise guided navigation
     * stops, input is turned off, and the pager slides only when animated and less than two
     * articles away; from article 3, article 4 slides while article 6 fades and jumps. From the
     * initial -1, article 0 counts as near.
     */
    private void performGoToArticle(final int article, boolean withAnimation) {
        if (_numArticle == article && _numPage == 0) {
            LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(_numArticle).getLayoutContainer();
            _globalListeners.performGoToPageInArticle(layoutContainer, article, 0);
            fadeInMainPager();
        } else {
            ReadingMotionNavigator.getInstance().stop();

            EventWellLayout.getInstance(this).desactivate();

            boolean isCloseOutpoint = Math.abs(_numArticle - article) < 2;

            if (!(withAnimation & isCloseOutpoint)) {

                fadeOutMainPager(new Runnable() {

                    @Override
                    public void run() {
                        _pagerForArticles.goToArticle(article, false);
                    }
                });
            } else {
                _pagerForArticles.goToArticle(article, true);
            }
        }
    }

    @Override
    public void goToArticle(int article) {
        performGoToArticle(article, false);
    }

    @Override
    public Bitmap getThumbnailBitmap(int articleIndex, int height) {
        PreviewConstraint previewConstraint = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT,
                height, true);
        LayoutDescription bestLayout = getBestLayoutDescription();
        String thumb = getAVEDocument().getArticles().get(articleIndex).getLayout(bestLayout).getPages().get(0)
                .getThumbnail();
        List<String> thumbnails = SpreadHelper.splitString(thumb);
        Bitmap thumbnailBitmap = SpreadHelper.concatBitmaps(_documentController.getDocumentPath() + "/", thumbnails,
                previewConstraint);

        return thumbnailBitmap;
    }

    @Override
    public Bitmap getThumbnailBitmap(int articleIndex, float width) {
        PreviewConstraint previewConstraint = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH,
                Math.round(width), true);
        LayoutDescription bestLayout = getBestLayoutDescription();
        String thumb = getAVEDocument().getArticles().get(articleIndex).getLayout(bestLayout).getPages().get(0)
                .getThumbnail();
        List<String> thumbnails = SpreadHelper.splitString(thumb);
        Bitmap thumbnailBitmap = SpreadHelper.concatBitmaps(_documentController.getDocumentPath() + "/", thumbnails,
                previewConstraint);

        return thumbnailBitmap;
    }

    @Override
    public Constants.Size getThumbnailBitmapSize(int articleIndex, int height) {
        PreviewConstraint previewConstraint = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT,
                height, true);
        LayoutDescription bestLayout = getBestLayoutDescription();
        String thumb = getAVEDocument().getArticles().get(articleIndex).getLayout(bestLayout).getPages().get(0)
                .getThumbnail();
        List<String> thumbnails = SpreadHelper.splitString(thumb);
        Constants.Size size = SpreadHelper.getSizeOfConcatBitmaps(_documentController.getDocumentPath() + "/", thumbnails,
                previewConstraint);

        return size;
    }

    @Override
    public void onSeekChanged(int index) {
        if (_readerBarManager != null) {
            _readerBarManager.removeDisplayTimeout();
        }
    }

    @Override
    public void isAtIndex(Pager sender, int article) {
        // Update current article
        if (sender.equals(_pagerForArticles)) {
            _numArticle = article;

            Pager pagerPages = _pagerForArticles.getLayoutPager(_numArticle).getPager();

            if (pagerPages != null) {
                _numPage = pagerPages.getCurrentPage();
            } else {
                _numPage = 0;
            }
        } else {
            _numArticle = _pagerForArticles.getCurrentPage();

            if (_pagerForArticles.getLayoutPager(_numArticle) != null) {
                Pager pagerPages = _pagerForArticles.getLayoutPager(_numArticle).getPager();
                if (pagerPages != null && pagerPages.equals(sender)) {
                    _numPage = article;
                }
            }
        }

        LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(_numArticle).getLayoutContainer();
        _readerBarManager.setIndexArticle(_numArticle);

        // With guided navigation turned on in settings, the navigator and the new page's detector
        // are pointed at the guided navigation controller again.
        if (ReaderPDFPersistance.getInstance(this).isGuidedNavigationActivated()) {
            ReadingMotionNavigator.getInstance().setOnReadingMotionNavigationListener(_readerGuidedNavigation);
            layoutContainer.getReadingMotionDetector().setOnReadingMotionDetectorListener(_readerGuidedNavigation);
        }

        // Event well receivers are added in this order: the page container, then the page pager's
        // event well when present, then the article pager's event well.
        if (layoutContainer != null) {
            _eventWellLayout.addViewLastToReceiveEvents(layoutContainer.getEventWellListener());
        }

        if (_pagerForArticles.getLayoutPager(_numArticle).getPager() != null
                && _pagerForArticles.getLayoutPager(_numArticle).getPager().getPagerLayoutEventWell() != null) {
            _eventWellLayout.addViewLastToReceiveEvents(_pagerForArticles.getLayoutPager(_numArticle).getPager()
                    .getPagerLayoutEventWell());
        }

        _eventWellLayout.addViewLastToReceiveEvents(_pagerForArticles.getPagerLayoutEventWell());

        // Size and gesture callbacks now come from the visible page, feeding onSizeChanged and
        // onCatchBeginGesture.
        layoutContainer.setOnSizeListener(this);
        layoutContainer.addOnCatchEventWellListener(this);

        // A running navigator, such as during a guided page change, keeps the guided bar;
        // otherwise every bar is hidden.
        if (ReadingMotionNavigator.getInstance().isRunning()) {
            _readerBarManager.showDetectorGuidedNavBar(false);
            _readerBarManager.showGuidedNavBar(true);
        } else {
            _readerBarManager.setLastBarTypeToNone();
            _readerBarManager.hideAllBars();
        }

        int realArticle = _numArticle;
        int realPage = _numPage;

        // Listeners get document coordinates: in a one-dimensional document the pager article 7,
        // page 0 is reported as article 0, page 7, the reverse of the swap done when restoring in
        // buildReaderUI.
        if (!_documentController.getCurrentDocument().hasTwoDimension()) {
            realArticle = _numPage;
            realPage = _numArticle;
        }

        _globalListeners.performGoToPageInArticle(layoutContainer, realArticle, realPage);

        // The stack bar is collapsed after every move.
        if (_stackBar != null) {
            _stackBar.collapse();
        }
    }

    /**
     * Relies on _documentController, which exists only after launchReaderWithPath.
     */
    public AVEDocument getAVEDocument() {
        return _documentController.getCurrentDocument();
    }

    /**
     * Needs a valid _numArticle; at the initial -1 the list lookup fails.
     */
    public Article getCurrentArticle() {
        return getAVEDocument().getArticles().get(_numArticle);
    }

    public int getCurrentArticleIndex() {
        return _numArticle;
    }

    public LayoutDescription getBestLayoutDescription() {
        return getAVEDocument().getBestLayout(this);
    }

    /**
     * Follows the pager's current layout pager rather than _numArticle, so it can differ while a
     * move is in progress.
     */
    public LayoutContainer getCurrentLayoutContainer() {
        return _pagerForArticles.getCurrentLayoutPager().getLayoutContainer();
    }

    public Pager getArticlesPager() {
        return _pagerForArticles;
    }

    // Guided Navigation

    public void stopGuidedNavigation() {
        // Undoes startGuidedNavigation: removes the bottom offset, stops the navigator and hides
        // both guided bars.
        getCurrentLayoutContainer().removeBottomOffset();
        ReadingMotionNavigator.getInstance().stop();
        _readerBarManager.showGuidedNavBar(false);
        _readerBarManager.showDetectorGuidedNavBar(false);
    }

    public void startGuidedNavigation(LayoutContainer layoutContainer, int indexRM, Constants.Point pTarget) {
        // Applies the same 55 bottom offset as the other start variant; stopGuidedNavigation
        // removes it.
        getCurrentLayoutContainer().setBottomOffset(55);
        _readerBarManager.showGuidedNavBar(true);

        ReadingMotionNavigator.getInstance().startWithReadingMotion(layoutContainer, pTarget, indexRM);
    }

    public void startStopGuidedNavigation(LayoutContainer layoutContainer, int indexRM, Constants.Point pTarget) {
    }

    /**
     * Restarts from the last detected reading motion and does nothing when none was detected; with
     * keepCurrentScale the navigator's scale reference is set to the current page scale before
     * starting.
     */
    public void startGuidedNavigation(boolean keepCurrentScale) {
        if (_readerGuidedNavigation.getLastRMDetectEvent() != null) {
            getCurrentLayoutContainer().setBottomOffset(55);
            _readerBarManager.showGuidedNavBar(true);

            if (keepCurrentScale) {
                ReadingMotionNavigator.getInstance().initializeScaleReference(getCurrentLayoutContainer().getScale());
            }

            ReadingMotionNavigator.getInstance().startWithReadingMotion(
                    _readerGuidedNavigation.getLastRMDetectEvent().getLayoutContainer(),
                    _readerGuidedNavigation.getLastRMDetectEvent().getPTarget(),
                    _readerGuidedNavigation.getLastRMDetectEvent().getIndexRM());
        }
    }

    public void startDetectGuidedNavigation() {
        _readerBarManager.showDetectorGuidedNavBar(true);
    }

    /**
     * Posts to the UI thread; the activity becomes the animation listener so
     * onAnimationMultipleEnded unlocks orientation and re-enables input when the move ends.
     */
    public void startAnimationMoveTo(String pageID, final Constants.Rect zone, final double scale) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();
                currentLayoutContainer.getAnimationsManager().setAnimationMultipleListener(ReaderActivity.this);
                currentLayoutContainer.getAnimationsManager().startAnimationMoveToRect(zone, scale);
            }
        });
    }

    public void checkGuidedNavBar() {
        // Bar detection runs on the UI thread because callers may be on another thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                _readerBarManager.detectAvailableNavigation();
                _readerBarManager.detectAvailableZoomNavigation();

            }
        });
    }

    public boolean isAnimationRunning() {

        LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();

        return currentLayoutContainer.getAnimationsManager().isRunning();
    }

    /**
     * Turns off loading and slides the article pager to the target; loading stays off until
     * onAnimationMultipleEnded turns it on and calls load.
     */
    public void snapTo(Pager.OnPagerChangeListener listener, AVEDocumentController.DocumentPosition position) {

        _pagerForArticles.addListener(listener);
        _pagerForArticles.enableLoadCalled(false);
        _pagerForArticles.goToArticle(position.indexArticle, true);

    }

    @Override
    public void onSizeChanged(boolean isOriginalSize, Constants.Rect bounds) {
        // Returning to the original size ends guided navigation unless the navigator is in the
        // middle of a page change.
        if (isOriginalSize == true && !ReadingMotionNavigator.getInstance().isPageChanging()) {
            stopGuidedNavigation();
        }
    }

    @Override
    public void onCatchBeginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {

        // Scaling or scrolling hides the menu and browse bars and pauses running guided
        // navigation.
        if (type.equals(ITouchEventWell.GestureType.Scale) || type.equals(ITouchEventWell.GestureType.ScrollHorizontal)
                || type.equals(ITouchEventWell.GestureType.ScrollVertical)) {
            _readerBarManager.showMenuAndBrowseBar(false);

            if (ReadingMotionNavigator.getInstance().isRunning()) {
                ReadingMotionNavigator.getInstance().pause();

                // The navigation bar goes straight to the detector bar: hiding it first would start
                // its removal, during which the detector bar is refused.
                if (ReaderPDFPersistance.getInstance(this).isShowRMBarAuto()) {
                    _readerBarManager.showDetectorGuidedNavBar(true);
                } else {
                    _readerBarManager.showGuidedNavBar(false);
                }
            }
        }

        // A scale gesture also removes the page mask.
        if (type.equals(ITouchEventWell.GestureType.Scale)) {
            getCurrentLayoutContainer().removeMask();
        }

        // A confirmed single tap toggles the bars and collapses the stack bar.
        if (type.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)) {
            _readerBarManager.toggleMenuBrowseBar();

            if (_stackBar != null) {
                _stackBar.collapse();
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled;
        // Only the first menu key press toggles the bars on a built reader; repeats and other keys
        // go to the default handling.
        if (_isReadyReader && (keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
            _readerBarManager.toggleMenuBrowseBar();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onCatchEndGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {

    }

    @Override
    public void onMenuAction(View sender, int actionType, AveActionDescription aveActionDescription) {
        // Menu commands act only while the menu bar is in the ADDED state; previous and next move
        // one article with animation, close does what back does and finishes, and the page grid
        // opens after the pager fades out.
        if (_readerBarManager.getMenuBarDisplayStateType() == DisplayStateType.ADDED) {
            switch (actionType) {
            case MenuBarItemDescription.SPECIAL_TYPE_GOTO_PREVIOUS_PAGE:

                _pagerForArticles.goToArticle(_numArticle - 1, true);
                break;

            case MenuBarItemDescription.SPECIAL_TYPE_GOTO_NEXT_PAGE:
                _pagerForArticles.goToArticle(_numArticle + 1, true);
                break;

            case MenuBarItemDescription.TYPE_CLOSE:
                broadcastMessage(-1, null);
                _readyToBeDestroyed = true;
                finish();
                break;

            case MenuBarItemDescription.TYPE_SETTINGS:

                showSettingsPopup(sender);

                break;

            case MenuBarItemDescription.TYPE_HELP:

                showhelpPopup(sender);

                break;

            case MenuBarItemDescription.SPECIAL_TYPE_MATRICE_VIEW:
                fadeOutMainPager(new Runnable() {

                    @Override
                    public void run() {
                        launchMatriceView();
                    }
                });

                break;

            case MenuBarItemDescription.TYPE_SUMMARY:
                performGoToPageInArticle(getAVEDocument().getIndexForSummaryArticle(), 0);
                break;

            case MenuBarItemDescription.TYPE_ABIG:
                Toast.makeText(ReaderActivity.this, "TYPE_ABIG not implemented yet", Toast.LENGTH_LONG).show();
                break;

            case MenuBarItemDescription.TYPE_ASMALL:
                Toast.makeText(ReaderActivity.this, "TYPE_ASMALL not implemented yet", Toast.LENGTH_LONG).show();
                break;
            case MenuBarItemDescription.TYPE_BROWSER:
            case MenuBarItemDescription.TYPE_SHOW_ALL_PAGES:
                toggleStackBar();
                break;

            case MenuBarItemDescription.TYPE_ACTION:
                _aveActionController.onAveActionHappened(sender, aveActionDescription);
                break;
            default:
                break;
            }
        }

        // Global listeners are notified of every menu action, even when the bar is not ADDED and
        // nothing happened here.
        _globalListeners.performOnMenuAction(sender, actionType,
                aveActionDescription);
    }

    /**
     * Opens LEPopupActivity with the full-screen and add-after-animation flags, the content
     * description and the current page's screen-fit scale as starting scale.
     */
    protected void showActivityPopup(AveActionShowPopup aveAction, boolean forceFullScreen, boolean addLEAfterAnim){
        Intent intent = new Intent(ReaderActivity.this, LEPopupActivity.class);
        intent.putExtra("EXTRA_FORCE_FULL_SCREEN", forceFullScreen);
        intent.putExtra("EXTRA_ADD_LE_AFTER_ANIM", addLEAfterAnim);
        intent.putExtra("EXTRA_LAYOUT_ELEMENT_CONTENT", aveAction.getContent());
        intent.putExtra("EXTRA_INITIAL_SCALE", getCurrentLayoutContainer().getScreenFitScale());

        startActivity(intent);

    }

    /**
     * Full-screen popup activity opened with a bottom-to-top slide.
     */
    protected void showActivityPopupFullScreen(AveActionShowPopup aveAction){
        Intent intent = new Intent(ReaderActivity.this, LEPopupFullScreenActivity.class);
        intent.putExtra("LESerializableContent", aveAction.getContent());
        startActivity(intent);
        overridePendingTransition(R.anim.afdpreader_slide_bottom_to_top, R.anim.afdpreader_none);
    }

    protected void showPopup(View anchorView, AveActionShowPopup aveAction) {
        int popupType = aveAction.getPopupType() ;
        LayoutElementDescription content = aveAction.getContent() ;
        boolean isVideo = content instanceof LEVideoDescription;

        // Popup types 1 and 2 are shown in a dedicated activity, 2 being full screen
        if(popupType == 1 || popupType == 2)
        {
            // Computes the fullscreen parameter.
            boolean fullScreen = (popupType == 2);
            if(fullScreen)
            {
                showActivityPopupFullScreen(aveAction);
            }
            else
            {
                showActivityPopup(aveAction, fullScreen, isVideo);
            }

        }
        else
        {

            // Other popup types: a video still opens in LEPopupActivity, not full screen; any
            // other content opens in place in an LEPopupContainer anchored to the view, kept in
            // lePopup so a rotation can dismiss it.
            if(isVideo)
            {
                showActivityPopup(aveAction, false, isVideo);
                return ;
            }

            double initialScale = getCurrentLayoutContainer().getScreenFitScale();
            lePopup = new LEPopupContainer(this,  aveAction.getContent(), initialScale );
            lePopup.show(anchorView);

        }
    }

    public void showSettingsPopup(View anchor) {
        _settingsPopup.show(anchor);
    }

    public void showhelpPopup(View anchor) {
        _helpPopupView.show(anchor);
    }

    @Override
    public void onReaderSettingsChanged(ReaderPDFPersistance settings, boolean needrefresh) {
        if (needrefresh) {
            _pagerForArticles.refreshCells();
        }
    }

    /**
     * Works only when the best layout's browse bar is a stack bar. Expanding fills it with all
     * articles, first pages only when paging mode is 1, marks the current position and places it
     * below the menu bar; a second call collapses it.
     */
    public void toggleStackBar() {
        if (_stackBar != null) {
            LayoutDescription currentLayoutDesc = getBestLayoutDescription();

            BrowseBarDescription browseBarDesc = getBestLayoutDescription().getBrowseBar();
            if (browseBarDesc != null && browseBarDesc instanceof StackBarDescription) {
                if (_stackBar.isCollapsed()) {
                    boolean showOnlyFirstPageFromArticle = false;
                    if (getAVEDocument().getPagingMode() == 1) {
                        showOnlyFirstPageFromArticle = true;
                    }
                    _stackBar.setStackBarDescription(currentLayoutDesc, getAVEDocument().getArticles(),
                            showOnlyFirstPageFromArticle);
                    _stackBar.setPosition(_numArticle, _numPage);
                    _stackBar.setTopMargin(_readerBarManager.getHeightMenuBar());
                    _stackBar.expand();
                } else {
                    _stackBar.collapse();
                }
            }
        }
    }

    /**
     * External links first ask for confirmation with the action as dialog tag, and dialogResponse
     * opens them in an external viewer. Internal links notify global listeners when the sender is
     * a layout element, then open the full-screen web activity.
     */
    protected void goToWeb(View sender, AveActionGoToWeb aveActionGoToWeb) {

        if (aveActionGoToWeb.isExternMode()) {
            DialogUtils.showSimpleQuestionDial(this, R.drawable.afdpreader_ic_fullscreen,
                    aveActionGoToWeb.getWarningTitle(), aveActionGoToWeb.getWarningMessage(),
                    aveActionGoToWeb.getValidLabel(), aveActionGoToWeb.getCancelLabel(), this, aveActionGoToWeb);
        } else {
            if (sender instanceof LayoutElement<?>) {
                _globalListeners.performGoToWeb((LayoutElement<?>) sender, aveActionGoToWeb.getUrl());
            }

            Intent intent = new Intent(ReaderActivity.this, LEWebViewFullScreenActivity.class);
            intent.putExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK, aveActionGoToWeb.getUrl());
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, 0);
        }

    }

    /**
     * Opens the URL with ACTION_VIEW, so the system picks the app that handles it.
     */
    private void goToWebExternal(AveActionGoToWeb aveActionGoToWeb) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(aveActionGoToWeb.getUrl()));
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    @Override
    public void dialogCancelled(Object tag) {
        if (tag.equals(ACTION_DIALOG_ERROR)) {
            finish();
        }
    }

    @Override
    public void dialogResponse(boolean positive, Object tag) {
        if (tag.equals(ACTION_DIALOG_ERROR)) {
            finish();
        } else if (tag instanceof AveActionGoToWeb && positive) {
            goToWebExternal((AveActionGoToWeb) tag);
        }
    }

    /**
     * Searches depth-first, going into visible sublayouts only, and keeps looping after a match,
     * so the last match wins. With A having the ID and a later visible sublayout also holding it,
     * the nested element is returned. Null entries are skipped; a matching sublayout is not
     * searched inside.
     */
    protected LayoutElement<?> findLayoutElementByID(String layoutElementID, List<LayoutElement<?>> layoutElements) {
        LayoutElement<?> result = null;
        for (LayoutElement<?> layoutElement : layoutElements) {

            if (layoutElement != null) {
                if (layoutElement.getLayoutElementDescription().getID() != null
                        && layoutElement.getLayoutElementDescription().getID().equals(layoutElementID)) {
                    result = layoutElement;
                } else if (layoutElement instanceof LESubLayout && layoutElement.getVisibility() == View.VISIBLE) {
                    LayoutContainer subLayoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                    if (subLayoutContainer != null) {
                        LayoutElement<?> resultTemp = findLayoutElementByID(layoutElementID,
                                subLayoutContainer.getLayoutElements());
                        if (resultTemp != null) {
                            result = resultTemp;
                        }
                    }
                }
            }

        }
        return result;
    }

    /**
     * Collects every element whose group list contains the ID, adding each element once at this
     * level, and searches every sublayout whatever its visibility, so a sublayout can be both a
     * match and a source of matches.
     */
    protected List<LayoutElement<?>> findLayoutElementByGroupID(String groupID, List<LayoutElement<?>> layoutElements) {
        List<LayoutElement<?>> result = new ArrayList<LayoutElement<?>>();
        for (LayoutElement<?> layoutElement : layoutElements) {

            for (String leGroupID : layoutElement.getLayoutElementDescription().getGroupsIDs()) {
                if (leGroupID.equals(groupID) && !result.contains(layoutElement)) {
                    result.add(layoutElement);
                }
            }

            if (layoutElement instanceof LESubLayout) {
                LayoutContainer subLayoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                if (subLayoutContainer != null) {
                    result.addAll(findLayoutElementByGroupID(groupID, subLayoutContainer.getLayoutElements()));
                }
            }
        }
        return result;
    }

    /**
     * Clears bars and guided navigation, then opens the page grid with the current page's index as
     * "ArticleID" and waits for its result.
     */
    private void launchMatriceView() {
        _readerBarManager.hideAllBars();
        _readerBarManager.setLastBarTypeToNone();
        ReadingMotionNavigator.getInstance().stop();

        String articleID = getCurrentLayoutContainer().getPageModel().getIndex();
        Intent intent = new Intent(ReaderActivity.this, MatriceViewActivity.class);
        intent.putExtra("ArticleID", articleID);
        startActivityForResult(intent, REQUEST_CODE_MATRICE_VIEW);
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    @Override
    public String getPageLabelDisplay() {
        LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(_numArticle).getLayoutContainer();

        String indexCurrentPage = SpreadHelper.getPageIndexForDisplay(layoutContainer.getPageModel());
        String totalPages = String.valueOf(getAVEDocument().getNbrTotalPages());

        return getResources().getString(R.string.afdpreader_menubar_label_page) + " " + indexCurrentPage + " "
                + getResources().getString(R.string.afdpreader_menubar_label_page_of) + " " + totalPages;
    }

    @Override
    public String getDocumentPath() {
        String path = null;
        if (_documentController != null) {
            path = _documentController.getDocumentPath();
        }
        return path;
    }

    @Override
    public void onFinishedUnloading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedPreloading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedLoading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {

        // Route the actions of every created LayoutElement to the action controller
        for (LayoutElement<?> layoutElement : layoutElements) {
            layoutElement.setOnActionListener(_aveActionController);
        }

        // Actions are held as pending between element creation and loading; onFinishedLELoading
        // releases them.
        _aveActionController.pendingAveActions(true);

    }

    @Override
    public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {

        // Attach global media listeners to the loaded LayoutElements
        for (LayoutElement<?> layoutElement : layoutElements) {
            layoutElement.accept(_leMediaVisitor);

            if (layoutElement instanceof LayoutContainer.OnCatchEventWellListener) {
                sender.addOnCatchEventWellListener((LayoutContainer.OnCatchEventWellListener) layoutElement);
            }
        }

        // Without swipe navigation and with no guided navigation running, nothing needs the
        // orientation lock any more.
        if (_pagerForArticles.getSwitchPageEventType() != AVEDocument.NavigationModeType.SWIPE
                && !ReadingMotionNavigator.getInstance().isRunning()) {
            unlockCurrentOrientation();
        }

        // Ends the lock taken by onConfigurationChanged once the refreshed page has loaded.
        if (_isCellsRefreshed) {
            unlockCurrentOrientation();
            _isCellsRefreshed = false;
        }

        _aveActionController.pendingAveActions(false);

        // Reveals the pager hidden by buildReaderUI or by a fade-out, and cancels the 3-second
        // fallback.
        fadeInMainPager();

    }

    // StackBar
    @Override
    public void onPagedItemClick(View view, int indexArticle, int indexPage) {
        Log.d("ReaderActivity", "StackBar ItemClick => " + indexArticle + ":" + indexPage);

        if (indexArticle == _numArticle && indexPage == _numPage) {
            if (_stackBar != null) {
                _stackBar.collapse();
            }
        } else {
            if (_stackBar != null && _stackBar.isFullScreenExpanded()) {
                _stackBar.collapse();
            }
            performGoToPageInArticle(indexArticle, indexPage);
        }
    }

    // Global View Creator
    @Override
    public View createView(int actionType) {
        return _globalListeners.performCreateView(actionType);
    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {

    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {

    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
        ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);

        unlockCurrentOrientation();

        EventWellLayout.getInstance(this).activate();

        // Loading may have been disabled by snapTo; re-enable it and load now
        if (!_pagerForArticles.isEnableLoadCalled()) {
            _pagerForArticles.enableLoadCalled(true);
            _pagerForArticles.load();
        }

    }

    /**
     * Register listeners here; media listeners reach elements loaded after registration through
     * _leMediaVisitor.
     */
    public ReaderGlobalListener getGlobalListener() {
        return _globalListeners;
    }

}
