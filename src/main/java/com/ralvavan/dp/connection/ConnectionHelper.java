/*
 * Provides one app-wide client for a publishing portal: it loads an encrypted certificate, opens a
 * session with the server, and sends account, catalogue and purchase requests, each encrypted
 * before it is posted. Public methods build a post map and wrap it in an AsyncDPRequestTask that
 * goes through executeSessionTask. When no session token exists, that method queues the task and
 * sends a "hello" connect request; the connect reply stores the token and submits every queued
 * task. Inside a task, DataHelper and two native functions turn the post map into an encrypted
 * payload and decrypt the server's data field back into a map. Results reach the caller's listener
 * from onPostExecute through a RequestCallback, and initialize must have succeeded before any
 * public request method runs, or checkInitialized throws.
 */
package com.ralvavan.dp.connection;

import static com.ralvavan.dp.connection.ConnectionHelper.AFDPConnectionRequest.*;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.dp.connection.ConnectionGlobals.AFDPPortalType;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.exception.CertificateNotFoundException;
import com.ralvavan.dp.connection.exception.ConnectionHelperNotInitializedException;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.account.LookUpAccountListener;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnTransactionRestoredListener;
import com.ralvavan.dp.connection.listener.category.AllCategoriesListener;
import com.ralvavan.dp.connection.listener.category.IssuesForCategoryListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.connection.listener.title.UserSubscriptionsListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.parser.CertificateParser;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.WebUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectionHelper {

    /**
     * Load libraries
     */
    static {
        // The native library implements stringWithDataDictionary and dataDictionaryWithString.
        // Loading it in the static initializer means that a missing library makes class
        // initialization fail before any request can run.
        System.loadLibrary("dpconnect");
    }

    /**
     * When true, receipts, the plain and encrypted data and the final request URL are written to
     * the Android log. The field is public and not final, so any caller can switch it at run time.
     */
    public static boolean LOG_ENABLE = false;

    /**
     * ENUMERATION for available requests
     *
     */
    public static enum AFDPConnectionRequest {
        /**
         * Each constant carries a fixed integer code. getConnectionRequest(int) maps codes back
         * with a hand-written switch, so a new constant needs a matching case there. It also needs
         * an entry in mapRequest if it is to be sent while a session exists.
         */
        AFDPConnectionRequestConnect(0),
        AFDPConnectionRequestCreateAccount(1),
        AFDPConnectionRequestLink(2),
        AFDPConnectionRequestUnlink(3),
        AFDPConnectionRequestTitles(4),
        AFDPConnectionRequestIssues(5),
        AFDPConnectionRequestAddIssue(6),
        AFDPConnectionRequestSubscriptions(7),
        AFDPConnectionRequestAddSubscription(8),
        AFDPConnectionRequestIssueThumb(9),
        AFDPConnectionRequestIssueMiniThumb(10),
        AFDPConnectionRequestIssuePreview(11),
        AFDPConnectionRequestIssueSummary(12),
        AFDPConnectionRequestIssueSource(13),
        AFDPConnectionRequestNotificationSubscribe(14),
        AFDPConnectionRequestNotificationUnsubscribe(15),
        AFDPConnectionRequestLookUp(16),

        /**
         * Forgot password feature
         */
        AFDPConnectionRequestForgotPassword(17),

        /**
         * Change user info
         */
        AFDPConnectionRequestChangeInfo(18),

        /**
         * Get user info
         */
        AFDPConnectionRequestGetInfo(19),

        /**
         * Test advantage number
         */
        AFDPConnectionRequestTestAdvantageNumber(20),

        /**
         * Get Categories
         */
        AFDPConnectionRequestCategories(21),

        /**
         * Get Issues For Category
         */
        AFDPConnectionRequestIssuesForCategory(22),

        /**
         * Get METADATA value from API
         */
        AFDPConnectionRequestMetadataValue(23),

        /**
         * Get METADATA issue from API
         */
        AFDPConnectionRequestIssueFromMetadata(24),

        /**
         * Stats
         */
        AFDPConnectionRequestStats(25),
        /**
         * Restore the transactions
         */
        AFDPConnectionRequestRestoreAccount(26),

        /**
         * Sentinel with code -1, returned by getConnectionRequest(int) for any code without a
         * case, e.g. 99 or -5. It has no mapRequest entry and counts as a session request. Sending
         * it therefore ends with BadParameterError when a token is held and NoSessionError when
         * none is.
         */
        AFDPDefaultRequest(-1);


        private int _connectionRequest;

        /**
         * Stores the code that getConnectionRequest() returns and that the instance isImageRequest
         * compares against.
         */
        AFDPConnectionRequest(int connectionRequest) {
            _connectionRequest = connectionRequest;
        }

        /**
         * Return the AFDPConnectionRequest integer value
         *
         * @return
         */
        public int getConnectionRequest() {
            return _connectionRequest;
        }

        /**
         * True only for the four media requests (thumb, mini thumb, preview and summary), the same
         * four that share the issue/getMedia pair in mapRequest.
         */
        public boolean isImageRequest() {
            return (_connectionRequest == AFDPConnectionRequestIssueMiniThumb.getConnectionRequest())
                    || (_connectionRequest == AFDPConnectionRequestIssuePreview.getConnectionRequest())
                    || (_connectionRequest == AFDPConnectionRequestIssueThumb.getConnectionRequest())
                    || (_connectionRequest == AFDPConnectionRequestIssueSummary.getConnectionRequest());
        }

        /**
         * @param request
         * @return
         */
        public static boolean isImageRequest(final AFDPConnectionRequest request) {
            // Compares by identity, which is enough for enum constants; a null argument simply
            // yields false.
            return (request == AFDPConnectionRequestIssueMiniThumb) ||
                    (request == AFDPConnectionRequestIssuePreview) ||
                    (request == AFDPConnectionRequestIssueThumb) ||
                    (request == AFDPConnectionRequestIssueSummary);
        }

        public static boolean isImageRequest(final String requestID) {
            // Integer.parseInt throws NumberFormatException for an empty or non-numeric string, so
            // callers must pass a decimal code. For example, "10" is the mini thumb and yields
            // true.
            int intRequestID = Integer.parseInt(requestID);
            return (intRequestID == AFDPConnectionRequestIssueMiniThumb.getConnectionRequest()) ||
                    (intRequestID == AFDPConnectionRequestIssuePreview.getConnectionRequest()) ||
                    (intRequestID == AFDPConnectionRequestIssueThumb.getConnectionRequest()) ||
                    (intRequestID == AFDPConnectionRequestIssueSummary.getConnectionRequest());
        }

        public static AFDPConnectionRequest getConnectionRequest(int connectionRequest) {
            // Starts from the sentinel so that any code outside 0 to 26 falls through the default
            // branch and returns AFDPDefaultRequest rather than null. For example, 13 gives
            // AFDPConnectionRequestIssueSource and 27 gives AFDPDefaultRequest.
            AFDPConnectionRequest connectionRequestValue = AFDPConnectionRequest.AFDPDefaultRequest;

            switch (connectionRequest) {
                case 0:
                    connectionRequestValue = AFDPConnectionRequestConnect;
                    break;
                case 1:
                    connectionRequestValue = AFDPConnectionRequestCreateAccount;
                    break;
                case 2:
                    connectionRequestValue = AFDPConnectionRequestLink;
                    break;
                case 3:
                    connectionRequestValue = AFDPConnectionRequestUnlink;
                    break;
                case 4:
                    connectionRequestValue = AFDPConnectionRequestTitles;
                    break;
                case 5:
                    connectionRequestValue = AFDPConnectionRequestIssues;
                    break;
                case 6:
                    connectionRequestValue = AFDPConnectionRequestAddIssue;
                    break;
                case 7:
                    connectionRequestValue = AFDPConnectionRequestSubscriptions;
                    break;
                case 8:
                    connectionRequestValue = AFDPConnectionRequestAddSubscription;
                    break;
                case 9:
                    connectionRequestValue = AFDPConnectionRequestIssueThumb;
                    break;
                case 10:
                    connectionRequestValue = AFDPConnectionRequestIssueMiniThumb;
                    break;
                case 11:
                    connectionRequestValue = AFDPConnectionRequestIssuePreview;
                    break;
                case 12:
                    connectionRequestValue = AFDPConnectionRequestIssueSummary;
                    break;
                case 13:
                    connectionRequestValue = AFDPConnectionRequestIssueSource;
                    break;
                case 14:
                    connectionRequestValue = AFDPConnectionRequestNotificationSubscribe;
                    break;
                case 15:
                    connectionRequestValue = AFDPConnectionRequestNotificationUnsubscribe;
                    break;
                case 16:
                    connectionRequestValue = AFDPConnectionRequestLookUp;
                    break;
                case 17:
                    connectionRequestValue = AFDPConnectionRequestForgotPassword;
                    break;
                case 18:
                    connectionRequestValue = AFDPConnectionRequestChangeInfo;
                    break;
                case 19:
                    connectionRequestValue = AFDPConnectionRequestGetInfo;
                    break;
                case 20:
                    connectionRequestValue = AFDPConnectionRequestTestAdvantageNumber;
                    break;
                case 21:
                    connectionRequestValue = AFDPConnectionRequestCategories;
                    break;
                case 22:
                    connectionRequestValue = AFDPConnectionRequestIssuesForCategory;
                    break;
                case 23:
                    connectionRequestValue = AFDPConnectionRequestMetadataValue;
                    break;
                case 24:
                    connectionRequestValue = AFDPConnectionRequestIssueFromMetadata;
                    break;
                case 25:
                    connectionRequestValue = AFDPConnectionRequestStats;
                    break;
                case 26:
                    connectionRequestValue = AFDPConnectionRequestRestoreAccount;
                    break;
                default:
                    break;
            }

            return connectionRequestValue;
        }
    }

    /**
     * NSDICTONARY EQUIVALENT
     * maps an AFDPConnectionRequest with its corresponding RequestType
     *
     */
    private Map<AFDPConnectionRequest, RequestType> mapRequest = new HashMap<AFDPConnectionRequest, RequestType>() {
        // Needed because the anonymous HashMap subclass inherits Serializable. The instance
        // initializer below fills the map each time a ConnectionHelper is constructed.
        private static final long serialVersionUID = 2631930917429087926L;

        {
            // Each entry gives the pattern and service fields that doInBackground merges into the
            // post data once a session exists. AFDPConnectionRequestConnect has no entry: connect
            // puts its own "hello" pattern in the post data, and doInBackground never looks the
            // connect request up.
            put(AFDPConnectionRequestCreateAccount, new RequestType("account", "create"));
            put(AFDPConnectionRequestChangeInfo, new RequestType("account", "set"));
            put(AFDPConnectionRequestGetInfo, new RequestType("account", "get"));
            put(AFDPConnectionRequestForgotPassword, new RequestType("account", "forgotPassword"));
            put(AFDPConnectionRequestLookUp, new RequestType("account", "lookup"));

            put(AFDPConnectionRequestLink, new RequestType("account", "link"));
            put(AFDPConnectionRequestUnlink, new RequestType("account", "unlink"));
            put(AFDPConnectionRequestCategories, new RequestType("category", "getAll"));
            put(AFDPConnectionRequestIssuesForCategory, new RequestType("category", "getContent"));
            put(AFDPConnectionRequestAddIssue, new RequestType("issue", "add"));
            put(AFDPConnectionRequestIssues, new RequestType("issue", "getAll"));
            put(AFDPConnectionRequestIssueSource, new RequestType("issue", "getSource"));
            put(AFDPConnectionRequestTitles, new RequestType("title", "getAll"));
            put(AFDPConnectionRequestSubscriptions, new RequestType("title", "getAllCurrentSubscriptions"));
            put(AFDPConnectionRequestAddSubscription, new RequestType("title", "subscribe"));

            // All four image requests map to the same pair. Requests built for them carry
            // identical pattern and service fields and differ only in the caller's post data.
            put(AFDPConnectionRequestIssueThumb, new RequestType("issue", "getMedia"));
            put(AFDPConnectionRequestIssueMiniThumb, new RequestType("issue", "getMedia"));
            put(AFDPConnectionRequestIssuePreview, new RequestType("issue", "getMedia"));
            put(AFDPConnectionRequestIssueSummary, new RequestType("issue", "getMedia"));

            put(AFDPConnectionRequestStats, new RequestType("addStats", "data"));

            put(AFDPConnectionRequestRestoreAccount, new RequestType("purchase", "restore"));
        }
    };

    /**
     * STRUCTURE for request type definition 'pattern' & 'service'
     *
     */
    private class RequestType {
        /**
         * doInBackground adds each of these only when it is non-null and non-empty. A RequestType
         * with an empty service would therefore send only the pattern field.
         */
        public final String pattern;
        public final String service;

        public RequestType(String pattern, String service) {
            this.pattern = pattern;
            this.service = service;
        }
    }


    // =========== CONSTANTS ====================================================================================

    private static final boolean DEBUG_ENABLE = false;

    /**
     * Requests are posted to AVEPUBLISHING_CORE_URL, and request URLs are built from it. The
     * preprod constant is read only by getImageUrlForIssue, which compares it with
     * AVEPUBLISHING_URL.
     */
    private static final String AVEPUBLISHING_CORE_URL_DEBUG_ANDROID = "http://debug.kiosk.test.portal.example/android/applicationController.php";
    private static final String AVEPUBLISHING_CORE_URL_DEBUG = "http://debug.kiosk.portal.example/applicationController.php";
    private static final String AVEPUBLISHING_CORE_URL_PREPROD_ANDROID = "http://preprod.kiosk.portal.example/applicationController.php";
    private static final String AVEPUBLISHING_CORE_URL = "http://kiosk.portal.example/applicationController.php";

    private static final String AVEPUBLISHING_WEBSITE_URL = "http://www.portal.example";
    private static final String AVEPUBLISHING_WEBSITE_URL_DEBUG = "http://debug.www.portal.example/android";

    /**
     * Created once, during class initialization. It runs the demo-checker loop and delivers the
     * BadParameterError from createAccountWithUser, so those callbacks run on this handler's
     * looper.
     */
    private static final Handler sHandler = SafeHandler.getInstance().createHandler();

    private static final String FAKE_URL_TO_GET_401 = "http://cir.vendor.example/panel/index.php?worker=12";

    /**
     * getImageUrlForIssue compares this with the preprod endpoint. As both constants stand here
     * they differ, so the image host never gets the preprod prefix.
     */
    private static final String AVEPUBLISHING_URL = "http://kiosk.portal.example/applicationController.php";


    /**
     * Classpath resource path used by canFindCertificate(null) and by getCertificateInputStream
     * whenever no explicit certificate path is given.
     */
    private static final String CERTIFICATE_DEFAULT_LOCATION = "com/ralvavan/dp/connection/resources/certificat.aveapp";

    private static final String LOG_TAG = "DPConnection";

    /**
     * Upper bound on connect attempts when forceReconnection is true. With 3, a failed first or
     * second attempt triggers another attempt, and a third failure is delivered to the listener.
     */
    private static final int CONNECTION_MAX_RETRY = 3;


    // =========== SINGLETON ====================================================================================

    private static ConnectionHelper sInstance;

    /**
     * Lazily creates the single instance from the application context rather than the passed one,
     * so handing in an Activity does not keep that Activity referenced.
     */
    public static ConnectionHelper getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new ConnectionHelper(c.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Calling any static method first runs the class's static initialization if it has not run
     * yet, and that is what creates sHandler. Calling this from the UI thread therefore makes that
     * creation happen there; getLooper itself only reads the handler.
     */
    public static void initHandler() {
        // Just to be sure that handler is instantiated in UI Thread
        sHandler.getLooper();
    }

    // =========== MEMBERS =====================================================================================

    private Context _context;
    /**
     * Holds the decrypted certificate keys. It starts empty and becomes ready only after
     * initialize's background task has parsed a certificate.
     */
    private DataHelper _sharedDataHelper;

    /**
     * Token from the last accepted connect reply. Null means no session, which makes
     * executeSessionTask connect before sending.
     */
    private String _sessionID;
    /**
     * Saved login and password. isLinked reads from it, and the connect reply handler resets it
     * after a BadLoginError so that later connects use the device ID.
     */
    private UserData _userData;
    private ConnectionErrorFactory _errorFactory;
    /**
     * Written only in initialize's onPostExecute; every public request method checks it through
     * checkInitialized.
     */
    private boolean _isInitialized;
    /**
     * When true, every outgoing request carries sandbox=true in the outer post map.
     */
    private boolean _inappSandBoxMode;


    //Demo
    private static long sDemoCheckerDisplayTime = 300001;
    /**
     * Receives onDemoEnabled each time the demo loop fires. It may be null, in which case the loop
     * keeps rescheduling without notifying anyone.
     */
    private DemoListener _demoListener;
    /**
     * Set to the current time each time triggerDemoChecker schedules the next run.
     */
    private long _demoCheckerLastDisplayTime;

    /**
     * Fallback listener that the connect methods use whenever no listener is passed in the call.
     */
    private OnConnectionEstablishedListener _connectionEstablishedListener;

    /**
     * Counts connect attempts in the current cycle. connect increments it before sending, and the
     * reply handler resets it to 0 once it stops retrying.
     */
    private int _connectionRetryCount;

    /**
     * Lock during the preparation of request
     */
    private Object _connectionInProgressLock;

    /**
     * Indicate if a connection with server is in progress
     */
    private boolean _isConnectionInProgress;

    /**
     * FIFO of request that have to be launched after receiving a response concerning the connection
     */
    private CopyOnWriteArrayList<AsyncDPRequestTask> _pendingRequest;

    /**
     * Listener alerted when the initialization is finished
     */
    private OnConnectionHelperInitializedListener _onConnectionHelperInitializedListener;

    /**
     * Indicate if the current user as test rights
     */
    private boolean _isTester;


    /**
     * Constructor. Private, cause we use the singleton pattern.
     *
     * @param c : application context
     */
    private ConnectionHelper(Context c) {
        //init members
        _context = c;
        // All fields are set before the certificate check below, because the initialize task it
        // may start later reads _sharedDataHelper and the listener fields.
        _inappSandBoxMode = false;
        _isInitialized = false;
        _demoCheckerLastDisplayTime = 0;

        _connectionRetryCount = 0;
        _connectionInProgressLock = new Object();
        _isConnectionInProgress = false;
        _pendingRequest = new CopyOnWriteArrayList<AsyncDPRequestTask>();

        _onConnectionHelperInitializedListener = null;
        _connectionEstablishedListener = null;

        _errorFactory = ConnectionErrorFactory.getInstance(c);

        _userData = new UserData(c);

        _sharedDataHelper = new DataHelper();

        // When the certificate is bundled at the default classpath location, initialization starts
        // at once with no listener. Only a listener registered with
        // setOnConnectionHelperInitializedListener before the background task finishes hears the
        // result. Otherwise the app must call initialize with a certificate path.
        if (canFindCertificate(null)) {
            initialize(null);
        }
    }

    /**
     * Initialize the connection helper
     * The initialization is asynchronous so you must be sure the init is done
     * If the initialization is succeed, the method isInitialized() return true
     *
     * @see ConnectionHelper
     * @param onConnectionHelperInitializedListener a listener for being alerted when
     * the initialization is finished
     */
    private void initialize(final OnConnectionHelperInitializedListener onConnectionHelperInitializedListener) {
        // A null path makes the background task read the bundled certificate resource.
        initialize(null, onConnectionHelperInitializedListener);
    }

    /**
     * Initialize the connection helper with special certificate
     * The initialization is asynchronous so you must be sure the init is done
     * If the initialization is succeed, the method isInitialized() return true
     *
     * @see ConnectionHelper
     * @param certificatePath                      the certificate file path
     * @param onConnectionHelperInitializedListener a listener for being alerted when
     * the initialization is finished
     */
    public void initialize(final String certificatePath,
                           final OnConnectionHelperInitializedListener onConnectionHelperInitializedListener) {

        // Certificate parsing and key decryption run in doInBackground; the readiness flag, the
        // demo checker and the listeners are handled in onPostExecute.
        BaseAsyncTask<Void, Void, Boolean> initializeAsyncTask = new BaseAsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                // A non-null path reads the certificate from that file; null reads the bundled
                // resource through DataHelper.init.
                if (certificatePath != null)
                    _sharedDataHelper.initWithPath(_context, certificatePath);
                else
                    _sharedDataHelper.init(_context);

                // Ready means DataHelper has filled its key dictionary; an empty dictionary yields
                // false.
                return _sharedDataHelper.isready();
            }

            @Override
            protected void onPostExecute(Boolean isInitialized) {
                super.onPostExecute(isInitialized);

                // Until this callback runs, checkInitialized keeps throwing even if the background
                // work has already finished.
                _isInitialized = isInitialized;

                // Only a successful initialization can start the demo loop, and startDemoChecker
                // applies its own license condition on top.
                if (_isInitialized) {
                    startDemoChecker();
                }

                // The listener passed to initialize takes priority. The registered listener is
                // notified only when none was passed, so never both.
                if (onConnectionHelperInitializedListener != null) {
                    onConnectionHelperInitializedListener.onConnectionHelperInitialized(_isInitialized);
                } else {
                    if (_onConnectionHelperInitializedListener != null)
                        _onConnectionHelperInitializedListener.onConnectionHelperInitialized(_isInitialized);
                }
            }
        };

        initializeAsyncTask.submit();
    }

    /**
     * Start the demo checker
     */
    private void startDemoChecker() {
        // The demo loop starts when ConnectionGlobals.APPLICATION is set and the certificate's
        // decrypted license is missing or differs from it. With APPLICATION null, the loop never
        // starts.
        if (ConnectionGlobals.APPLICATION != null
                && (_sharedDataHelper.appLicense() == null || !_sharedDataHelper.appLicense()
                .contentEquals(ConnectionGlobals.APPLICATION))) {
            triggerDemoChecker(true);
        }
    }

    /**
     * Trigger the demoChecker
     *
     * @param force true to trigger immediately, otherwise after the demo checker delay
     */
    private void triggerDemoChecker(boolean force) {
        //If force we force the trigger
        long timer = 0;
        // force=true schedules the first run with a delay of 0, so the first onDemoEnabled comes
        // as soon as the handler processes it.
        if (!force)
            //Trigger the demoChecker
            timer = sDemoCheckerDisplayTime;

        _demoCheckerLastDisplayTime = System.currentTimeMillis();

        //Trigger the demoChecker
        sHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Each run shortens the static interval. It starts at 300001 ms, becomes 300000
                // (five minutes), then 120000, then 60000, where it stays because no branch
                // matches 60000. Traced: runs fire at once, then after 300000, then after 120000,
                // then every 60000 ms.
                if (sDemoCheckerDisplayTime > 5 * 60 * 1000)
                    sDemoCheckerDisplayTime = 5 * 60 * 1000;
                else if (sDemoCheckerDisplayTime == 5 * 60 * 1000)
                    sDemoCheckerDisplayTime = 2 * 60 * 1000;
                else if (sDemoCheckerDisplayTime == 2 * 60 * 1000)
                    sDemoCheckerDisplayTime = 1 * 60 * 1000;
                if (_demoListener != null) {
                    _demoListener.onDemoEnabled();
                }

                // Reschedules itself unconditionally, and nothing shown here removes the callback,
                // so once started the loop keeps repeating on sHandler.
                triggerDemoChecker(false);
            }
        }, timer);
    }

    /**
     * Return if the connection helper is initialized or not
     *
     * @return true if is ready, false otherwise
     */
    public boolean isInitialized() {
        return _isInitialized;
    }

    /**
     * Set the demo listener
     *
     * @param demoListener
     */
    public final void setDemoListener(DemoListener demoListener) {
        _demoListener = demoListener;
    }

    /**
     * Set the on connectionHelperInitialize listener
     *
     * @param onConnectionHelperInitializedListener
     */
    public void setOnConnectionHelperInitializedListener(
            final OnConnectionHelperInitializedListener onConnectionHelperInitializedListener) {
        _onConnectionHelperInitializedListener = onConnectionHelperInitializedListener;
    }

    /**
     * Return the listener set with setOnConnectionHelperInitializedListener
     *
     * @return
     */
    public OnConnectionHelperInitializedListener getConnectionHelperInitializedListener() {
        return _onConnectionHelperInitializedListener;
    }

    /**
     * @param connectionEstablishedListener
     */
    public void setOnConnectionEstablishedListener(OnConnectionEstablishedListener connectionEstablishedListener) {
        _connectionEstablishedListener = connectionEstablishedListener;
    }

    /**
     * Return the portal type, in case of multipublication
     *
     * @return the portal type
     */
    public final AFDPPortalType getPortalType() {
        // Throws ConnectionHelperNotInitializedException before initialize completes. Afterwards
        // it returns the type that DataHelper chose from the certificate's portal field.
        this.checkInitialized();

        return _sharedDataHelper.getPortal();
    }

    /**
     * @return Return the errorFactory instance
     */
    public ConnectionErrorFactory getErrorFactory() {
        return _errorFactory;
    }


    // =========== USER MANAGEMENT =============================================================================

    /**
     * @param user
     * @param password
     */
    public void saveUser(String user, String password) {
        // Only stores and persists the credentials; no connection is made until a connect or a
        // queued request needs one.
        _userData.setUserMail(user);
        _userData.setPassword(password);

        _userData.save(_context);
    }

    public boolean isLinked() {
        return _userData.isLinked();
    }

    /**
     * @return the user data the helper connects with
     */
    public UserData getUserData() {
        return _userData;
    }

    /**
     * @return
     */
    public String getLinkedLogin() {
        return _userData.getUserMail();
    }

    public boolean hasSessionOpen() {
        // A session is open exactly when a token is stored. closeSession and the
        // NoServerConnectionError retry in onPostExecute both clear it.
        return _sessionID != null;
    }

    /**
     *
     */
    public void closeSession() {
        // Dropping the token makes the next executeSessionTask open a new connection before
        // running its task.
        _sessionID = null;
    }

    /**
     * @param requestID
     * @return
     */
    private static boolean isSessionRequest(AFDPConnectionRequest requestID) {

        // Every request except connect and account creation needs a token, including
        // AFDPDefaultRequest. doInBackground refuses those with NoSessionError when no token is
        // held.
        return ((requestID != AFDPConnectionRequestConnect) && (requestID != AFDPConnectionRequestCreateAccount));
    }


    // =========== ACCESSORS ===================================================================================

    /**
     * Get if the inappSandBoxMode is enable or not
     *
     * @return true if in the sandbox mode
     */
    public boolean isInappSandBoxMode() {
        return _inappSandBoxMode;
    }

    /**
     * Set the inappSandBoxMode is enable or not
     *
     * @param inappSandBoxMode true if you want to be in sandbox mode
     */
    public void setInappSandBoxMode(boolean inappSandBoxMode) {
        _inappSandBoxMode = inappSandBoxMode;
    }

    /**
     *
     */
    private void checkInitialized() {
        // Guards every public entry point. The exception must be unchecked, since none of the
        // callers declares it in a throws clause.
        if (_isInitialized == false) {
            throw new ConnectionHelperNotInitializedException("ConnectionHelper is not initialized.");
        }
    }

    /**
     * Routes each request by connection state under _connectionInProgressLock. While a connect is
     * running, the task waits in _pendingRequest. With no token and a network, it queues the task
     * and starts a non-retrying connect, using the saved credentials if linked and the device ID
     * otherwise. With a token, or with no network, it submits the task at once, and doInBackground
     * then reports NoSessionError or NoConnectionError as applicable.
     */
    private void executeSessionTask(final AsyncDPRequestTask requestDPTask) {
        synchronized (_connectionInProgressLock) {
            if (_isConnectionInProgress) {
                _pendingRequest.add(requestDPTask);
            } else {
                if (!hasSessionOpen() && Internet.checkInternetConnection(_context)) {
                    _pendingRequest.add(requestDPTask);

                    if (isLinked()) {
                        // connect raises _isConnectionInProgress inside its own synchronized block
                        // on the same lock. Java monitors are reentrant, so that nested block does
                        // not block here.
                        connect(_userData.getUserMail(), _userData.getPassword(), null, false);
                    } else {
                        connect(null, null, null, false);
                    }
                } else {
                    requestDPTask.submit();
                }
            }
        }

    }

    /**
     * Get the publishing portal corresponding to the device ID
     *
     * @param connectionListener Connection listener, intialized if not null
     */
    public void connect(OnConnectionEstablishedListener connectionListener) {
        // Unlike executeSessionTask, this always starts a retrying connect, through
        // connectWithUser or connectWithDeviceID. It reports NoConnectionError synchronously when
        // the device has no network.
        this.checkInitialized();

        if (Internet.checkInternetConnection(_context)) {
            if (isLinked()) {
                connectSavedUser(connectionListener);//USE A SIMPLE USERNAME/PASSWORD
            } else {
                connectWithDeviceID(connectionListener);//USE A DEVICE ID
            }
        } else {
            // The explicit listener wins, and the registered one is used only when none is passed.
            // With neither set, the error is dropped.
            if (connectionListener != null) {
                connectionListener.onConnectionEtablished(_errorFactory
                        .getError(ConnectionErrorType.NoConnectionError));
            } else if (_connectionEstablishedListener != null) {
                _connectionEstablishedListener.onConnectionEtablished(_errorFactory
                        .getError(ConnectionErrorType.NoConnectionError));
            }
        }
    }

    /**
     * @param user
     * @param password
     * @param connectionListener Connection listener, intialized if not null
     */
    public void connectWithUser(String user, String password, OnConnectionEstablishedListener connectionListener) {
        this.checkInitialized();

        // Both strings must be non-empty. For example, user "x" with an empty password reports
        // BadParameterError without touching the network.
        if ((user != null && user.length() > 0) && (password != null && password.length() > 0)) {
            connect(user, password, connectionListener, true);
        } else {
            if (connectionListener != null) {
                connectionListener.onConnectionEtablished(_errorFactory
                        .getError(ConnectionErrorType.BadParameterError));
            } else if (_connectionEstablishedListener != null) {
                _connectionEstablishedListener.onConnectionEtablished(_errorFactory
                        .getError(ConnectionErrorType.BadParameterError));
            }
        }
    }

    /**
     * Connect with user saved by saveUser.
     *
     * @param connectionListener
     */
    private void connectSavedUser(final OnConnectionEstablishedListener connectionListener) {
        this.checkInitialized();

        // Reports UserNotFoundError through the same listener priority when no credentials are
        // saved.
        if (isLinked()) {
            connectWithUser(_userData.getUserMail(), _userData.getPassword(), connectionListener);
        } else {
            if (connectionListener != null) {
                connectionListener.onConnectionEtablished(_errorFactory
                        .getError(ConnectionErrorType.UserNotFoundError));
            } else if (_connectionEstablishedListener != null) {
                _connectionEstablishedListener.onConnectionEtablished(_errorFactory
                        .getError(ConnectionErrorType.UserNotFoundError));
            }
        }
    }

    /**
     * Connect without user, only with device ID
     *
     * @param connectionListener
     */
    private void connectWithDeviceID(final OnConnectionEstablishedListener connectionListener) {
        this.checkInitialized();

        // A device-ID connect is refused with SessionExistError while a token is held, whereas
        // connectWithUser has no such check and always replaces the session.
        if (_sessionID == null) {
            connect(null, null, connectionListener, true);
        } else {
            if (connectionListener != null) {
                connectionListener
                        .onConnectionEtablished(_errorFactory.getError(ConnectionErrorType.SessionExistError));
            } else if (_connectionEstablishedListener != null) {
                _connectionEstablishedListener.onConnectionEtablished(_errorFactory
                        .getError(ConnectionErrorType.SessionExistError));
            }
        }
    }

    /**
     * Execute connection to server
     *
     * @param user
     * @param password
     * @param onConnectionEstablishedListener
     * @param forceReconnection
     */
    private void connect(final String user,
                         final String password,
                         final OnConnectionEstablishedListener onConnectionEstablishedListener,
                         final boolean forceReconnection) {

        // The request code later in the method reads _sharedDataHelper, so an uninitialized helper
        // must stop here.
        checkInitialized();

        //Lock the sending of request while connection is in progress
        synchronized (_connectionInProgressLock) {
            // Raising this flag first makes every executeSessionTask call queue its task until the
            // reply handler clears the flag.
            _isConnectionInProgress = true;
        }

        // Incremented before each attempt; the reply handler compares it with CONNECTION_MAX_RETRY
        // to decide whether to try again.
        ++_connectionRetryCount;

        // Screen size
        Display display = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int height = outMetrics.heightPixels;
        int width = outMetrics.widthPixels;

        //Format the screen size as widthxheight
        String screenSize = new StringBuilder(String.valueOf(width)).append("x").append(height).toString();

        // The same device identifier is sent three ways: as openUDID, as uid, and as legacyUDID
        // with a "legacy_" prefix.
        String openUDID = getOpenUDID(_context);

        final HashMap<String, String> deviceInfo = new HashMap<String, String>();
        deviceInfo.put("os", "Android");
        deviceInfo.put("version", android.os.Build.VERSION.RELEASE);
        deviceInfo.put("modele", android.os.Build.MODEL);
        deviceInfo.put("screenSize", screenSize);

        final HashMap<String, Object> postDataDict = new HashMap<String, Object>();
        // Connect has no mapRequest entry, so this pattern field travels in the post map itself.
        // doInBackground sends this map without adding a token.
        postDataDict.put("pattern", "hello");
        postDataDict.put("openUDID", openUDID);
        postDataDict.put("uid", openUDID);
        postDataDict.put("legacyUDID", "legacy_" + openUDID);
        postDataDict.put("deviceInformation", deviceInfo);

        // Credentials are added only when both are non-null. A device-ID connect passes nulls and
        // sends neither.
        if (user != null && password != null) {
            postDataDict.put("email", user);
            postDataDict.put("password", password);
        }

        AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestConnect, postDataDict,
                null,
                new RequestCallback() {
                    @Override
                    public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {

                        // On a server NoError, the reply must name this app's package as
                        // applicationBundleId. Otherwise the error becomes BadApplicationError and
                        // no token is stored.
                        if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {

                            //Verification application certificat
                            ConnectionErrorType errortype = ConnectionErrorType.NoError;

                            HashMap<String, Object> dataMap = response.getDataMap();

                            String realApplicationBundleId = _context.getPackageName();
                            String packageDebug = "";

                            if (!StringUtils.isNullOrEmpty(packageDebug)) {
                                realApplicationBundleId = packageDebug;
                            }

                            if (!dataMap.get("applicationBundleId").equals(realApplicationBundleId)) {
                                errortype = ConnectionErrorType.BadApplicationError;
                            }

                            dataMap.get("applicationBundleId").equals(realApplicationBundleId);

                            if (errortype == ConnectionErrorType.NoError) {
                                // The tester flag and the token are stored only after the bundle
                                // check passes. The Boolean cast requires the server to send
                                // tester as a JSON boolean.
                                _isTester = (Boolean) dataMap.get("tester");
                                _sessionID = (String) dataMap.get("token");
                                if (LOG_ENABLE)
                                    Log.i("DPConnect", "Connected to the publishing portal : "
                                            + _sharedDataHelper._portalType + " (testDevice="
                                            + _isTester + ")");
                            }

                            // The server's NoError is replaced by the result of the bundle check,
                            // so listeners see BadApplicationError even though the server accepted
                            // the request.
                            response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(errortype));
                        }

                        boolean isReconnecting = false;

                        //If can't connect with saved user, we connect with device ID
                        if (response.getConnectionError().getType() == ConnectionErrorType.BadLoginError &&
                                _userData.isLinked()) {
                            isReconnecting = true;

                            //Delete saved user
                            _userData.reset(_context);
                            //reconnect with deviceID
                            connect(onConnectionEstablishedListener);
                        } else if (forceReconnection &&
                                response.getConnectionError().getType() != ConnectionErrorType.NoError &&
                                _connectionRetryCount < CONNECTION_MAX_RETRY) {
                            isReconnecting = true;
                            connect(user, password, onConnectionEstablishedListener, true);
                        } else {
                            _connectionRetryCount = 0;
                        }

                        // Only the last attempt of a cycle releases the queue, so queued tasks are
                        // submitted once: after the token is known or after the attempts run out.
                        // After a failure, those tasks end with NoSessionError in doInBackground.
                        if (!isReconnecting) {

                            //Unlock the sending of request
                            synchronized (_connectionInProgressLock) {
                                _isConnectionInProgress = false;

                                // The queue is flushed and cleared under the same lock that
                                // executeSessionTask holds while adding, so no task is added
                                // between the loop and clear.
                                for (AsyncDPRequestTask asyncDPRequestTask : _pendingRequest) {
                                    asyncDPRequestTask.submit();
                                }

                                _pendingRequest.clear();
                            }

                            // The per-call listener wins over the registered one. Connects started
                            // by executeSessionTask pass null, so only the registered listener
                            // hears about them.
                            if (onConnectionEstablishedListener != null) {
                                onConnectionEstablishedListener.onConnectionEtablished(response.getConnectionError());
                            } else if (_connectionEstablishedListener != null) {
                                _connectionEstablishedListener.onConnectionEtablished(response.getConnectionError());
                            }
                        }
                    }
                });
        requestTask.submit();
    }

    /**
     * Build the URL request
     *
     * @param requestID
     * @param postDataDict
     */
    public String buildURLRequest(AFDPConnectionRequest requestID,
                                  HashMap<String, Object> postDataDict) {

        // The task runs doInBackground with posting disabled, so only the encrypted request URL is
        // produced. requestTask.get() blocks the calling thread until that background work
        // finishes.
        checkInitialized();

        AsyncDPRequestTask requestTask = new AsyncDPRequestTask(requestID, postDataDict, null, null);
        // With this flag set, doInBackground still encrypts the data and builds the URL but skips
        // the HTTP post, and the response keeps its ActionFailedError.
        requestTask.setOnlyBuildURL(true);
        requestTask.submit();

        String urlRequest = null;
        try {
            // This path bypasses executeSessionTask and never connects first. The URL is attached
            // only when the request passes the session and certificate checks, and an interrupted
            // or failed task leaves the result null.
            ConnectionResponse response = requestTask.get();
            urlRequest = response.getURLRequest();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return urlRequest;
    }

    /**
     * Create a new user account with email user and password
     *
     * @param user
     * @param password
     * @param accountCreationListener
     */
    public void createAccountWithUser(String user, String password,
                                      final OnAccountCreationListener accountCreationListener) {

        checkInitialized();
        // A validation failure reports BadParameterError through sHandler.post, so the listener is
        // called later on that handler rather than inside this call.
        if (WebUtils.validateEmail(user) && !StringUtils.isNullOrEmpty(password)) {
            HashMap<String, Object> postDataMap = new HashMap<String, Object>();
            postDataMap.put("email", user);
            postDataMap.put("password", password);

            AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestCreateAccount,
                    postDataMap,
                    null,
                    new RequestCallback() {
                        @Override
                        public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {
                            if (accountCreationListener != null) {
                                accountCreationListener.onAccountCreationFinished(response.getConnectionError());
                            }
                        }
                    });
            // Account creation is not a session request, yet it still goes through
            // executeSessionTask, so with no token and a network it waits for a connect first. If
            // it is sent without a token, doInBackground posts it without pattern, service or
            // token fields.
            executeSessionTask(requestTask);
        } else {
            sHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (accountCreationListener != null) {
                        accountCreationListener.onAccountCreationFinished(_errorFactory
                                .getError(ConnectionErrorType.BadParameterError));
                    }
                }
            });
        }
    }

    /**
     * Look up the user account
     *
     * @param user
     * @param lookUpAccountListener
     */
    public void lookupUser(String user, final LookUpAccountListener lookUpAccountListener) {
        checkInitialized();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        // No validation is done here; a null or malformed user is sent as is and the server's
        // error comes back through the listener.
        postDataMap.put("email", user);

        final AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestLookUp,
                postDataMap,
                null,
                new RequestCallback() {

                    @Override
                    public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {
                        if (lookUpAccountListener != null) {
                            lookUpAccountListener.onLookUpAccountFinished(response.getConnectionError());
                        }
                    }
                });

        executeSessionTask(requestTask);
    }

    /**
     * Add an issue to the current user account
     *
     * @param issueId                issueId to add on the user account
     * @param receipt                the verification receipt
     * @param signature              the receipt signature
     * @param onIssueAddedListener
     */

    @SuppressWarnings("deprecation")
    public void addIssueToCurrentAccount(final String issueId, final String receipt,
                                         final String signature,
                                         final OnIssueAddedListener onIssueAddedListener) {

        checkInitialized();

        if (LOG_ENABLE) {
            Log.e("DPConnection", "issueId:" + issueId);
            Log.e("DPConnection", "receipt:" + receipt);
            Log.e("DPConnection", "signature:" + signature);
            Log.e("DPConnection", "MARKET_TYPE_ID:" + ConnectionGlobals.MARKET_TYPE_ID);
        }

        // Receipt and signature are each Base64-encoded, then wrapped by buildFinalReceipt into
        // one JSON object with receipt and signature fields. If either is null or empty, an empty
        // string is sent as the receipt.
        String base64ReceiptB64 = "";
        if (!StringUtils.isNullOrEmpty(receipt) && !StringUtils.isNullOrEmpty(signature)) {
            String receiptB64 = Base64.encodeToString(receipt.getBytes(), Base64.NO_WRAP);
            String signatureB64 = Base64.encodeToString(signature.getBytes(), Base64.NO_WRAP);

            base64ReceiptB64 = _sharedDataHelper.buildFinalReceipt(receiptB64, signatureB64);
        }

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("issueId", issueId); //Requested
        postDataMap.put("receipt", base64ReceiptB64); //Requested

        // The tag map carries the issue ID to the callback. It is separate from the post data, so
        // the session fields merged into the post map do not appear in it.
        final HashMap<String, Object> tagInfoMap = new HashMap<String, Object>();
        tagInfoMap.put("issueId", issueId);

        AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestAddIssue,
                postDataMap,
                tagInfoMap,
                new RequestCallback() {

                    @Override
                    public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {
                        if (onIssueAddedListener != null) {
                            // The third argument to onIssueAdded is always null from here.
                            onIssueAddedListener.onIssueAdded((String) tagInfoMap.get("issueId"),
                                    response.getConnectionError(), null);
                        }
                    }
                });

        executeSessionTask(requestTask);
    }

    /**
     * Get file for the issue
     *
     * @param issueId          the issue id
     * @param alternateMedia   alternative media, sent when not null
     * @param sourceIssueListener
     */
    public void getSourceForIssue(final String issueId,
                                  final HashMap<String, Object> alternateMedia,
                                  final SourceIssueListener sourceIssueListener) {

        checkInitialized();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("issueId", issueId);

        // alternativeMedia is sent as a nested map and serialized to JSON along with the rest of
        // the post data.
        if (alternateMedia != null) {
            postDataMap.put("alternativeMedia", alternateMedia);
        }

        // The post map doubles as the tag map. The callback therefore reads issueId from the same
        // map that doInBackground also fills with uid, pattern, service and token.
        AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestIssueSource,
                postDataMap,
                postDataMap,
                new RequestCallback() {

                    @Override
                    public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {

                        // On any error, or when the reply has no data map, the listener gets empty
                        // strings for the ID, source and hash together with the error.
                        String issueSource = "";
                        String issueID = "";
                        String hashUserBundle = "";

                        HashMap<String, Object> responseDataMap = response.getDataMap();

                        if (response.getConnectionError().getType() == ConnectionErrorType.NoError && responseDataMap != null) {
                            //Get the download link and hash
                            issueID = (String) tagInfoMap.get("issueId");
                            String hash = (String) responseDataMap.get("hash");
                            String applicationId = (String) responseDataMap.get("applicationId");
                            issueSource = (String) responseDataMap.get("source");

                            if (LOG_ENABLE)
                                Log.v(LOG_TAG, "getSourceForIssue() => applicationId : " + applicationId + ", issueId : " + issueID + ", hash : " + hash);

                            // The bundle hash is the MD5 of applicationId, issueId and hash
                            // concatenated; for example "A", "7" and "h" are hashed as "A7h". A
                            // null part is written as the text "null", both by String.valueOf and
                            // by StringBuilder.append.
                            hashUserBundle = MD5.getHashString(new StringBuilder(String.valueOf(applicationId))
                                    .append(issueID).append(hash).toString());
                        }

                        if (sourceIssueListener != null) {
                            sourceIssueListener.onIssueSourceFinished(issueID, issueSource, hashUserBundle,
                                    response.getConnectionError());
                        }
                    }
                });

        executeSessionTask(requestTask);
    }

    // =========== Account Management ==========================================================================

    /**
     * Link the device to existing account
     *
     * @param user                   email
     * @param password               password
     * @param onAccountLinkedListener
     */
    public void linkDeviceWithUser(String user, final String password,
                                   final OnAccountLinkedListener onAccountLinkedListener) {

        checkInitialized();

        // Sends the credentials to link this device. It does not call saveUser, so persisting them
        // is left to the caller.
        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("email", user);
        postDataMap.put("password", password);

        final AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestLink,
                postDataMap,
                null,
                new RequestCallback() {

            @Override
            public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {
                if (onAccountLinkedListener != null) {
                    onAccountLinkedListener.onAccountLinked(response.getConnectionError());
                }
            }
        });

        executeSessionTask(requestTask);
    }

    /**
     *
     * @param user                     user email
     * @param password                 user password
     * @param onAccountUnlinkedListener
     */
    public void unlinkDeviceWithUser(String user, final String password,
                                     final OnAccountUnlinkedListener onAccountUnlinkedListener) {

        checkInitialized();

        // Same shape as linkDeviceWithUser; only the mapped service differs.
        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("email", user); //Requested
        postDataMap.put("password", password); //Requested

        final AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestUnlink,
                postDataMap,
                null,
                new RequestCallback() {

            @Override
            public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {
                if (onAccountUnlinkedListener != null) {
                    onAccountUnlinkedListener.onAccountUnlinked(response.getConnectionError());
                }
            }
        });

        executeSessionTask(requestTask);
    }

    // =========== Categories Management ==========================================================================

    public void getAllCategories(final AllCategoriesListener allCategoriesListener) {

        checkInitialized();

        // Passing no post data is allowed: the task constructor replaces null with an empty map,
        // and doInBackground adds the session fields to it.
        AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestCategories,
                null,
                null,
                new RequestCallback() {

                    @Override
                    public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {

                        List<CategoryInfo> allCategories = new ArrayList<CategoryInfo>();

                        // On success the reply must contain "categories", a list whose entries
                        // each wrap one category under the key "category". On error the listener
                        // gets an empty list with the error.
                        if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {

                            ArrayList<HashMap<String, Object>> categoriesData = (ArrayList<HashMap<String, Object>>) response.getDataMap().get("categories");

                            for (HashMap<String, Object> categoryData : categoriesData) {

                                CategoryInfo category = new CategoryInfo((Map<String, Object>) categoryData.get("category"));
                                allCategories.add(category);
                            }
                        }

                        if (allCategoriesListener != null) {
                            allCategoriesListener.onAllCategoriesFinished(allCategories, response.getConnectionError());
                        }
                    }
                });

        executeSessionTask(requestTask);
    }

    public void getIssuesForCategoryWithId(String categoryId, int offset, int limit, boolean getCategories,
                                           final ConnectionGlobals.IssueAvailability availability,
                                           final IssuesForCategoryListener issuesForCategoryListener) {

        checkInitialized();

        HashMap<String, Object> postDataDict = new HashMap<String, Object>();
        postDataDict.put("categoryId", categoryId);
        // offset, getCategories and the filter code are always sent. availability must not be
        // null, because getFilterCode is called on it here.
        postDataDict.put("offset", offset);
        postDataDict.put("getCategories", getCategories);
        postDataDict.put("filter", availability.getFilterCode());

        // A limit of 0 or less leaves the limit field out of the request entirely.
        if (limit > 0) {
            postDataDict.put("limit", limit);
        }

        // The post map doubles as the tag map. The listener gets back the request parameters
        // (category ID, offset, limit, filter) plus the session fields merged in doInBackground.
        final AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestIssuesForCategory,
                postDataDict,
                postDataDict,
                new RequestCallback() {

                    @Override
                    public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {
                        List<IssueInfo> allIssues = new ArrayList<IssueInfo>();
                        List<CategoryInfo> allCategories = new ArrayList<CategoryInfo>();

                        if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                            HashMap<String, Object> dataMap = response.getDataMap();

                            // Every level is optional here: a missing content, categories or
                            // issues entry yields empty lists rather than an exception.
                            if (dataMap.containsKey("content")) {
                                HashMap<String, Object> content = (HashMap<String, Object>) dataMap.get("content");

                                if (content != null) {

                                    ArrayList<HashMap<String, Object>> categoriesList = (ArrayList<HashMap<String, Object>>) content.get("categories");

                                    if (categoriesList != null) {

                                        for (HashMap<String, Object> categoryData : categoriesList) {
                                            CategoryInfo category = new CategoryInfo((Map<String, Object>) categoryData.get("category"));
                                            allCategories.add(category);
                                        }
                                    }

                                    ArrayList<HashMap<String, Object>> issuesList = (ArrayList<HashMap<String, Object>>) content.get("issues");

                                    if (issuesList != null) {
                                        for (HashMap<String, Object> issueData : issuesList) {
                                            IssueInfo issue = new IssueInfo((Map<String, Object>) issueData.get("issue"));
                                            allIssues.add(issue);
                                        }
                                    }
                                }
                            }
                        }

                        if (issuesForCategoryListener != null) {
                            issuesForCategoryListener.onIssuesForCategoriesFinished(allIssues, allCategories, tagInfoMap, response.getConnectionError());
                        }
                    }
                });

        executeSessionTask(requestTask);
    }

    // =========== Titles ==========================================================================

    /**
     * @param allTitlesListener
     */
    public void getAllTitles(final AllTitlesListener allTitlesListener) {

        checkInitialized();

        AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestTitles,
                null,
                null,
                new RequestCallback() {

                    @Override
                    public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {

                        ArrayList<TitleInfo> allTitles = new ArrayList<TitleInfo>();

                        if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {

                            // Assumes a "titles" list on success; each entry wraps its data under
                            // the key "title".
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) response.getDataMap().get("titles");

                            for (HashMap<String, Object> titleData : list) {
                                TitleInfo title = new TitleInfo((Map<String, Object>) titleData.get("title"));
                                allTitles.add(title);
                            }
                        }

                        if (allTitlesListener != null) {
                            allTitlesListener.onAllTitlesFinished(allTitles, response.getConnectionError());
                        }
                    }
                });

        executeSessionTask(requestTask);
    }

    /**
     * Return all the issues that we can access for the title with id (titleId)
     *
     * @param titleId             the title id
     * @param sinceDate           the authorized date or null for now
     * @param issueAvailability
     * @param allIssuesListener
     */
    public void getIssuesForTitle(final String titleId,
                                  final Date sinceDate,
                                  final ConnectionGlobals.IssueAvailability issueAvailability,
                                  final AllIssuesListener allIssuesListener) {

        checkInitialized();

        Date date = sinceDate;

        // A null sinceDate means now.
        if (date == null) {
            date = new Date();
        }

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("titleId", titleId);
        // The timestamp is in whole seconds: for example, 12345 ms becomes 12 after integer
        // division.
        postDataMap.put("timestamp", date.getTime() / 1000);
        postDataMap.put("filter", issueAvailability.getFilterCode());

        final AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestIssues,
                postDataMap,
                postDataMap,
                new RequestCallback() {

                    @Override
                    public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {

                        // Read from the tag map, which is the post map, so the title ID is
                        // reported even when the request fails.
                        String titleID = (String) tagInfoMap.get("titleId");

                        List<IssueInfo> allIssues = new ArrayList<IssueInfo>();

                        if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                            // Assumes an "issues" list on success; each entry wraps its data under
                            // the key "issue".
                            ArrayList<HashMap<String, Object>> issues = (ArrayList<HashMap<String, Object>>) response.getDataMap().get("issues");

                            for (HashMap<String, Object> issueData : issues) {
                                IssueInfo issue = new IssueInfo((HashMap<String, Object>) issueData.get("issue"));
                                allIssues.add(issue);
                            }

                        }

                        if (allIssuesListener != null) {
                            allIssuesListener.onAllIssuesFinished(titleID,
                                    allIssues,
                                    response.getConnectionError());
                        }
                    }
                });

        executeSessionTask(requestTask);
    }

    /**
     * Return the URL for the corresponding image
     *
     * @param imageType the issue image type
     * @param issueId   the issue id
     * @return the corresponding URL
     */
    public String getImageUrlForIssue(final ConnectionGlobals.IssueImageType imageType, String issueId) {
        // A new Point is (0, 0), so no size parameters are added to the URL.
        return getImageUrlForIssue(imageType, issueId, new Point());
    }

    /**
     * Return the URL for the corresponding image
     *
     * @param imageType the issue image type
     * @param issueId   the issue id
     * @param size      Optional, will make an Upscale if bigger and Downscale if
     *                  smaller
     * @return the corresponding URL
     */
    public String getImageUrlForIssue(final ConnectionGlobals.IssueImageType imageType,
                                      String issueId,
                                      Point size) {

        String mediaType;

        // Maps the image type to a path segment; any value not listed falls back to "thumbnail".
        switch (imageType) {
            case AFDPConnectionIssueImageThumb:
                mediaType = "thumbnail";
                break;
            case AFDPConnectionIssueImageMiniThumb:
                mediaType = "thumbnail/low";
                break;
            case AFDPConnectionIssueImagePreview:
                mediaType = "preview";
                break;
            case AFDPConnectionIssueImageSummary:
                mediaType = "summary";
                break;
            default:
                // default thumbnail
                mediaType = "thumbnail";
                break;
        }

        String imgSize = "";

        // Both dimensions must be positive. For example, (200, 300) appends
        // "&width=200&height=300&upscale=true", while (200, 0) adds nothing.
        if (size.x > 0 && size.y > 0) {
            imgSize = "&width=" + size.x + "&height=" + size.y + "&upscale=true";
        }

        // The media host depends on the portal type read from the certificate: the alternate
        // portal type uses its own host, and every other type uses the default one.
        AFDPPortalType portalType = _sharedDataHelper.getPortal();
        String imgUrl;
        switch (portalType) {
            case AFDPPortalTypeQuark:
                imgUrl = "http://quark.media.portal.example/" + issueId + "/" + mediaType + "?format=png" + imgSize;

                break;
            default:
                String preprodDomain = "";

                if (AVEPUBLISHING_URL.equals(AVEPUBLISHING_CORE_URL_PREPROD_ANDROID)) {
                    preprodDomain = "preprod";
                }

                imgUrl = "http://" + preprodDomain + "media.portal.example/" + issueId + "/" + mediaType
                        + "?format=png" + imgSize;

                break;
        }

        return imgUrl;
    }

    /**
     * Get user subscription for the given title
     *
     * @param titleId
     * @param userSubscriptionsListener
     */
    public void getUserSubscriptionsForTitle(String titleId, final UserSubscriptionsListener userSubscriptionsListener) {

        checkInitialized();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("titleId", titleId);

        // The post map doubles as the tag map, so the title ID handed to the listener is the one
        // from the request, even when the request fails.
        final AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestSubscriptions,
                postDataMap,
                postDataMap,
                new RequestCallback() {

                    @Override
                    public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {

                        List<ProductInfo> allSubscriptions = new ArrayList<ProductInfo>();

                        if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {

                            // Assumes a "products" list on success; each entry wraps its data
                            // under the key "product".
                            ArrayList<HashMap<String, Object>> products = (ArrayList<HashMap<String, Object>>) response.getDataMap().get("products");

                            for (HashMap<String, Object> productData : products) {
                                ProductInfo product = new ProductInfo((HashMap<String, Object>) productData.get("product"));
                                allSubscriptions.add(product);
                            }
                        }

                        if (userSubscriptionsListener != null) {
                            userSubscriptionsListener.onUserSubscriptionsFinished((String) tagInfoMap.get("titleId"),
                                    allSubscriptions,
                                    response.getConnectionError());
                        }
                    }
                });

        executeSessionTask(requestTask);
    }

    /**
     * Add a subscription to the current user account
     *
     * @param subcriptionId                the subscription product id
     * @param titleId                      the title id
     * @param receipt                      the verification receipt
     * @param signature                    the receipt signature
     * @param onSubscriptionAddedListener for adding a subscription
     */

    @SuppressWarnings("deprecation")
    public void addSubscriptionToCurrentAccount(final String subcriptionId,
                                                final String titleId,
                                                final String receipt,
                                                final String signature,
                                                final OnSubscriptionAddedListener onSubscriptionAddedListener) {

        checkInitialized();

        // Same receipt wrapping as in addIssueToCurrentAccount. The product ID, title ID and
        // receipt go in the post data, and the two IDs are copied into a separate tag map.
        String base64ReceiptB64 = "";
        if (!StringUtils.isNullOrEmpty(receipt) && !StringUtils.isNullOrEmpty(signature)) {
            String receiptB64 = Base64.encodeToString(receipt.getBytes(), Base64.NO_WRAP);
            String signatureB64 = Base64.encodeToString(signature.getBytes(), Base64.NO_WRAP);

            base64ReceiptB64 = _sharedDataHelper.buildFinalReceipt(receiptB64, signatureB64);
        }

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("titleId", titleId);
        postDataMap.put("receipt", base64ReceiptB64);
        postDataMap.put("productId", subcriptionId);

        final HashMap<String, Object> tagInfoMap = new HashMap<String, Object>();
        tagInfoMap.put("titleId", titleId);
        tagInfoMap.put("productId", subcriptionId);

        AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestAddSubscription,
                postDataMap,
                tagInfoMap,
                new RequestCallback() {

            @Override
            public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {

                String titleID = "";
                String subscriptionsID = "";

                // The IDs are handed to the listener only on success; on error it gets empty
                // strings. The fourth argument is always null from here.
                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                    titleID = (String) tagInfoMap.get("titleId");
                    subscriptionsID = (String) tagInfoMap.get("productId");
                }

                if (onSubscriptionAddedListener != null) {
                    onSubscriptionAddedListener.onSubscriptionAdded(titleID, subscriptionsID,
                            response.getConnectionError(),
                            null);
                }
            }
        });

        executeSessionTask(requestTask);
    }

    @SuppressWarnings("deprecation")
    public void restoreTransaction(final String receipt, final String payload,
                                   final OnTransactionRestoredListener onTransactionRestoredListener) {
        checkInitialized();

        // Restores use a fixed signature of "none" in place of a store signature. An empty receipt
        // sends an empty string, as in the other purchase calls.
        String base64ReceiptB64 = "";
        if (!StringUtils.isNullOrEmpty(receipt)) {
            String receiptB64 = Base64.encodeToString(receipt.getBytes(), Base64.NO_WRAP);
            String signature = "none";
            String signatureB64 = Base64.encodeToString(signature.getBytes(), Base64.NO_WRAP);

            base64ReceiptB64 = _sharedDataHelper.buildFinalReceipt(receiptB64, signatureB64);
        }

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("receipt", base64ReceiptB64);

        final HashMap<String, Object> tagInfoMap = new HashMap<String, Object>();
        // The payload is never sent; it only travels in the tag map so that the listener gets it
        // back with the result.
        tagInfoMap.put("payload", payload);

        final AsyncDPRequestTask requestTask = new AsyncDPRequestTask(AFDPConnectionRequestRestoreAccount,
                postDataMap,
                tagInfoMap,
                new RequestCallback() {

            @Override
            public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response) {

                String payload = (String) tagInfoMap.get("payload");

                if (onTransactionRestoredListener != null)
                    onTransactionRestoredListener.onTransactionRestored(response.getConnectionError(), payload);
            }
        });

        executeSessionTask(requestTask);
    }


    // =========== HTTP Requests ===============================================================================


    /**
     * Send a post data request to the server
     *
     * @param postDataMap map contains the data to post
     * @return the connection response to a server request
     */
    private ConnectionResponse sendHTTPRequest(HashMap<String, String> postDataMap) {
        // Called from doInBackground, so it runs on the task's background thread. It posts the
        // outer map (appCertificate, deviceId, locale, data, version and an optional sandbox
        // field) to the core endpoint and parses the reply.
        HTTPRequest httpRequest = new HTTPRequest(AVEPUBLISHING_CORE_URL,
                AsyncHTTPRequest.HTTPRequestMethodType.POST,
                postDataMap);
        httpRequest.connect();

        return parseResponse(httpRequest);
    }

    /**
     * Parse an http result send by server
     *
     * @param httpRequest
     * @return
     */
    public ConnectionResponse parseResponse(HTTPRequest httpRequest) {
        ConnectionResponse response = new ConnectionResponse();

        // On a successful HTTP exchange the body is JSON. Its status is mapped to an error type,
        // and the server message is attached to that error.
        if (httpRequest.isSuccess()) {

            String serverResponse = httpRequest.getResponseResult();
            HashMap<String, Object> resultDict = parseJsonServerResponse(serverResponse);
            int status = -1;
            String message = (String) resultDict.get("message");
            JSONObject jsonDataObject = (JSONObject) resultDict.get("data");

            // Convert the status string into its code

            try {

                // parseJsonServerResponse stores the status as a decimal string and uses "-1" when
                // it is missing, so this parse normally succeeds; -1 is then looked up like any
                // other code.
                status = Integer.parseInt((String) resultDict.get("status"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            ConnectionError connectionError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType
                    .getConnectionErrorType(status));

            connectionError.setAditionalMessage(message);

            HashMap<String, Object> dataMapEncrypted = null;
            HashMap<String, Object> dataMapDecrypted = null;
            // Data is decrypted only when the status equals the NoError code and a data object was
            // present; otherwise both maps stay null. The data object is read as a map holding
            // crypt and seal fields, decrypted by the native code to a JSON string, and parsed
            // again into the map that callbacks see.
            if (status == ConnectionErrorType.NoError.getConnectionError() && jsonDataObject != null) {
                // convert the JsonObject into dictionnary
                dataMapEncrypted = _sharedDataHelper.dictionaryWithJSONString(jsonDataObject.toString());

                // decrypt the data
                String dataDecrypted = _sharedDataHelper.stringWithDataDictionary(dataMapEncrypted);

                dataMapDecrypted = _sharedDataHelper.dictionaryWithJSONString(dataDecrypted);
            }

            // Set the connection response
            response.setEncryptedDataMap(dataMapEncrypted);
            response.setDecryptedDataMap(dataMapDecrypted);
            response.setConnectionError(connectionError);

        } else {
            // If there have been an http error

            if (httpRequest.getError() == -6) {
                // HTTP failure codes from HTTPRequest are mapped as follows: -6 becomes
                // TimeOutError, -3 and -2 become BadParameterError, and anything else becomes
                // ServerError.
                response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.TimeOutError));
            } else if (httpRequest.getError() == -3 ||
                    httpRequest.getError() == -2) {
                response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.BadParameterError));
            } else {
                response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ServerError));
            }
        }

        return response;
    }

    /**
     * Get the request url with given arguments
     *
     * @param urlString the request base url
     * @param args      arguments to use
     * @return the full URL request
     */
    private String getURLRequest(String urlString, HashMap<String, String> args) {

        // Builds base?key=value&... with URL-encoded values, and key order follows HashMap
        // iteration, not insertion. For example, {a:"1", b:"x y"} can give "base?a=1&b=x+y". A
        // null or empty map returns the base unchanged.
        String output = urlString;

        if (args != null && !args.isEmpty()) {
            output = new StringBuilder(output).append("?").toString();
            Iterator<String> it = args.keySet().iterator();
            String key;

            int argPos = 0;
            while (it.hasNext()) {
                key = it.next();

                if (argPos != 0) {
                    output = new StringBuilder(output).append("&").toString();
                }

                output = new StringBuilder(output).append(key).append("=").append(URLEncoder.encode(args.get(key))).toString();

                argPos++;
            }
        }

        return output;
    }


    // =========== Other Methods ===============================================================================

    /**
     * @param context
     * @return
     */
    private static String getOpenUDID(Context context) {

        // The same identifier is used for openUDID, uid and legacyUDID in connect, and for uid in
        // every session request.
        return DeviceUtils.getOpenUDID(context);
    }

    // =========== DataHelper ==================================================================================

    /**
     * Callback for a specific request type
     *
     */
    abstract class RequestCallback {

        /**
         * Called from onPostExecute with the task's tag map, which may be null, and the final
         * response after any retry.
         */
        abstract public void processResponse(HashMap<String, Object> tagInfoMap, ConnectionResponse response);
    }

    /**
     * Asynchronous request to the server, wrapping the data
     * (decrypt/encrypt...)
     *
     */
    private class AsyncDPRequestTask extends BaseAsyncTask<Void, Void, ConnectionResponse> {

        /**
         * Selects the mapRequest entry in doInBackground and decides, through isSessionRequest,
         * whether a token is required.
         */
        private AFDPConnectionRequest _requestID;
        /**
         * Modified in place: doInBackground merges the session fields into it, and a retry clone
         * reuses the same map, so the new token overwrites the old one.
         */
        private HashMap<String, Object> _postDataMap;
        private HashMap<String, Object> _tagInfoMap;
        private RequestCallback _callback;

        /**
         * True only for buildURLRequest, where the request is encrypted and turned into a URL but
         * never posted.
         */
        private boolean _onlyBuildURL;

        /**
         * 0 for the first send. onPostExecute retries on NoServerConnectionError only while this
         * is 0, so a request is resent at most once.
         */
        private int _numberAttemptsToSend;

        /**
         * Create an asynchronous task to manage a connection with server
         *
         * @param requestId  the request for the connection with server
         * @param postDataMap   data to send for this request
         * @param tagInfoMap
         * @param callback   the callback to call once a response has been received
         */
        public AsyncDPRequestTask(AFDPConnectionRequest requestId, HashMap<String, Object> postDataMap,
                                  HashMap<String, Object> tagInfoMap,
                                  RequestCallback callback) {
            _requestID = requestId;
            _postDataMap = postDataMap;
            _tagInfoMap = tagInfoMap;
            _callback = callback;
            _onlyBuildURL = false;
            _numberAttemptsToSend = 0;

            // Replacing null with an empty map lets doInBackground merge the session fields and
            // encode the map without null checks.
            if (_postDataMap == null) {
                _postDataMap = new HashMap<String, Object>();
            }
        }

        /**
         * Make ASync connection only to build the URL String request
         *
         * @param onlyBuildURL
         */
        public void setOnlyBuildURL(boolean onlyBuildURL) {
            _onlyBuildURL = onlyBuildURL;
        }

        public void setNumberAttemptsToSend(int numberAttemptsToSend) {
            _numberAttemptsToSend = numberAttemptsToSend;
        }

        /**
         * @return the number of attempts to send the request
         */
        public int getNumberAttemptsToSend() {
            return _numberAttemptsToSend;
        }

        @Override
        protected ConnectionResponse doInBackground(Void... params) {
            ConnectionResponse responseResult = new ConnectionResponse();
            // The result starts as ActionFailedError, which is what callers get if no later branch
            // replaces it. A URL-only build, for example, keeps this error while carrying the URL.
            responseResult.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(
                    ConnectionErrorType.ActionFailedError));

            // Without a ready DataHelper nothing is sent, and the error is
            // MissingInitializationError.
            if (_sharedDataHelper.isready()) {
                boolean requestAuthorized = true;

                // Once a token exists, every non-connect request must have a mapRequest entry. Its
                // pattern and service, the device uid and the token are merged into the post data,
                // overwriting any same-named keys set by the caller.
                if (!StringUtils.isNullOrEmpty(_sessionID) && _requestID != AFDPConnectionRequestConnect) {

                    //Get the pattern and service of the request
                    RequestType requestType = mapRequest.get(_requestID);

                    if (requestType != null) {
                        HashMap<String, Object> postDataRequestSession = new HashMap<String, Object>();
                        postDataRequestSession.put("uid", getOpenUDID(_context));

                        if (!StringUtils.isNullOrEmpty(requestType.pattern)) {
                            postDataRequestSession.put("pattern", requestType.pattern);
                        }
                        if (!StringUtils.isNullOrEmpty(requestType.service)) {
                            postDataRequestSession.put("service", requestType.service);
                        }

                        if (!StringUtils.isNullOrEmpty(_sessionID)) {
                            postDataRequestSession.put("token", _sessionID);
                        }

                        if (_postDataMap != null) {
                            _postDataMap.putAll(postDataRequestSession);
                        }
                    } else {
                        // A session request with no mapping, such as
                        // AFDPConnectionRequestNotificationSubscribe, fails with BadParameterError
                        // without contacting the server.
                        requestAuthorized = false;
                        responseResult.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(
                                ConnectionErrorType.BadParameterError));
                    }
                } else if (isSessionRequest(_requestID)) {
                    //If there is no session and the request is a session depending
                    requestAuthorized = false;
                    // Reached only when no token is held and the request needs one; connect and
                    // account creation skip this branch and are sent without session fields.
                    responseResult.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(
                            ConnectionErrorType.NoSessionError));

                    if (LOG_ENABLE)
                        Log.e(LOG_TAG, "Request not send, no session found.");
                }

                //If the request can be send
                if (requestAuthorized) {

                    // The whole post map is JSON-encoded, encrypted by the native code and
                    // Base64-encoded. It becomes the single "data" field of the outer map.
                    String encryptedData = _sharedDataHelper.encodeStringWithInfo(_postDataMap);

                    String appCertificate = _sharedDataHelper.getAppCertificate();

                    String realApplicationBundleId = _context.getPackageName();


                    String packageDebug = "";

                    if (!StringUtils.isNullOrEmpty(packageDebug)) {
                        realApplicationBundleId = packageDebug;
                    }

                    // The certificate's decrypted appId must equal this app's package name;
                    // otherwise BadApplicationError carries both values in its message.
                    if (appCertificate != null &&
                            realApplicationBundleId.contentEquals(appCertificate)) {

                        // Only the language code is sent, e.g. "fr" for a French locale, without
                        // the region.
                        String locale = Locale.getDefault().getLanguage();

                        HashMap<String, String> postDataWithEncryptiondMap = new HashMap<String, String>();
                        postDataWithEncryptiondMap.put("appCertificate", appCertificate);
                        postDataWithEncryptiondMap.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);
                        postDataWithEncryptiondMap.put("locale", locale);
                        postDataWithEncryptiondMap.put("data", encryptedData);
                        postDataWithEncryptiondMap.put("version", ConnectionGlobals.DPCONNECTION_VERSION);

                        if (_inappSandBoxMode) {
                            postDataWithEncryptiondMap.put("sandbox", "true");
                        }

                        if (LOG_ENABLE) {
                            Log.e(LOG_TAG, "appCertificate" + appCertificate);
                            Log.e(LOG_TAG, "deviceId" + ConnectionGlobals.MARKET_TYPE_ID);
                            Log.e(LOG_TAG, "locale" + locale);
                            Log.e(LOG_TAG, "data" + encryptedData);
                            Log.e(LOG_TAG, "version" + ConnectionGlobals.DPCONNECTION_VERSION);
                        }

                        // Network availability is checked just before posting. After a post, the
                        // whole result is replaced by the parsed server response.
                        if (!_onlyBuildURL) {
                            if (Internet.checkInternetConnection(_context)) {
                                responseResult = sendHTTPRequest(postDataWithEncryptiondMap);
                            } else {
                                responseResult.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(
                                        ConnectionErrorType.NoConnectionError));

                                if (LOG_ENABLE)
                                    Log.e(LOG_TAG, "Request not send, internet is unavailable.");
                            }
                        }

                        // The request URL is built for every request that reaches this point, sent
                        // or not, and attached to whichever response object is current.
                        String urlFinal = getURLRequest(AVEPUBLISHING_CORE_URL, postDataWithEncryptiondMap);

                        responseResult.setURLRequest(urlFinal);

                        if (LOG_ENABLE)
                            Log.e(LOG_TAG, urlFinal);
                    } else {
                        ConnectionError connectionError = ConnectionErrorFactory.getInstance(_context).
                                getError(ConnectionErrorType.BadApplicationError);
                        connectionError.setAditionalMessage("\n" + realApplicationBundleId + " \n" + appCertificate);
                        responseResult.setConnectionError(connectionError);
                    }
                }
            } else {
                responseResult.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(
                        ConnectionErrorType.MissingInitializationError));
                if (LOG_ENABLE)
                    Log.e(LOG_TAG, " DataHelper is not ready.");
            }

            return responseResult;
        }

        @Override
        protected void onPostExecute(ConnectionResponse response) {
            super.onPostExecute(response);

            if (LOG_ENABLE) {
                // With logging on, a request without a mapping, such as connect, is logged under
                // the placeholder pair "Unknow".
                RequestType requestType = mapRequest.get(_requestID);
                if (requestType == null) {
                    requestType = new RequestType("Unknow", "Unknow");
                }

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                    Log.e(LOG_TAG, " Request type (" + requestType.service + ", " + requestType.pattern + ")" +
                            " sent successfully.");
                } else {
                    Log.e(LOG_TAG, " Request type (" + requestType.service + ", " + requestType.pattern + ")" +
                            " not sent successfully");
                }
            }

            //In case of session request, if the error is a NoServerConnectionError,
            //we close the session and retry one time
            if (isSessionRequest(_requestID) && response.getConnectionError().getType() == ConnectionErrorType.NoServerConnectionError && _numberAttemptsToSend == 0) {

                // A session request failing with NoServerConnectionError on its first attempt
                // drops the token and resends a clone marked as attempt 1 through
                // executeSessionTask, which opens a new session first. A second failure goes to
                // the callback, so the caller's callback runs once rather than once per attempt.
                closeSession();

                // The clone shares this task's post map, tag map and callback. The stale token
                // merged earlier is overwritten when the clone's doInBackground merges the new
                // session fields.
                AsyncDPRequestTask requestTaskClone = new AsyncDPRequestTask(_requestID, _postDataMap, _tagInfoMap,
                        _callback);
                requestTaskClone.setNumberAttemptsToSend(getNumberAttemptsToSend() + 1);
                executeSessionTask(requestTaskClone);
            } else {
                //Look if there is a callback at the end of the request to send back the response
                if (_callback != null) {
                    _callback.processResponse(_tagInfoMap, response);
                }
            }
        }
    }

    /**
     * Class to wrap all the private stuff (cipher, b64 ...)
     *
     */
    private class DataHelper {
        /**
         * The decrypted portal field is compared with these to pick the portal type. Any other
         * value, or a missing field, gives the default type.
         */
        private static final String AVE_SERVER_KEY = "avepublishing.com";
        private static final String QUARK_SERVER_KEY = "Quark App Studio";


        /**
         * Source bytes for the 32-byte AES key that stringWithData builds to decrypt certificate
         * fields.
         */
        private static final String COMMON = "REPLACE_WITH_CERTIFICATE_DECRYPTION_KEY_PLACEHOLDER";


        /**
         * Key length in bytes; 32 bytes make an AES-256 key.
         */
        private static final int KEY_SIZE_AES256 = 32;

        /**
         * Empty until a certificate is parsed. initWithPath fills a local map first and swaps it
         * in with a single assignment.
         */
        private Map<String, Object> _dataDict;
        private Gson _jsonParser;

        private AFDPPortalType _portalType;


        private DataHelper() {

            GsonBuilder builder = new GsonBuilder();
            // Gson escapes characters such as <, > and = by default. Turning that off keeps Base64
            // strings, including their = padding, unchanged inside the JSON payloads.
            builder.disableHtmlEscaping();

            _jsonParser = builder.create();
            _dataDict = new HashMap<String, Object>();

        }

        // ====== Data dictionary methods
        private boolean isready() {
            // Becomes non-empty only when initWithPath finishes, because it always stores seven
            // keys, even when some of the values are null.
            return !_dataDict.isEmpty();
        }

        /**
         * Produces a JSON object with receipt and signature fields; field order follows HashMap
         * iteration.
         */
        private String buildFinalReceipt(String receipt, String signature) {
            Map<String, String> info = new HashMap<String, String>();

            info.put("receipt", receipt);
            info.put("signature", signature);

            return _jsonParser.toJson(info);
        }

        private void init(Context context) throws CertificateNotFoundException {
            initWithPath(context, null);
        }

        private void initWithPath(Context context, String certificatePath) throws CertificateNotFoundException {

            CertificateParser cp = null;
            InputStream myInput;
            myInput = getCertificateInputStream(context, certificatePath);
            cp = new CertificateParser(null);
            cp.parseDocument(myInput);

            Map<String, String> certificateData = cp.getData();
            // An empty parse result raises CertificateNotFoundException. The message names the
            // given path, or the default resource location when no path was given.
            if (certificateData == null || certificateData.isEmpty()) {

                Log.e(LOG_TAG, "ERROR: App Certificate (certificat.aveapp) Missing. Download it from: www" +
                        ".portal.example");
                if (certificatePath != null) {
                    throw new CertificateNotFoundException(
                            new StringBuilder("Can't find file : ").append(certificatePath)
                                    .append(", please download the certificate file from www.portal.example").toString());
                } else {
                    throw new CertificateNotFoundException("Can't find file : certificat.aveapp" +
                            " in " +
                            "package \"" + CERTIFICATE_DEFAULT_LOCATION +
                            "\", please download the certificate file from www.portal.example");
                }
            }

            // Get the data
            String serverElement = certificateData.get("serverKey");

            // Both camel-case and lower-case key names are accepted; the lower-case name is tried
            // only when the first is missing or empty.
            if (serverElement == null || serverElement.length() == 0) {
                serverElement = certificateData.get("serverkey");

            }
            String applicationElement = certificateData.get("applicationKey");

            if (applicationElement == null || applicationElement.length() == 0) {
                applicationElement = certificateData.get("applicationkey");
            }

            String appIdElement = certificateData.get("bundleId");
            String appNameElement = certificateData.get("name");
            String appIconElement = certificateData.get("iconUrl");
            String appSkus = certificateData.get("sku");
            String portalString = certificateData.get("portal");

            // The portal field is itself encrypted: it is Base64-decoded, AES-decrypted by
            // stringWithData, and then compared with the two known keys.
            if (portalString != null) {
                byte[] portalData = Base64.decode(portalString, Base64.NO_WRAP);
                portalString = stringWithData(portalData);
                if (portalString != null && portalString.contentEquals(QUARK_SERVER_KEY)) {
                    _portalType = AFDPPortalType.AFDPPortalTypeQuark;
                } else if (portalString != null && portalString.contentEquals(AVE_SERVER_KEY)) {
                    _portalType = AFDPPortalType.AFDPPortalTypeAVE;
                } else {
                    _portalType = AFDPPortalType.AFDPPortalTypeAVE;
                }
            } else {
                _portalType = AFDPPortalType.AFDPPortalTypeAVE;
            }


            //Converts these keys
            byte[] serverData = Base64.decode(serverElement, Base64.NO_WRAP);
            // Every certificate field goes through the same Base64 decode and AES decrypt. The
            // server and application keys are later passed to the native code on every request.
            String serverString = stringWithData(serverData);

            byte[] applicationData = Base64.decode(applicationElement, Base64.NO_WRAP);
            String applicationString = stringWithData(applicationData);

            byte[] appIdData = Base64.decode(appIdElement, Base64.NO_WRAP);
            String appIdString = stringWithData(appIdData);

            byte[] appNameData = Base64.decode(appNameElement, Base64.NO_WRAP);
            String appNameString = stringWithData(appNameData);

            byte[] appIconData = Base64.decode(appIconElement, Base64.NO_WRAP);
            String appIconString = stringWithData(appIconData);

            String appLicense = null;
            // sku is optional. When it is absent the license stays null, and startDemoChecker
            // treats null as unlicensed.
            if (appSkus != null) {
                byte[] appLicenceByte = Base64.decode(appSkus, Base64.NO_WRAP);
                appLicense = stringWithData(appLicenceByte);
            }

            // The dictionary stores the decrypted strings under its own key names; appId is the
            // value doInBackground compares with the package name.
            Map<String, Object> newDataDict = new HashMap<String, Object>();
            newDataDict.put("appId", appIdString);
            newDataDict.put("server", serverString);
            newDataDict.put("application", applicationString);
            newDataDict.put("appName", appNameString);
            newDataDict.put("appIcon", appIconString);
            newDataDict.put("appLicense", appLicense);
            newDataDict.put("portal", portalString);
            _dataDict = newDataDict;
        }

        /**
         * Decrypts one certificate field with a fixed AES key built from COMMON. It returns null
         * when decryption fails; otherwise it returns the text trimmed, and trim also strips any
         * trailing 0x00 bytes left from the zero fill.
         */
        private String stringWithData(byte[] data) {
            byte[] commonPtr = null;

            //Create AES256 key
            commonPtr = new byte[KEY_SIZE_AES256];
            // StringUtils.strcpy fills the 32-byte key buffer from COMMON's bytes.
            StringUtils.strcpy(commonPtr, COMMON.getBytes(), KEY_SIZE_AES256);

            SecretKey key = new SecretKeySpec(commonPtr, 0, commonPtr.length, "AES");

            byte[] b = chiffrement_sym(Cipher.DECRYPT_MODE, data, key);
            if (b == null)
                return null;
            return new String(b).trim();
        }

        /**
         * Expects the server data as a crypt field plus a seal object holding crypted and envKey,
         * all Base64. It returns null when dict is null or when no certificate keys are loaded.
         */
        private String stringWithDataDictionary(Map<String, Object> dict) {
            String result = null;
            if ((dict != null) && (!_dataDict.isEmpty()) && (_dataDict.get("server") != null)) {
                byte[] crypt = Base64.decode((String) dict.get("crypt"), Base64.NO_WRAP);
                @SuppressWarnings("unchecked")
                Map<String, Object> sealDict = (Map<String, Object>) dict.get("seal");
                byte[] crypted = Base64.decode((String) sealDict.get("crypted"), Base64.NO_WRAP);
                byte[] envKey = Base64.decode((String) sealDict.get("envKey"), Base64.NO_WRAP);

                String certif = (String) _dataDict.get("server");
                String appKey = (String) _dataDict.get("application");

                // The native routine takes the certificate's server and application keys plus the
                // three decoded byte arrays, and returns the decrypted JSON string.
                result = ConnectionHelper.stringWithDataDictionary(certif, appKey, crypt, crypted, envKey);
            }
            return result;
        }

        /**
         * Data dictionary with string encoded
         *
         * @param plain
         * @return a data dictionary with field encode in base 64
         */
        private Map<String, String> dataDictionaryWithString(String plain) {
            // Outgoing data uses a flat map with crypt, crypted and envKey fields, unlike the
            // nested seal form that stringWithDataDictionary reads from the server.
            String certif = (String) _dataDict.get("server");
            String privateCertString = (String) _dataDict.get("application");

            //Result contains data as: (md5Encoded, encodedData, envKey)
            Object[] result = ConnectionHelper.dataDictionaryWithString(certif, privateCertString, plain);
            byte[] md5Encoded = (byte[]) result[0];
            byte[] encodedData = (byte[]) result[1];
            byte[] envKey = (byte[]) result[2];

            String envKeyB64 = Base64.encodeToString(envKey, Base64.NO_WRAP);
            String encodedDataB64 = Base64.encodeToString(encodedData, Base64.NO_WRAP);
            String md5EncodedB64 = Base64.encodeToString(md5Encoded, Base64.NO_WRAP);
            // Creation du dictionnaire avec les donnees encodees
            HashMap<String, String> output = new HashMap<String, String>();
            output.put("crypt", md5EncodedB64);
            output.put("crypted", encodedDataB64);
            output.put("envKey", envKeyB64);

            return output;
        }

        private String getAppCertificate() {
            // appId is the decrypted bundleId field of the certificate.
            return (String) _dataDict.get("appId");
        }

        private String appLicense() {
            return (String) _dataDict.get("appLicense");
        }

        private AFDPPortalType getPortal() {
            return _portalType;
        }

        /**
         * Used twice per reply: once for the encrypted envelope and once for the decrypted payload
         * JSON.
         */
        private HashMap<String, Object> dictionaryWithJSONString(String json) {
            HashMap<String, Object> map = _jsonParser.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
            return map;
        }

        /**
         * @param info data to encode
         * @return the info as JSON, encrypted, then the encrypted dictionary as JSON encoded in base 64
         */
        private String encodeStringWithInfo(Map<String, Object> info) {
            // On encode le json
            String decodedJSON = _jsonParser.toJson(info);
            // The JSON is encrypted by the native code into a three-field map, which is serialized
            // to JSON again. Its bytes in the default charset are then Base64-encoded without line
            // breaks.
            Map<String, String> encodeDict = dataDictionaryWithString(decodedJSON);


            String encodeJSON = _jsonParser.toJson(encodeDict);

            return Base64.encodeToString(encodeJSON.getBytes(), Base64.NO_WRAP);
        }
    }


    // =========== Native methods ===============================================================================

    private static native String stringWithDataDictionary(String serverCertificat, String applicationKey, byte[] crypt, byte[] crypted,
                                                          byte[] envKey);

    /**
     * Implemented in the dpconnect library. DataHelper casts the three returned elements to byte[]
     * one by one, so the native side must return three byte arrays in the order DataHelper reads
     * them.
     */
    private static native Object[] dataDictionaryWithString(String server,
                                                            String application,
                                                            String file);

    // =========== Private Static Methods =====================================================================

    /**
     * @param path
     * @return
     */
    protected static final boolean canFindCertificate(String path) {
        boolean result;

        // A non-empty path is checked as a file on disk. Null or empty falls back to the classpath
        // resource, which is the form the constructor uses.
        if (path != null && !path.equals("")) {
            File certificateFile = new File(path);
            result = certificateFile.exists();
        } else {
            // Try to load the certificate in the library
            URL url = ConnectionHelper.class.getClassLoader().getResource(CERTIFICATE_DEFAULT_LOCATION);

            if (url != null) {
                result = true;
            } else {
                result = false;
            }

        }

        return result;
    }

    /**
     * @param c
     * @param certificatePath
     * @return
     */
    private static InputStream getCertificateInputStream(final Context c,
                                                         final String certificatePath) {
        InputStream myInput = null;

        // Returns null when the file does not exist or cannot be opened. With no path, the stream
        // comes from ResourceUtils for the bundled resource.
        if (certificatePath != null) {
            File certificateFile = new File(certificatePath);
            if (certificateFile.exists()) {
                try {
                    myInput = new FileInputStream(certificateFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            myInput = ResourceUtils.getInputStream(c,
                    ConnectionHelper.class,
                    CERTIFICATE_DEFAULT_LOCATION);
        }

        return myInput;
    }

    /**
     * @param encryptionMode
     * @param entree
     * @param cle_aes
     * @return
     */
    private static byte[] chiffrement_sym(int encryptionMode, byte[] entree, SecretKey cle_aes) {

        byte[] b = null;
        int dif;

        //La taille de l'entree doit etre multiple de la taille des blocs AES_BLOCK_SIZE appele ici BLOCK_SIZE
        dif = entree.length % 32;
        if (dif != 0) {
            //Calcul de la taille du bufer ajuste
            int pad = 32 - dif;
            byte[] newEntree = new byte[entree.length + pad];
            //newEntree = 0 et puis (0<=i<entree.length) newEntree[i]=entree[i]
            StringUtils.strcpy(newEntree, entree, entree.length);
            entree = newEntree;
        }

        try {
            // In ECB mode each 16-byte block is processed on its own. Because NoPadding adds
            // nothing, the zero fill from above is the only padding, and removePadding strips it
            // afterwards.
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");

            c.init(encryptionMode, cle_aes);

            b = c.doFinal(entree);

            b = removePadding(b);

        } catch (Exception e) {
            // Any cipher failure is printed and turned into null, which stringWithData passes on
            // to its caller.
            e.printStackTrace();
            b = null;
        }


        return b;
    }

    /**
     * @param b
     * @return a buffer bufer without the 0x00 padding at the end
     */
    private static byte[] removePadding(byte[] b) {

        // Truncates at the first 0x00 byte, so output is cut there even if non-zero bytes follow.
        // For example, [41, 42, 0, 0] becomes [41, 42]. If no zero is found, or the only zero is
        // the last byte, the array is returned whole.
        int paddingBeginAt = 0;

        //Recherche du padding commencant par le 0x00
        while (b.length > paddingBeginAt && b[paddingBeginAt] != 0x00)
            paddingBeginAt++;

        //Si on a trouve le padding
        if (paddingBeginAt < b.length - 1) {

            byte[] result = new byte[paddingBeginAt];

            for (int i = 0; i < paddingBeginAt; i++)
                result[i] = b[i];
            return result;
        } else
            return b;
    }

    /**
     * @param response
     * @return
     */
    protected static HashMap<String, Object> parseJsonServerResponse(String response) {

        // Expects a result object holding an integer status and a string message, plus an optional
        // data object. It returns the status as a string, the message and the data JSONObject.
        // Unparseable text or a missing result gives "-1", null and null, and parse errors are
        // logged rather than thrown.
        HashMap<String, Object> output = new HashMap<String, Object>();

        JSONObject jsonObject = null;
        JSONObject jsonResultObject = null;
        JSONObject jsonDataObject = null;

        // parse the JsonObject and get the data and result separately

        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {

            Log.e(LOG_TAG, " server response : " + e.toString());

            e.printStackTrace();
        }

        if (jsonObject != null) {

            try {
                jsonResultObject = jsonObject.getJSONObject("result");
            } catch (JSONException e) {
                Log.e(LOG_TAG, " server response : " + "can't parse result from json.  " + e.toString());
                e.printStackTrace();
            }

        }

        try {
            if (jsonObject != null && jsonObject.has("data")) {
                jsonDataObject = jsonObject.getJSONObject("data");

            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, " server response : " + " can't parse data from json. " + e.toString());
            e.printStackTrace();
        }

        int status = -1;
        String message = null;

        if (jsonResultObject != null) {

            try {
                // If the status reads but the message fails, the status is kept and the message
                // stays null.
                status = jsonResultObject.getInt("status");
                message = jsonResultObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        output.put("status", String.valueOf(status));
        output.put("message", message);
        output.put("data", jsonDataObject);
        return output;

    }

    /**
     * @param jsonArray
     * @return
     */
    private static ArrayList<String> arrayFromJsonArray(JsonArray jsonArray) {
        // A null array yields an empty list. Each element is serialized with toString, so a string
        // element keeps its JSON quotes: ["a", 1] gives "\"a\"" and "1".
        ArrayList<String> result = new ArrayList<String>();

        if (jsonArray != null) {
            int len = jsonArray.size();
            for (int i = 0; i < len; i++) {
                result.add(jsonArray.get(i).toString());
            }

            return result;
        }

        return result;

    }

}
