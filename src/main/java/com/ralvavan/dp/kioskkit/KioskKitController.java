package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.kioskkit.inapp.KKGoogleInAppValidator;
import com.ralvavan.dp.kioskkit.inapp.KKInAppValidatorFactory;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.OnAllTransactionsRestoredListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.vending.inapp.AFGoogleInAppBillManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Kiosk Kit Controller class which is used as an interface between client
 * application and DPMI platform.
 * <p/>
 */
public final class KioskKitController implements ConnectionListener, AFInAppValidator.StoreAvailabilityListener, DemoListener, OnConnectionHelperInitializedListener {

    /**
     * Manage sended request
     */
    protected enum ControllerIssueRequestType {
        /**
         * Request is for AllIssues demand.
         */
        ControllerIssueRequestAll(1),
        /**
         * Request is for Last issue demand.
         */
        ControllerIssueRequestLast(2),
        /**
         * Request is for complete month demand.
         */
        ControllerIssueRequestMonth(3),
        /**
         * Request is for complete year demand.
         */
        ControllerIssueRequestYear(4);

        private int _issueRequest;

        /**
         * Constructor, get the proper ControllerIssueRequestType
         * associated to the int value.
         *
         * @param issueRequest ControllerIssueRequestType
         */
        ControllerIssueRequestType(int issueRequest){
            _issueRequest = issueRequest;
        }

        /**
         * Check the Controller Issue Request Type associated to current error.
         *
         * @return an int value.
         */
        public int getConnectionError() {
            return _issueRequest;
        }

        /**
         * Static method to get the controller issue request type with
         * a flat integer value.
         *
         * @param issueRequest integer value
         * @return ControllerIssueRequestType
         */
        public static ControllerIssueRequestType getControllerIssueRequestType(int issueRequest) {
            // Any value outside 1 to 4 maps to ControllerIssueRequestAll.
            ControllerIssueRequestType controllerIssueRequestType;
            switch (issueRequest) {
                case 1:
                    controllerIssueRequestType = ControllerIssueRequestAll;
                    break;
                case 2:
                    controllerIssueRequestType = ControllerIssueRequestLast;
                    break;
                case 3:
                    controllerIssueRequestType = ControllerIssueRequestMonth;
                    break;
                case 4:
                    controllerIssueRequestType = ControllerIssueRequestYear;
                    break;
                default:
                    controllerIssueRequestType = ControllerIssueRequestAll;
                    break;
            }
            return controllerIssueRequestType;
        }
    }

    /**
     * Listener used to receive callback about state of {@link KioskKitController}
     */
    private List<KioskKitControllerListener> _kioskKitControllerListeners;
    /**
     * Listener used to receive callback about state of Subscrtion KioskKit.
     */
    private List<KioskKitSubscriptionListener> _kioskKitSubscriptionListeners;
    /**
     * Listener used to receive callback about state of {@link KioskKitController}
     */
    private List<KioskKitConnectionListener> _kioskKitConnectionListeners;

    /**
     * Pending DP Connection task that are waiting to be executed as soon as the ConnectionHelper will be initialized
     */
    private CopyOnWriteArrayList<Runnable> _pendingDPConnectionRequest;

    /**
     * Listener used to receive callback about state of {@link KioskKitController}
     */
    private OnKioskKitInitializedListener _onKioskKitInitializedListener;

    /**
     * Storing User Data in the initialization process of {@link KioskKitController}
     */
    private UserData _userData;
    /**
     * Account data variable used by KioskKitController.
     */
    private String _userMailTmp;

    /**
     * Password used by KioskKitController.
     */
    private String _passwordTmp;

    /**
     * Remember people last request to auto-refresh lists.
     */
    private ControllerIssueRequestType _issueRequest;


    private Date _issueRequestDate;

    /**
     * Issue Availability used to retrieve the additionnal Issue data.
     */
    private ConnectionGlobals.IssueAvailability _issueAvailability;
    /**
     * Whether the connection helper finished its initialization successfully.
     */
    private boolean _isInitialized;
    private AtomicBoolean _isInitializationInProgress;

    /**
     * Local DataController used by Kiosk Kit
     */
    private KioskKitDataController _dataController;

    /**
     * Android context used by KioskKitController
     */
    private Context _context;

    /**
     * Default handler executed on default thread (usually Main Thread)
     */
    private static final Handler sHandler = SafeHandler.getInstance().createHandler();

    /**
     * Account helper used to perform DigitalPlatform based operation
     */
    private ConnectionHelper _connectionHelper;

    private ConnectionErrorFactory _connectionErrorFactory;


    private boolean _inAppCanRetreivePrices = false;
    private boolean _inAppCanRestorePurchases = false;
    private static KioskKitController sInstance;

    public static boolean LOG_ENABLE = false;
    private static final String LOG_TAG = "KioskKitController";

    /**
     * Create and return instance of KioskKitController
     *
     * @param context Android context, only used on first call
     * @return the shared instance, or null if never created and context is null
     */
    public synchronized static KioskKitController getInstance(Context context) {
        // A null context on the first call leaves the instance unset and returns null; once
        // created, later contexts are ignored.
        if (sInstance == null && context != null) {
            sInstance = new KioskKitController(context);
        }
        return sInstance;
    }

    private KioskKitController(Context context) {
        this._context = context;
        this._isInitialized = false;
        // Starts as true so every DP request made before the helper reports back is queued instead
        // of running against an uninitialized helper.
        this._isInitializationInProgress = new AtomicBoolean(true);

        _kioskKitControllerListeners = new ArrayList<>();
        _kioskKitSubscriptionListeners = new ArrayList<>();
        _kioskKitConnectionListeners = new ArrayList<>();

        _pendingDPConnectionRequest = new CopyOnWriteArrayList<>();

        _issueAvailability = ConnectionGlobals.IssueAvailability.All;

        _onKioskKitInitializedListener = null;
        _dataController = new KioskKitDataController(context);

        // The helper is obtained with the application context so the shared helper does not hold
        // on to the context passed in.
        _connectionHelper = ConnectionHelper.getInstance(context.getApplicationContext());
        _userData = _connectionHelper.getUserData();
        _connectionHelper.setOnConnectionHelperInitializedListener(this);
        _connectionHelper.setOnConnectionEstablishedListener(this);
        _connectionHelper.setDemoListener(this);
        _connectionErrorFactory = _connectionHelper.getErrorFactory();
    }

    @Override
    public void onConnectionHelperInitialized(boolean isInitialized) {
        // The sandbox mode and allowed store must be set before the in-app manager is instantiated
        // below, since instantiation reads them.
        _connectionHelper.setInappSandBoxMode(ConnectionGlobals.MARKET_INN_APP_TESTER_MODE);

        // Market type "2" allows the Google store and "4" the Amazon store; any other value adds
        // no allowed store.
        if (ConnectionGlobals.MARKET_TYPE_ID.contentEquals("2"))
            AFInAppManagerFactory.getInstance().addAllowedStore(AFInAppManagerFactory.InAppStoreProfile.GOOGLE);
        else if (ConnectionGlobals.MARKET_TYPE_ID.contentEquals("4"))
            AFInAppManagerFactory.getInstance().addAllowedStore(AFInAppManagerFactory.InAppStoreProfile.AMAZON);

        AFInAppManagerFactory.getInstance().setTesterSession(ConnectionGlobals.MARKET_INN_APP_TESTER_MODE);
        AFInAppManagerFactory.getInstance().instantiateInAppManager(_context, new KKInAppValidatorFactory(), this);

        // The in-progress flag is cleared only after _isInitialized is set, so a task arriving
        // between the two sees the final state and is not queued after the replay has already
        // started.
        _isInitialized = isInitialized;
        _isInitializationInProgress.set(false);

        if (_onKioskKitInitializedListener != null)
            _onKioskKitInitializedListener.onKioskKitInitialized(_isInitialized);

        //We execute all asked method before init.
        for (Runnable task : _pendingDPConnectionRequest)
            task.run();

        // Cleared after the loop; CopyOnWriteArrayList lets the loop iterate a snapshot, so a task
        // added while replaying is not run by this loop but is still removed by this clear.
        _pendingDPConnectionRequest.clear();
    }

     /**
     * Static method to init shared Handler instance
     */
    public static void initHandler() {
        //init handler if will used
        sHandler.getLooper();

        //init the ConnectionHelper handler
        ConnectionHelper.initHandler();
        AFGoogleInAppBillManager.initHandlers();
    }

    /**
     * Method to know if KioskKitController is initialized.
     *
     * @return boolean.
     */
    public boolean isInitialized() {
        return _isInitialized;
    }

    /**
     * Set the KioskKitConstroller listener.
     *
     * @param onKioskKitInitializedListener KioskKitControllerListener.
     */
    public void setOnKioskKitInitializedListener(OnKioskKitInitializedListener onKioskKitInitializedListener) {
        _onKioskKitInitializedListener = onKioskKitInitializedListener;
    }

    /**
     * Get the KioskKitConstroller listener.
     *
     * @return OnKioskKitInitializedListener
     */
    public OnKioskKitInitializedListener getOnKioskKitInitializedListener() {
        return _onKioskKitInitializedListener;
    }

    public String getInAppStoreDisplayName() {
        return AFInAppManagerFactory.getInstance().getCurrentInAppStoreTarget().getDisplayName();
    }

    public boolean isConnected() {
        return _connectionHelper.hasSessionOpen();
    }

    @Override
    public void onStoreAvailabilityChange(AFInAppManager storeManager, boolean available) {
        if (available) {
            _inAppCanRestorePurchases = storeManager.canRestoreTransactions();
            _inAppCanRetreivePrices = storeManager.isItemDataSupported();
            storeManager.checkPendingValidations();
        }
    }

    @Override
    public void onDemoEnabled() {
        performError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.DemoEnable));
    }

    /**
     * Add an KioskKitController listener to the KioskKitController class. AFter
     * adding a listener,
     * he will receive all changes of AKioskKitController class.
     *
     * @param listener Listener to add to the KioskKitController queue.
     */
    public void addKioskKitControllerListener(KioskKitControllerListener listener) {
        if (!_kioskKitControllerListeners.contains(listener)) {
            _kioskKitControllerListeners.add(listener);
        }
    }

    /**
     * Add an KioskKitSubscriptionListener listener to the KioskKit Subscription class. After
     * adding a listener,
     * he will receive all changes of AKioskKitController class.
     *
     * @param subscriptionListener Listener to add to the KioskKitController queue.
     */
    public void addKioskKitSubscriptionListener(KioskKitSubscriptionListener subscriptionListener) {
        if (!_kioskKitSubscriptionListeners.contains(subscriptionListener)) {
            _kioskKitSubscriptionListeners.add(subscriptionListener);
        }
    }

    /**
     * Add an KioskKitController listener to the KioskKitController class. AFter
     * adding a listener,
     * he will receive all changes of AKioskKitController class.
     *
     * @param connectionListener Listener to add to the KioskKitController queue.
     */
    public void addKioskKitConnectionListener(KioskKitConnectionListener connectionListener) {
        if (!_kioskKitConnectionListeners.contains(connectionListener)) {
            _kioskKitConnectionListeners.add(connectionListener);
        }
    }

    /**
     * Remove a listener from the list. Listener passed in the parameter will no
     * more receive callback from our class.
     *
     * @param listener listener to remove from the list.
     */
    public void removeKioskKitControllerListener(KioskKitControllerListener listener) {
        if (_kioskKitControllerListeners.contains(listener)) {
            _kioskKitControllerListeners.remove(listener);
        }
    }

    /**
     * Remove a listener from the list. Listener passed in the parameter will no
     * more receive callback from our class.
     *
     * @param subscriptionListener listener subscription to remove from the list.
     */
    public void removekioskKitSubscriptionListener(KioskKitSubscriptionListener subscriptionListener) {
        if (_kioskKitSubscriptionListeners.contains(subscriptionListener)) {
            _kioskKitSubscriptionListeners.remove(subscriptionListener);
        }
    }

    /**
     * Remove a listener from the list. Listener passed in the parameter will no
     * more receive callback from our class.
     *
     * @param connectionListener listener to remove from the list.
     */
    public void removekioskKitConnectionListener(KioskKitConnectionListener connectionListener) {
        if (_kioskKitConnectionListeners.contains(connectionListener)) {
            _kioskKitConnectionListeners.remove(connectionListener);
        }
    }



    public void saveUser(String userMail, String password) {
        _userData.setUserMail(userMail);
        _userData.setPassword(password);
        _userData.save(_context);
    }

    public boolean isLinked() {
        return _userData.isLinked();
    }

    public String getLinkedLogin() {
        return _userData.getUserMail();
    }

    /**
     * Runs the task at once only after initialization ended and the helper reports itself
     * initialized; if initialization ended but failed, the task is dropped silently with no
     * callback. While initialization is in progress the task is queued and replayed by
     * onConnectionHelperInitialized.
     */
    private void executeDPConnectionTask(Runnable task) {
        if (!_isInitializationInProgress.get()) {
            if (_connectionHelper.isInitialized()) {
                task.run();
            }
        } else {
            _pendingDPConnectionRequest.add(task);
        }
    }

    /**
     * Connect to Digital Platform using stored User Data.
     */
    public void connect() {


        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.connect(null);
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Link the device with a user account.
     *
     * @param mail     user mail.
     * @param password user password.
     */
    public void linkDeviceWithUser(final String mail, final String password) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Proceeds when either field is non-empty; only both empty is rejected. A null
                // mail or password throws here.
                if (mail.length() > 0 || password.length() > 0) {
                    _userMailTmp = mail;
                    _passwordTmp = password;
                    _connectionHelper.linkDeviceWithUser(mail, password, KioskKitController.this);
                } else {
                    // The rejection is reported through the linked callback so callers get one
                    // notification path for both outcomes.
                    performAccountLinked(mail, ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.BadParameterError));
                }
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Unlink the device from the currently stored user account.
     */
    public void unlinkDeviceWithUser() {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.unlinkDeviceWithUser(_userData.getUserMail(), _userData.getPassword(), KioskKitController.this);
            }
        };

        executeDPConnectionTask(task);
    }


    /**
     * Launch a lookup request with a User Account.
     *
     * @param caseSensitive_ID_mail String.
     */
    public void lookUpUserAccount(final String caseSensitive_ID_mail) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // An empty id is reported as a failed lookup; a null id throws.
                if (caseSensitive_ID_mail.length() > 0)
                    _connectionHelper.lookupUser(caseSensitive_ID_mail, KioskKitController.this);
                else
                    performAccountFounded(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.BadParameterError));
            }
        };

        executeDPConnectionTask(task);

    }

    /**
     * Create a user account.
     *
     * @param user     mail user.
     * @param password user password.
     */
    public void createUserAccount(final String user, final String password) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Unlike linking, account creation requires both user and password to be
                // non-empty.
                if (user.length() > 0 && password.length() > 0)
                    _connectionHelper.createAccountWithUser(user, password, KioskKitController.this);
                else
                    performAccountCreated(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.BadParameterError));
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Prepare a sended to get all issue availab.e
     */
    public void requestAllIssues() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // This request is recorded as Last, which onAllIssuesFinished treats the same as
                // All and answers with an issue-list update.
                _issueRequest = ControllerIssueRequestType.ControllerIssueRequestLast;
                // Clearing the date keeps a later month or year refresh from using a stale date.
                _issueRequestDate = null;
                _connectionHelper.getAllTitles(KioskKitController.this);
            }
        };

        executeDPConnectionTask(task);
    }

    public void requestSourceForIssue(final String issueID, final HashMap<String, Object> parameters, final SourceIssueListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getSourceForIssue(issueID, parameters, listener);
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Get the url to get the thumb associated to an issue.
     *
     * @param issueId Symbolic name id.
     * @return Url to download a cover.
     */
    public String getThumbUrlForIssue(String issueId) {
        return _connectionHelper.getImageUrlForIssue(ConnectionGlobals.IssueImageType.AFDPConnectionIssueImageThumb, issueId);
    }

    public String getThumbUrlForIssue(String issueId, Point size) {
        return _connectionHelper.getImageUrlForIssue(ConnectionGlobals.IssueImageType.AFDPConnectionIssueImageThumb, issueId, size);
    }


    public void requestUserSubscriptionsForTitleId(final String titleId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null or empty title id is ignored without any callback.
                if (!StringUtils.isNullOrEmpty(titleId))
                    _connectionHelper.getUserSubscriptionsForTitle(titleId, KioskKitController.this);
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Retrieve the FirstDate of issue
     *
     * @return first Date process on Issue.
     */
    public Date getFirstDate() {
        Date firstDate = null;
        // A limit of -1 is passed to the DAO to mean no limit; ascending publication date makes
        // element 0 the earliest issue ready for sale.
        List<Issue> firstIssueArray = getIssues(-1, null, ConnectionGlobals.IssueAvailability.ReadyForSale, "publicationDate", true);
        if (firstIssueArray != null && firstIssueArray.size() >= 1) {
            Issue f = firstIssueArray.get(0);
            firstDate = f.getPublicationDate();
        }
        return firstDate;
    }

    public Issue getLastIssue() {

        // Descending publication date makes element 0 the latest issue ready for sale; null when
        // none is stored.
        List<Issue> lastIssueArray = getIssues(-1, null, ConnectionGlobals.IssueAvailability.ReadyForSale, "publicationDate", false);

        return (lastIssueArray != null && lastIssueArray.size() >= 1) ? lastIssueArray.get(0) : null;
    }

    /**
     * Get AvtiveRecord All issues.
     *
     * @return src.list of issues.
     */
    public List<Issue> getAllIssues() {
        return getIssues(-1);
    }

    /**
     * Get a list of issue with the specific filter. Note the issues are ordered by their publication date in descending order.
     *
     * @param limit int.
     * @return ist of {@link Issue}
     */
    public List<Issue> getIssues(int limit) {
        return getIssues(limit, null);
    }

    /**
     * Get a list of issue with the specific filter. Note the issues are ordered by their publication date in descending order.
     *
     * @param limit int.
     * @return src.list of {@link Issue}
     */
    public List<Issue> getIssues(int limit, HashMap<String, Object> whereEqualsTo) {
        return getIssues(limit, whereEqualsTo, ConnectionGlobals.IssueAvailability.All, "publicationDate", false);
    }

    /**
     * Get a list of issue with the specific filter. Note the issues are ordered by their publication date in descending order.
     *
     * @param limit         maximum number of issues
     * @param whereEqualsTo : Example: if you want to filter by status and read value, whereEqualsTo = [id:status, value:read].  null if no filter.
     * @param avaibility    : Issue Availability
     * @return src.list of {@link Issue}
     */
    public List<Issue> getIssues(int limit, HashMap<String, Object> whereEqualsTo, ConnectionGlobals.IssueAvailability avaibility) {
        return getIssues(limit, whereEqualsTo, avaibility, "publicationDate", false);
    }

    /**
     * Get a list of issue with the specific filter.
     *
     * @param limit         int.
     * @param whereEqualsTo HashMap.
     * @param avaibility    Avaibility.
     * @param orderBy       String.
     * @param ascending     boolean.
     * @return list of {@link Issue}
     */
    public List<Issue> getIssues(long limit, HashMap<String, Object> whereEqualsTo, ConnectionGlobals.IssueAvailability avaibility, String orderBy, boolean ascending) {
        // The caller's map is modified in place when an availability filter is added, so a reused
        // map keeps the "available" key across calls.
        if (whereEqualsTo == null)
            whereEqualsTo = new HashMap<>();

        // ReadyForSale filters on available true; any other non-All availability filters on
        // available false, so RemoveFromSale and SoldOut give the same result.
        if (avaibility != null && avaibility != ConnectionGlobals.IssueAvailability.All) {
            if (avaibility == ConnectionGlobals.IssueAvailability.ReadyForSale)
                whereEqualsTo.put("available", true);
            else
                whereEqualsTo.put("available", false);
        }

        return _dataController.getIssueDao().query(whereEqualsTo, orderBy, ascending, limit);
    }

    /**
     * Get all stored issues published between dates.
     *
     * @param startDate Start Date.
     * @param finalDate Final Date.
     */
    public List<Issue> getIssuesBetweenDates(Date startDate, Date finalDate) {
        // Returns stored issues in ascending publication date with no limit; only the local store
        // is read.
        return _dataController.getIssueDao().queryBetween("publicationDate", startDate, finalDate, "publicationDate", true, -1L);
    }

    /**
     * Check issue in Date.
     *
     * @param date Date
     */
    public void updateIssuesForMonthInDate(Date date) {
        // The request type and date are stored so onAllIssuesFinished repeats the month update
        // once issues refresh.
        _issueRequest = ControllerIssueRequestType.ControllerIssueRequestMonth;
        _issueRequestDate = date;

        updateIssueInDate(_issueRequestDate, Calendar.MONTH);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getAllTitles(new AllTitlesListener() {
                    @Override
                    public void onAllTitlesFinished(List<TitleInfo> titleInfos, ConnectionError connectionError) {
                        // Reads the field rather than the parameter, so a later call with another
                        // date changes which month is used here.
                        updateIssueInDate(_issueRequestDate, Calendar.MONTH);
                    }
                });
            }
        };

        executeDPConnectionTask(task);
    }

    public void updateIssuesForYearInDate(Date date) {
        _issueRequest = ControllerIssueRequestType.ControllerIssueRequestYear;
        _issueRequestDate = date;

        // Unlike the month variant, no refresh of titles is requested here.
        updateIssueInDate(date, Calendar.YEAR);
    }

    private void updateIssueInDate(Date date, int calendarUnit) {

    }

    public List<Title> getTitles() {
        return _dataController.getTitleDao().fetchAll();
    }

    /**
     * Get issue based an ID
     *
     * @param ID : Unique ID that identify the issue
     * @return nil if no Issue received, but wait, you will most likely to get an issue
     */
    public Issue getIssue(String ID) {
        Issue result = null;
        // A null or empty ID returns null without querying; with duplicates the first match is
        // returned.
        if (ID != null && ID.length() > 0) {
            List<Issue> array = _dataController.getIssueDao().queryEqual("id", ID);
            if (array.size() > 0) {
                result = array.get(0);
            }
        }
        return result;
    }

    /**
     * Get Title based an ID.
     *
     * @param ID : Unique ID that identify the Title.
     * @return nil if no Title received, but wait, you will most likely to get an Title.
     */
    public Title getTitleWithId(String ID) {
        Title result = null;
        if (ID != null && ID.length() > 0) {
            List<Title> array = _dataController.getTitleDao().queryEqual("id", ID);
            if (array.size() > 0) {
                result = array.get(0);
            }
        }
        return result;
    }

    /**
     * Get Product based on it ID.
     *
     * @param productId : Unique ID that identify the Product.
     * @return null if no Product found.
     */
    public Product getProductWithId(String productId) {
        Product result = null;
        if (productId != null && productId.length() > 0) {
            List<Product> array = _dataController.getProductDao().queryEqual("id", productId);
            if (array.size() > 0) {
                result = array.get(0);
            }
        }
        return result;
    }

    /**
     * Get product based on it SKU.
     *
     * @param sku : Unic ID that identify the product on the market place.
     * @return {@link Product}
     */
    public Product getProductWithSku(String sku) {
        Product result = null;
        if (sku != null && sku.length() > 0) {
            List<Product> array = _dataController.getProductDao().queryEqual("sku", sku);
            if (array.size() > 0) {
                result = array.get(0);
            }
        }
        return result;
    }

    /**
     * Method to the a product using TypeOfIssue.
     *
     * @param productTypeOfIssue String.
     * @return {@link Product}
     */
    public Product getProductWithTypeOfIssue(String productTypeOfIssue) {
        final List<Product> results;
        final HashMap<String, Object> constraint = new HashMap<>();
        constraint.put("typeOfIssue", productTypeOfIssue);
        // Ordered by id with a limit of 1, so with several matches the one with the lowest id is
        // returned.
        results = _dataController.getProductDao().query(constraint, "id", true, 1L);
        return results == null || results.isEmpty() ? null : results.get(0);
    }

    /**
     * Check if the user got any subscription valid or not.
     *
     * @return valide subscription the user available for this APP
     */
    public boolean hasSubscriptions() {
        boolean hasSub = false;
        List<Title> allTitle = getTitles();
        // True when any stored title has a subscription product whose interval is set and is not
        // "Unlimited".
        for (Title t : allTitle) {
            List<Product> products = t.getProducts();
            for (Product p : products) {
                if (p.getKind() == ConnectionGlobals.ProductKind.Subscription &&
                        p.getSubscriptionInterval() != null && !p.getSubscriptionInterval().contentEquals("Unlimited"))
                    hasSub = true;
            }
        }
        return hasSub;
    }

    /**
     * Nombre(long) des source Add√© au compte.
     *
     * @return nombre de source dans le DataBase.
     */
    public long numberOfPurchasedIssues() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("acquired", true);
        // Counts stored issues that are acquired.
        return _dataController.getIssueDao().countQuery(params, "id", true, -1L);
    }

    /**
     * Insert ORSave the Title at the resquest of the DPMiConnection to the DataBase.
     *
     * @param titleToSave Title to be saved to the DataBaseFile.
     */
    private void saveTitle(Title titleToSave) {
        // Writes are serialized on the data controller because they come from several background
        // tasks.
        synchronized (_dataController) {
            _dataController.getTitleDao().createOrUpdate(titleToSave);
        }
    }

    /**
     * Insert ORSave the Issue at the resquest of the DPMiConnection to the DataBase.
     *
     * @param issueToSave Issue to be saved to the DataBaseFile.
     */
    public void saveIssue(Issue issueToSave) {
        Issue oldIssue = getIssue(issueToSave.getId());
        // An unacquired issue that is removed from sale or sold out is not stored; an existing
        // stored copy is deleted instead. Acquired issues are always kept.
        if (!issueToSave.isAcquired() &&
                (issueToSave.getAvailability() == ConnectionGlobals.IssueAvailability.RemoveFromSale ||
                        issueToSave.getAvailability() == ConnectionGlobals.IssueAvailability.SoldOut)) {
            if (oldIssue != null) {
                deleteIssue(issueToSave);
            }
        } else {
            // Read state kept locally is carried over to the incoming copy, so a refresh from the
            // platform never clears a read date or read flag.
            if (oldIssue != null) {
                if (oldIssue.getReadDate() != null)
                    issueToSave.setReadDate(oldIssue.getReadDate());
                // Only a true read flag is copied, so an incoming true is never turned back to
                // false.
                if (oldIssue.isRead())
                    issueToSave.setRead(oldIssue.isRead());
            }

            synchronized (_dataController) {
                _dataController.getIssueDao().createOrUpdate(issueToSave);
            }
        }
    }

    /**
     * Check if current unlimited subscription product is in products list, and save product in DB.
     *
     * @param productToSave Product to be saved to the DataBaseFile.
     */
    protected final void saveProduct(Product productToSave) {
        // Products with an "Unlimited" interval are never stored; all others, including those
        // without an interval, are.
        if (productToSave.getSubscriptionInterval() == null || !productToSave.getSubscriptionInterval().contentEquals("Unlimited")) {
            synchronized (_dataController) {
                _dataController.getProductDao().createOrUpdate(productToSave);
            }
        }
    }


    /***
     * Compare le LocalDB avec le context RECU du DPMiConnection Remove All
     * other DB, This method is CALLED only at the Initialisation !
     ******************************************************************************/
    private void clearDifferencesForTitles(List<TitleInfo> _allTitles) {
        // Any stored title whose id is missing from the received list is deleted with its issues
        // and products. An empty received list deletes every stored title.
        List<Title> _currentTitles = getTitles();

        for (Title t : _currentTitles) {
            String aCandidate = t.getId();
            boolean isInactivate = true;

            for (TitleInfo ti : _allTitles) {
                if (ti.getId().contentEquals(aCandidate)) {
                    isInactivate = false;
                }
            }

            if (isInactivate) {
                deleteTitle(t);
            }
        }
    }

    /***
     * Compare le LocalDB avec le context RECU du DPMiConnection Remove All
     * other DB, This method is CALLED only at the Initialisation !
     **
     *
     * @param _allIssues src.list of issues to diff
     * @param _title diff target type
     */
    private void clearDifferencesForIssues(List<IssueInfo> _allIssues, Title _title) {
        // Any stored issue of the title whose id is missing from the received list is deleted.
        List<Issue> _currentIssues = _title.getIssues();

        for (Issue i : _currentIssues) {
            String aCandidate = i.getId();
            boolean isInactivate = true;

            for (IssueInfo ti : _allIssues) {
                if (ti.getId().contentEquals(aCandidate)) {
                    isInactivate = false;
                }
            }

            if (isInactivate) {
                deleteIssue(i);
            }
        }
    }

    /**
     * Delete The title _toRemove and all is relationship.
     *
     * @param _toRemove Title to remove.
     */
    private boolean deleteTitle(Title _toRemove) {
        // Children are deleted before the title row; the result is false if any single deletion
        // failed, but later deletions still run.
        boolean result = true;

        List<Issue> issuesToDelete = _toRemove.getIssues();

        for (Issue i : issuesToDelete) {
            result &= deleteIssue(i);
        }
        List<Product> ProductsToDelete = _toRemove.getProducts();

        for (Product p : ProductsToDelete) {
            result &= deleteProduct(p);
        }

        // The title row counts as deleted when at least one row was removed.
        return result &= _dataController.getTitleDao().delete("id", _toRemove.getId()) > 0;
    }

    /**
     * Delete the issue _toRemove.
     *
     * @param _toRemove Issue to remove.
     */
    private boolean deleteIssue(Issue _toRemove) {
        // True only when exactly one row was removed.
        return 1 == _dataController.getIssueDao().delete("id", _toRemove.getId());
    }

    /**
     * Delete the product _toRemove and its subscriptions.
     *
     * @param _toRemove Product to remove.
     * @return true if every deletion succeeded.
     */
    private boolean deleteProduct(Product _toRemove) {
        boolean result = true;
        boolean deleted = true;

        // Subscriptions of the product are deleted recursively before the product itself.
        List<Product> ProductsToDelete = _toRemove.getSubscriptions();
        for (Product p : ProductsToDelete) {
            result &= deleteProduct(p);
        }

        // A product without an id is not deleted from the store and does not lower the result.
        if (_toRemove.getId() != null) {

            result &= deleted == (1 == _dataController.getProductDao().delete("id", _toRemove.getId()));
        }

        return result;
    }

    /**
     * Delete the automatically generated products.
     *
     * @return number of deleted products.
     */
    private int deleteAutoProducts() {
        // Removes every product whose id starts with "auto", the prefix used for family products
        // created while saving user subscriptions.
        return _dataController.getProductDao().deleteBeginWith("id", "auto");
    }

    public boolean canRetrievePrices() {
        return _inAppCanRetreivePrices;
    }

    public boolean canRestoreInAppTransactions() {
        return _inAppCanRestorePurchases;
    }

    /**
     * Request to add product to account.
     *
     * @param issue Issue.
     */
    public ConnectionError buyIssue(Context activityContext, final Issue issue) {
        ConnectionError result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError);
        String sku = null;

        // Free issues have no SKU and are added through the platform directly; paid issues with an
        // empty SKU take the same path.
        if (!issue.isFree())
            sku = issue.getProduct().getSku();
        final String issueId = issue.getId();

        if (StringUtils.isNullOrEmpty(sku)) {
            // The buying flag is stored before the request so the UI can show it; onIssueAdded
            // clears it.
            issue.setBuying(true);
            saveIssue(issue);

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    _connectionHelper.addIssueToCurrentAccount(issue.getId(), "", "", KioskKitController.this);
                }
            };

            executeDPConnectionTask(task);
        } else {

            if (Internet.checkInternetConnection(activityContext)) {
                // For the test SKU or a tester session, the issue id is stored statically for the
                // validator to use.
                if (sku.contentEquals("android.test.purchased") || AFInAppManagerFactory.getInstance().isTesterSession()) {
                    KKGoogleInAppValidator.TEST_ISSUE_ID = issue.getId();
                }

                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("issueId", issueId);
                InnAppIssueValidator validator = new InnAppIssueValidator(issueId, this);
                AFInAppManager inAppManager = AFInAppManagerFactory.getInstance().instantiateInAppManager(_context, new KKInAppValidatorFactory());

                // The buying flag is only set once an in-app manager is available, so a failed
                // start leaves the issue unchanged.
                if (inAppManager != null) {
                    issue.setBuying(true);
                    saveIssue(issue);
                    inAppManager.setInAppBillingListener(validator);
                    inAppManager.purchase(sku, "inapp", dataMap);

                } else {
                    result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                    result.setAditionalMessage("Can't use inApp paiment.");
                }
            } else {
                result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoConnectionError);
            }
        }
        return result;
    }


    public ConnectionError subscribeForProduct(final Product product) {
        return subscribeForProduct(product, null);
    }

    /**
     * Request the subscription for the product selected.
     *
     * @param product Product selected.
     * @param titleId if null, the first title of the list will be taken
     */
    public ConnectionError subscribeForProduct(final Product product, final String titleId) {
        ConnectionError error;
        String sku = product.getSku();
        final String productId = product.getId();
        // A null titleId uses the first stored title; with no stored titles this throws.
        final String finalTitleId = (titleId == null) ?
                getTitles().get(0).getId() : titleId;

        if (StringUtils.isNullOrEmpty(sku)) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    _connectionHelper.addSubscriptionToCurrentAccount(productId, finalTitleId, "", "", KioskKitController.this);
                }
            };

            executeDPConnectionTask(task);

        } else {

            // Without a connection the error is returned at once and nothing is started.
            if (!Internet.checkInternetConnection(_context)) {
                error = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoConnectionError);
                return error;
            }

            if (sku.contentEquals("android.test.purchased") || AFInAppManagerFactory.getInstance().isTesterSession()) {
                KKGoogleInAppValidator.TEST_SUBSCRIPTION_ID = product.getId();
                KKGoogleInAppValidator.TEST_TITLE_ID = finalTitleId;
            }

            HashMap<String, String> dataDict = new HashMap<>();
            dataDict.put("subscriptionId", productId);
            dataDict.put("titleId", finalTitleId);

            InnAppSubsciptionValidator subscribeValidator = new InnAppSubsciptionValidator(productId, finalTitleId, this);

            AFInAppManager inAppManager = AFInAppManagerFactory.getInstance().instantiateInAppManager(_context, new KKInAppValidatorFactory());

            if (inAppManager != null) {
                inAppManager.setInAppBillingListener(subscribeValidator);
                inAppManager.purchase(sku, "subs", dataDict);

            } else {
                error = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                error.setAditionalMessage("Can't use inApp paiment.");
                return error;
            }
        }
        return _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError);

    }

    /**
     * Request to restore all inApp transactions
     *
     * @param listener notified with an error if the store can't restore transactions
     */
    public void restoreInAppTransactions(OnAllTransactionsRestoredListener listener) {
        AFInAppManager manager = AFInAppManagerFactory.getInstance().instantiateInAppManager(_context, new KKInAppValidatorFactory());

        if (manager != null && manager.canRestoreTransactions()) {
            RestoreTransactionsController.getInstance().setListener(listener);
            manager.restoreTransactions();
        } else {
            ConnectionError error = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            error.setAditionalMessage("Can't restore transactions from this market place.");
            listener.onAllTransactionsRestored(error);
        }
    }

    @Override
    public void onConnectionEtablished(ConnectionError connectionError) {
        // An already existing session counts as a successful login and also triggers the issue
        // refresh.
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError || connectionError.getType() == ConnectionError.ConnectionErrorType.SessionExistError) {
            performLoginSuccess();
            requestAllIssues();
        } else {
            performLoginFailed(connectionError);
        }
        // A bad login on a linked device clears the stored user and reconnects; this runs after
        // the failure was reported to listeners.
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.BadLoginError && _userData.isLinked()) {
            _userData.reset(_context);
            connect();
        }
    }

    @Override
    public void onAccountCreationFinished(ConnectionError connectionError) {
        performAccountCreated(connectionError);
    }

    /**
     * Callback called when the lookup of a user account finished.
     *
     * @param connectionError : Error that occured during the lookup.
     */
    @Override
    public void onLookUpAccountFinished(ConnectionError connectionError) {
        performAccountFounded(connectionError);
    }

    /**
     * Callback called when linking the device with a user account finished.
     *
     * @param connectionError Error that occurred during the link.
     */
    @Override
    public void onAccountLinked(ConnectionError connectionError) {
        // The mail is captured before the temporary fields are cleared, so listeners still receive
        // it.
        String userId = _userMailTmp;

        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            // The credentials are stored only when linking succeeded; they are cleared in every
            // case.
            saveUser(_userMailTmp, _passwordTmp);
        }

        _userMailTmp = null;
        _passwordTmp = null;
        performAccountLinked(userId, connectionError);
    }

    @Override
    public void onAccountUnlinked(ConnectionError connectionError) {
        // The session is closed and acquired flags are cleared before user data is reset and a new
        // connection is made, so the next session starts without the unlinked account's purchases.
        _connectionHelper.closeSession();

        resetAllAcquiredIssues();

        //Reset user data
        _userData.reset(_context);

        //Reconnect
        connect();

        //Notify
        performAccountUnlinked(connectionError);
    }

    private void resetAllAcquiredIssues() {
        List<Issue> allIssues = getAllIssues();
        Issue issue;
        // Every stored issue loses its acquired flag; saveIssue then deletes those that are
        // removed from sale or sold out.
        for (int i = 0; i < allIssues.size(); i++) {
            issue = allIssues.get(i);
            issue.setAcquired(false);
            saveIssue(issue);
        }
    }

    /**
     * Callback called when the request for all titles finished.
     *
     * @param allTitles Array of titleList.
     * @param connectionError Error that occurred during fetching.
     */
    @Override
    public void onAllTitlesFinished(List<TitleInfo> allTitles, ConnectionError connectionError) {

        // Errors on the title request are not reported to listeners here.
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            initKioskContentWithTitles(allTitles);
        }
    }

    /**
     * Store the received titles and their products, then request issues and user subscriptions for each title.
     *
     * @param allTitles titles received from the platform
     */
    private void initKioskContentWithTitles(final List<TitleInfo> allTitles) {

        BaseAsyncTask<Void, Void, Void> contentTitlesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final Set<String> skus = new HashSet<>();


                if (allTitles.size() == 0) {
                    if (LOG_ENABLE)
                        Log.e(LOG_TAG, "allTitles.size() == 0");
                }

                // Stale titles are removed before the received ones are saved, so deletion never
                // hits a title that is about to be stored.
                KioskKitController.this.clearDifferencesForTitles(allTitles);

                for (TitleInfo titleInfo : allTitles) {
                    String titleId = titleInfo.getId();
                    Title title = KioskKitController.this.getTitleWithId(titleId);
                    // A stored title is reused as is; only unknown titles are built from the
                    // received info, so stored fields are not refreshed from it.
                    if (title == null) {
                        title = Title.getTitleFromTitleInfo(titleInfo);
                    }

                    KioskKitController.this.saveTitle(title);


                    // Runs once per title, so auto family products are dropped before each title's
                    // products are stored and rebuilt later from user subscriptions.
                    int t = KioskKitController.this.deleteAutoProducts();
                    if (LOG_ENABLE) {
                        Log.e(LOG_TAG, " autoProduct deletion : " + t);
                    }


                    for (ProductInfo productInfo : titleInfo.getProducts()) {

                        Product parentSubscriptionProduct = KioskKitController.this.getProductWithId(productInfo.getProductId());
                        if (parentSubscriptionProduct == null) {
                            parentSubscriptionProduct = Product.getProductFromProductInfo(productInfo, title);
                        }

                        KioskKitController.this.saveProduct(parentSubscriptionProduct);

                        if (!StringUtils.isNullOrEmpty(parentSubscriptionProduct.getSku()))
                            skus.add(parentSubscriptionProduct.getSku());

                        if (productInfo.getSubscriptionProducts() != null) {
                            for (ProductInfo productInfoSubscription : productInfo.getSubscriptionProducts()) {
                                Product subscriptionProduct = KioskKitController.this.getProductWithId(productInfoSubscription.getProductId());
                                if (subscriptionProduct == null) {
                                    subscriptionProduct = Product.getProductFromProductInfo(productInfoSubscription, title);
                                }
                                // Each subscription product is linked to its parent before being
                                // saved so the family relation is stored with it.
                                subscriptionProduct.setSubscriptionFamily(parentSubscriptionProduct);

                                KioskKitController.this.saveProduct(subscriptionProduct);

                                if (!StringUtils.isNullOrEmpty(subscriptionProduct.getSku()))
                                    skus.add(subscriptionProduct.getSku());
                            }
                        }
                    }

                    if (title.getId() != null) {
                        final Title titleFinal = title;

                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                // Date(0) asks for issues from the start of the epoch, meaning all
                                // issues of the title.
                                _connectionHelper.getIssuesForTitle(titleFinal.getId(), new Date(0), _issueAvailability, KioskKitController.this);
                            }
                        };

                        executeDPConnectionTask(task);

                        KioskKitController.this.requestUserSubscriptionsForTitleId(title.getId());
                    }
                }
                // The prices of the stored products come from the store, when it gives them.
                if (_inAppCanRetreivePrices)
                    KioskKitProductController.getInstance().updateDataForProducts(_context, skus);

                // An empty title list is reported only after stale titles have been cleared.
                if (allTitles.size() == 0) {
                    KioskKitController.this.performError(KioskKitController.this._connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoTitlesError));
                }
                return null;
            }
        };
        contentTitlesAsyncTask.submit();
    }

    /**
     * Callback called when the request for all categories finished.
     *
     * @param categories Categories array.
     * @param connectionError  Error that occurred during fetching.
     */
    @Override
    public void onAllCategoriesFinished(List<CategoryInfo> categories, ConnectionError connectionError) {

    }

    /**
     * Callback called when the request for issues of categories finished.
     *
     * @param issues The list of Issue filter by the list of categories.
     * @param categories The list of categories.
     * @param userInfo HashMap of user info, use this for transmit info about object
     * @param connectionError  Error that occurred during fetching.
     */
    @Override
    public void onIssuesForCategoriesFinished(List<IssueInfo> issues, List<CategoryInfo> categories, HashMap<String, Object> userInfo, ConnectionError connectionError) {

    }

    /**
     * Callback called when adding an issue to the account finished. The stored issue is marked as
     * acquired when no error occurred.
     *
     * @param issueId id of the added issue
     * @param connectionError error of the operation
     * @param requestId purchase request id
     */
    @Override
    public void onIssueAdded(final String issueId, final ConnectionError connectionError, final String requestId) {
        BaseAsyncTask<Void, Void, Issue> issueAddedAsyncTask = new BaseAsyncTask<Void, Void, Issue>() {
            @Override
            protected Issue doInBackground(Void... params) {
                // Assumes the issue is stored; an unknown id throws here.
                Issue issue = KioskKitController.this.getIssue(issueId);
                issue.setBuying(false);
                if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    issue.setAcquired(true);
                }

                KioskKitController.this.saveIssue(issue);
                return issue;
            }

            @Override
            protected void onPostExecute(Issue issue) {
                super.onPostExecute(issue);

                if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    performIssueBought(issue, requestId);
                } else {
                    performError(connectionError);
                }
            }
        };
        issueAddedAsyncTask.submit();
    }

    /**
     * Callback called when the request for all issues of a title finished.
     *
     * @param titleId id of the title
     * @param allIssues issues of the title
     * @param connectionError error of the request
     */
    @Override
    public void onAllIssuesFinished(final String titleId, final List<IssueInfo> allIssues, ConnectionError connectionError) {
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            // An empty issue list is reported as an error and leaves stored issues untouched, so
            // the diff below never removes every issue of a title.
            if (allIssues.size() != 0) {
                BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Title title = KioskKitController.this.getTitleWithId(titleId);
                        KioskKitController.this.clearDifferencesForIssues(allIssues, title);

                        for (IssueInfo issueInfo : allIssues) {

                            Issue issue = Issue.getIssueFromIssueInfo(issueInfo, title);

                            KioskKitController.this.saveIssue(issue);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // A null request type, when no request has been made yet, throws here.
                        switch (_issueRequest) {
                            case ControllerIssueRequestAll:
                            case ControllerIssueRequestLast:
                                performIssueListUpdated();
                                break;
                            case ControllerIssueRequestMonth:
                                updateIssueInDate(_issueRequestDate, Calendar.MONTH);
                                break;
                            case ControllerIssueRequestYear:
                                updateIssueInDate(_issueRequestDate, Calendar.YEAR);
                                break;
                        }
                    }
                };
                saveIssueAsyncTask.submit();
            } else {
                performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
            }
        } else {
            performError(connectionError);
        }
    }

    @Override
    public void onIssueSourceFinished(String issueId, String defaultSource, String fallbackSource, ConnectionError connectionError) {

    }

    /**
     * Callback called when adding a subscription finished.
     *
     * @param titleId
     * @param subscriptionId
     * @param connectionError
     */
    @Override
    public void onSubscriptionAdded(String titleId, String subscriptionId, ConnectionError connectionError, String requestId) {
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            performSubscriptionSuccess();
        } else {
            performSubscriptionFailed(connectionError);
        }
    }

    /**
     * Callback for DPMiConnection when the requests userAllSubscriptions() finished
     *
     * @param header
     * @param subscriptions
     * @param connectionError
     */
    @Override
    public void onUserSubscriptionsFinished(String header, List<ProductInfo> subscriptions, ConnectionError connectionError) {

        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {

            // The header carries the title id of the request.
            final String titleId = header;
            final List<ProductInfo> newUserSubscriptions = subscriptions;

            BaseAsyncTask<Void, Void, Void> saveSubscriptions = new BaseAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Title currentTitle = null;
                    Product p;
                    if (newUserSubscriptions != null && !newUserSubscriptions.isEmpty()) {

                        for (ProductInfo pi : newUserSubscriptions) {
                            // Assumes the title is stored; an unknown id throws below.
                            currentTitle = getTitleWithId(titleId);
                            List<Product> subscriptionFamilies = new ArrayList<>();

                            List<Product> allProducts = currentTitle.getProducts();
                            List<Product> subscriptions;
                            for (Iterator<Product> it = allProducts.iterator(); it.hasNext(); ) {
                                p = it.next();
                                subscriptions = p.getSubscriptions();
                                if (p.getKind() == ConnectionGlobals.ProductKind.Subscription &&
                                        subscriptions != null && !subscriptions.isEmpty()) {
                                    subscriptionFamilies.add(p);
                                }
                            }

                            p = Product.getProductFromProductInfo(pi, currentTitle);
                            boolean needToAddAfamily = true;

                            // A product is attached to an existing family with the same label; a
                            // new family is created only when none matches and none contains it.
                            for (Product familyP : subscriptionFamilies) {
                                if (familyP.getSubscriptions().contains(p)) {
                                    needToAddAfamily = false;
                                }
                                if (familyP.getLabel().contentEquals(p.getLabel())) {
                                    p.setSubscriptionFamily(familyP);
                                    needToAddAfamily = false;
                                }
                            }
                            if (needToAddAfamily) {
                                Product newFamily = new Product();
                                // The generated id is removed on the next title refresh by
                                // deleteAutoProducts.
                                newFamily.setId(Product.getAutoId());
                                newFamily.setKind(ConnectionGlobals.ProductKind.Subscription);
                                newFamily.setTitle(currentTitle);
                                newFamily.setSubscribed(true);
                                newFamily.setLabel(p.getLabel());

                                p.setSubscriptionFamily(newFamily);

                                KioskKitController.this.saveProduct(newFamily);
                            }
                            KioskKitController.this.saveProduct(p);

                            // Validity is stored per received product id, and reset for the
                            // title's products when the list is empty.
                            _userData.setSubscriptionValid(pi.getProductId(), true);
                        }
                    } else {
                        for (Product product : getTitleWithId(titleId).getProducts())
                            _userData.setSubscriptionValid(product.getId(), false);
                    }

                    _userData.save(_context);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    performSubscriptionsUpdated();
                }
            };
            saveSubscriptions.submit();

        } else {
            performError(connectionError);
            if (LOG_ENABLE)
                Log.e(LOG_TAG, "AllsubscriptionsDidFinish Error:" + connectionError.getMessage());
        }
    }

    @Override
    public void onIssueThumbFinished(HashMap<String, Object> resquestInfo) {

    }

    @Override
    public void onIssueMiniThumbFinished(HashMap<String, Object> requestInfo) {

    }

    @Override
    public void onIssuePreviewFinished(HashMap<String, Object> requestInfo) {

    }

    @Override
    public void onIssueSummaryFinished(HashMap<String, Object> requestInfo) {

    }

    public void onMetadataValueFinished(HashMap<String, Object> requestInfo, ConnectionError connectionError) {

    }

    @Override
    public void onIssuesMetadataFinished(HashMap<String, Object> requestInfo, ConnectionError connectionError) {

    }

    @Override
    public void onNotificationSubscribed(ConnectionError connectionError) {

    }

    @Override
    public void onNotificationUnsubscribed(ConnectionError connectionError) {

    }

    @Override
    public void onTransactionRestored(ConnectionError connectionError, String transactionStr) {

    }

    private void performAccountCreated(final ConnectionError connectionError) {
        // Listener callbacks are always posted to the shared handler, so they arrive on its thread
        // whatever thread produced the result.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitConnectionListener listener : new ArrayList<KioskKitConnectionListener>(_kioskKitConnectionListeners)) {
                    listener.onAccountCreated(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performAccountFounded(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitConnectionListener listener : new ArrayList<KioskKitConnectionListener>(_kioskKitConnectionListeners)) {
                    listener.onAccountFounded(KioskKitController.this, connectionError.getType() == ConnectionError.ConnectionErrorType.NoError);
                }
            }
        });
    }

    private void performAccountLinked(final String email, final ConnectionError connectionError) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitConnectionListener listener : new ArrayList<KioskKitConnectionListener>(_kioskKitConnectionListeners)) {
                    listener.onAccountLinked(KioskKitController.this, email, connectionError);
                }
            }
        });
    }

    private void performAccountUnlinked(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitConnectionListener listener : new ArrayList<KioskKitConnectionListener>(_kioskKitConnectionListeners)) {
                    listener.onAccountUnlinked(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performLoginSuccess() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener listener : new ArrayList<KioskKitControllerListener>(_kioskKitControllerListeners)) {
                    listener.onLoginSuccess(KioskKitController.this);
                }
            }
        });
    }

    private void performLoginFailed(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener listener : new ArrayList<KioskKitControllerListener>(_kioskKitControllerListeners)) {
                    listener.onLoginFailed(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performIssueBought(final Issue issue, final String requestId) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener listener : new ArrayList<KioskKitControllerListener>(_kioskKitControllerListeners)) {
                    listener.onIssueBought(KioskKitController.this, issue, requestId);
                }
            }
        });
    }

    private void performPurchaseRequestInitiated(final String sku, final String requestId, final Issue issue) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener listener : new ArrayList<KioskKitControllerListener>(_kioskKitControllerListeners)) {
                    listener.onPurchaseRequestInitiated(sku, requestId, issue);
                }
            }
        });
    }

    private void performIssueListUpdated() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener listener : new ArrayList<KioskKitControllerListener>(_kioskKitControllerListeners)) {
                    listener.onIssueListUpdated(KioskKitController.this);
                }
            }
        });
    }

    private void performError(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener listener : new ArrayList<KioskKitControllerListener>(_kioskKitControllerListeners)) {
                    listener.onError(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performSubscriptionSuccess() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitSubscriptionListener listener : new ArrayList<KioskKitSubscriptionListener>(_kioskKitSubscriptionListeners)) {
                    listener.onSubscriptionSuccess(KioskKitController.this);
                }
            }
        });
    }

    private void performSubscriptionFailed(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitSubscriptionListener listener : new ArrayList<KioskKitSubscriptionListener>(_kioskKitSubscriptionListeners)) {
                    listener.onSubscriptionFailed(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performSubscriptionsUpdated() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates by index, so a listener removed during the loop can make the loop skip
                // the next one.
                for (int i = 0; i < _kioskKitSubscriptionListeners.size(); i++) {
                    _kioskKitSubscriptionListeners.get(i).onSubscritionsUpdated(KioskKitController.this);
                }
            }
        });
    }


    private class InnAppIssueValidator implements AFInAppManager.InAppBillingListener {
        String issueId;
        private String _purchaseRequestId;
        ConnectionListener parentListener;

        public InnAppIssueValidator(String id, ConnectionListener listener) {
            this.issueId = id;
            this.parentListener = listener;
        }

        @Override
        public void inAppPurchaseValidated(String sku) {
            parentListener.onIssueAdded(issueId, _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError), _purchaseRequestId);
        }

        @Override
        public void inAppPurchaseNOTValidated(String sku, String errorMessage) {
            ConnectionError error = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            error.setAditionalMessage(errorMessage);
            parentListener.onIssueAdded(issueId, error, _purchaseRequestId);
        }

        @Override
        public void inAppPurchaseInitiated(String sku, String requestId) {
            // The request id is stored so later validation callbacks can report it; it stays null
            // if validation arrives without initiation.
            _purchaseRequestId = requestId;
            performPurchaseRequestInitiated(sku, requestId, getIssue(issueId));
        }

        @Override
        public void inAppPurchaseRequestNOTSend(String sku, String errorMessage) {
            // A request that was not sent is reported as a user cancel, not as a failure.
            ConnectionError error = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.UserCancelNoError);

            parentListener.onIssueAdded(issueId, error, _purchaseRequestId);
        }

        @Override
        public void warning(String message) {
            // Warnings reach listeners only during a tester session.
            if (AFInAppManagerFactory.getInstance().isTesterSession()) {
                ConnectionError ce = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                ce.setAditionalMessage(message);
                performError(ce);
            }
        }
    }

    private class InnAppSubsciptionValidator implements AFInAppManager.InAppBillingListener {
        String productId;
        String title;
        private String _purchaseRequestId;
        ConnectionListener parentListener;

        public InnAppSubsciptionValidator(String id, String subscriptionTitle, ConnectionListener listener) {
            this.productId = id;
            this.title = subscriptionTitle;
            this.parentListener = listener;
        }

        @Override
        public void inAppPurchaseValidated(String sku) {
            parentListener.onSubscriptionAdded(title, productId, _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError), _purchaseRequestId);
        }

        @Override
        public void inAppPurchaseNOTValidated(String sku, String errorMessage) {
            // This map is built but not passed on.
            HashMap<String, Object> userInfo = new HashMap<>();
            userInfo.put("titleId", title);
            userInfo.put("productId", productId);
            ConnectionError error = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            error.setAditionalMessage(errorMessage);
            parentListener.onSubscriptionAdded(title, productId, error, _purchaseRequestId);
        }

        @Override
        public void inAppPurchaseInitiated(String subscriptionSku, String requestId) {
            _purchaseRequestId = requestId;
            performPurchaseRequestInitiated(subscriptionSku, requestId, null);
        }

        @Override
        public void inAppPurchaseRequestNOTSend(String sku, String errorMessage) {
            ConnectionError error = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.UserCancelNoError);

            parentListener.onSubscriptionAdded(title, productId, error, _purchaseRequestId);
        }

        @Override
        public void warning(String message) {
            if (AFInAppManagerFactory.getInstance().isTesterSession()) {
                ConnectionError ce = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                ce.setAditionalMessage(message);
                performError(ce);
            }
        }
    }


}
