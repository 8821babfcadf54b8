/*
 * Runs a publisher account session against a remote controller over HTTP POST. The user logs in to
 * get a token, and that token then lets the current device be added to or removed from the test
 * device list, or have its test purchases reset. Each public action starts a new background
 * thread. Its run method builds the request, reads the JSON reply through parseResponce and
 * reports a ConnectionError to the single registered listener on that same thread. The server
 * address depends on the portal type from ConnectionHelper or, failing that, on _quarkMode, and
 * the token is kept in the shared instance, so connectWithUser must succeed before the other
 * actions.
 */
package com.ralvavan.dp.connection;

import android.content.Context;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.connection.ConnectionGlobals.AFDPPortalType;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.web.AsyncHTTPRequest.HTTPRequestMethodType;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AveConnectionController {

    /**
     * Callbacks for the four background actions; each receives a ConnectionError whose type is
     * NoError on success, and each is called on the worker thread, not the caller's.
     */
    public static interface AveConnectionListener {
        public void onConnectionEstablished(ConnectionError error);

        public void onDevicesAddedAsTester(ConnectionError error);

        public void onAllPruchaseReset(ConnectionError error);

        public void onDevicesRemovedAsTester(ConnectionError error);
    }

    private static final String QUARK_DP_URL_PREPROD = "http://preprod.kiosk.publisher.example/publisherController.php";
    private String QUARK_DP_CONTROLLER_URL = "http://kiosk.partner.example/publisherController.php";
    private String QUARK_DP_CONNECT_URL = "http://kiosk.partner.example/publisherController.php";
    private String QUARK_DP_URL = "http://kiosk.partner.example/publisherController.php";
    private String DP_CONNECT_URL_DEBUG_ANDROID = "http://debug.kiosk.test.publisher.example/android/publisherController.php";
    private String DP_CONTROLLER_URL = "http://kiosk.publisher.example/publisherController.php";
    private static final String AVEPUBLISHING_CORE_URL_PREPROD_ANDROID = "http://preprod.kiosk.publisher.example/publisherController.php";
    private String DP_CONNECT_URL = "http://kiosk.publisher.example/publisherController.php";
    private String DP_URL = "http://kiosk.publisher.example/publisherController.php";

    /**
     * Lazily created shared instance; the public constructor still allows other, independent
     * instances with their own token and listener.
     */
    private static AveConnectionController _instance = null;

    /**
     * Assigned only false in this class, so without a found certificate the default addresses are
     * used.
     */
    private boolean _quarkMode = false;
    private AveConnectionListener _listener;
    /**
     * Session token from the last successful login; nothing in this class clears it, so it stays
     * set across later calls, including a failed login.
     */
    private String _token = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static AveConnectionController getInstance() {
        if (_instance == null) {
            _instance = new AveConnectionController();
        }
        return _instance;
    }

    public AveConnectionController() {
        _quarkMode = false;
    }

    /**
     * Asks the ConnectionHelper for this context whether it has finished initializing; the
     * listener setter below lets callers wait for that.
     */
    public boolean isInitialized(Context c) {
        return ConnectionHelper.getInstance(c).isInitialized();
    }

    public void setOnConnectionHelperInitializedListener(Context c, OnConnectionHelperInitializedListener onConnectionHelperInitializedListener) {
        ConnectionHelper.getInstance(c).setOnConnectionHelperInitializedListener(onConnectionHelperInitializedListener);
    }

    /**
     * Chooses the base address for the publisher service calls. When
     * ConnectionHelper.canFindCertificate(null) is true, the helper's portal type decides between
     * QUARK_DP_URL and DP_URL, and any other type falls back to DP_URL; otherwise _quarkMode
     * decides.
     */
    private String getDPServerUrl(Context c) {
        String dpServerUrl = DP_URL;
        if (ConnectionHelper.canFindCertificate(null)) {
            AFDPPortalType portalType = ConnectionHelper.getInstance(c).getPortalType();
            switch (portalType) {
                case AFDPPortalTypeAVE:
                    dpServerUrl = DP_URL;
                    break;
                case AFDPPortalTypeQuark:
                    dpServerUrl = QUARK_DP_URL;
                    break;
                default:
                    dpServerUrl = DP_URL;
            }
        } else {
            if (_quarkMode) {
                dpServerUrl = QUARK_DP_URL;
            }
        }
        return dpServerUrl;
    }

    /**
     * Same selection as getDPServerUrl, but between the controller addresses, which the login
     * steps use.
     */
    private String getDPControlerUrl(Context c) {
        String dpServerUrl = DP_CONTROLLER_URL;
        if (ConnectionHelper.canFindCertificate(null)) {

            AFDPPortalType portalType = ConnectionHelper.getInstance(c).getPortalType();
            switch (portalType) {
                case AFDPPortalTypeAVE:
                    dpServerUrl = DP_CONTROLLER_URL;
                    break;
                case AFDPPortalTypeQuark:
                    dpServerUrl = QUARK_DP_CONTROLLER_URL;
                    break;
                default:
                    dpServerUrl = DP_CONTROLLER_URL;
            }
        } else {

            if (_quarkMode) {
                dpServerUrl = QUARK_DP_CONTROLLER_URL;
            }
        }

        return dpServerUrl;
    }

    public AveConnectionListener getListener() {
        return _listener;
    }

    /**
     * Must be set before any action is started, since every run method calls the listener without
     * a null check.
     */
    public void setListener(AveConnectionListener _listener) {
        this._listener = _listener;
    }

    /**
     * Returns at once; the result arrives later through onConnectionEstablished.
     */
    public void connectWithUser(final Context c, final String login, final String password) {
        new Thread(new Runnable() {
            public void run() {
                runConnectWithUser(c, login, password);
            }
        }).start();
    }

    /**
     * Two-step login: it first asks the controller for a salt, then sends the login with a salted
     * password hash, and stores the token from the second reply in _token.
     */
    private void runConnectWithUser(Context c, String login, String password) {

        // Result reported to the listener
        ConnectionError error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.NoError);
        String dPControlerUrl = getDPControlerUrl(c);
        // Check if login / password are not null / empty
        if (!StringUtils.isNullOrEmpty(login) && !StringUtils.isNullOrEmpty(password)) {

            // first we get the salt value
            HashMap<String, String> params = new HashMap<String, String>();
            // getSalt needs no credentials; its reply data must carry a salt string.
            params.put("pattern", "getSalt");
            HTTPRequest wcSalt = new HTTPRequest(dPControlerUrl, HTTPRequestMethodType.POST, params);
            wcSalt.connect();

            // If the connection Succeed
            if (wcSalt.isSuccess()) {

                ConnectionResponse r = parseResponce(c, wcSalt);
                HashMap<String, Object> resultDict = r.getDataMap();
                ConnectionErrorType status = r.getConnectionError().getType();

                // If request is Successful
                if (status == ConnectionErrorType.NoError) {

                    // Get salt value to  encode password
                    String salt = (String) resultDict.get("salt");
                    // The password is hashed with CryptoUtils.md5, then that hash joined with the
                    // salt is hashed again; only this second hash and the salt are sent, never the
                    // plain password.
                    String passMD5 = new String(CryptoUtils.md5(password));
                    String encodePassword = new String(CryptoUtils.md5(passMD5 + salt));

                    HashMap<String, String> paramsConnect = new HashMap<String, String>();
                    paramsConnect.put("pattern", "connect");
                    paramsConnect.put("login", login);
                    paramsConnect.put("password", encodePassword);
                    paramsConnect.put("salt", salt);
                    paramsConnect.put("servicetype", "1");

                    // We can now try to connect the user
                    HTTPRequest wcConnect = new HTTPRequest(dPControlerUrl, HTTPRequestMethodType.POST, paramsConnect);
                    wcConnect.connect();

                    // If the connection Succeed
                    if (wcConnect.isSuccess()) {

                        ConnectionResponse rConnect = parseResponce(c, wcConnect);

                        HashMap<String, Object> resultDictConnect = rConnect.getDataMap();
                        status = rConnect.getConnectionError().getType();

                        // If request is Successful
                        if (status == ConnectionErrorType.NoError) {
                            // Get the token !
                            HashMap<String, Object> map = (HashMap<String, Object>) resultDictConnect.get("user");
                            // A missing token key sets _token to null, which the check below turns
                            // into an UnknownError.
                            _token = (String) map.get("token");
                        } else {
                            error = ConnectionErrorFactory.getInstance(c).getError(status);
                        }
                    } else {
                        error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError);
                    }

                } else {
                    // Inform Listeners of the erroneous status
                    error = ConnectionErrorFactory.getInstance(c).getError(status);
                }
            } else {
                error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError);
            }

        } else {
            error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.MissingFieldsError);
        }

        // A request that reports NoError but leaves no token is still reported as UnknownError.
        if (_token == null) {
            if (error.getType() == ConnectionErrorType.NoError) {
                error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.UnknownError);
            }
        }
        // The listener is called exactly once per login attempt, on the worker thread, with
        // NoError only when a token is held.
        _listener.onConnectionEstablished(error);
    }


    /**
     * Returns at once; the result arrives later through onDevicesAddedAsTester.
     */
    public void addCurrentDeviceToTestDeviceList(final Context c, final String marketTypeId) {
        new Thread(new Runnable() {
            public void run() {
                runAddCurrentDeviceToTestDeviceList(c, marketTypeId);
            }
        }).start();
    }

    /**
     * Registers this device, identified by its OpenUDID and market id, as a tester through the
     * addTester service; without a token it reports NoSessionError and sends nothing.
     */
    private void runAddCurrentDeviceToTestDeviceList(Context c, String marketTypeId) {

        // Result reported to the listener
        ConnectionError error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.NoError);

        // If we have a session 
        if (_token != null) {

            ArrayList<Object> devicesArray = new ArrayList<>();

            // Check for market id to add
            if (marketTypeId==null || (!marketTypeId.contentEquals("4") && !marketTypeId.contentEquals("2"))) {
                Log.w("AVeConnection", "Unknown market id : " + marketTypeId + " !  use default GooglePlay instead.");
                marketTypeId = "2";
            }

            HashMap<String, String> deviceMap = new HashMap<>();
            deviceMap.put("udid", DeviceUtils.getOpenUDID(c));
            deviceMap.put("id", marketTypeId);

            HashMap<String, Object> parentDeviceMap = new HashMap<>();
            parentDeviceMap.put("device", deviceMap);

            devicesArray.add(parentDeviceMap);

            HashMap<String, Object> devicesMap = new HashMap<>();
            devicesMap.put("devices", devicesArray);

            // The devices parameter is the JSON text
            // {"devices":[{"device":{"udid":...,"id":"2"}}]}, a one-element list holding this
            // device.
            String devicesString = jsonParser.toJson(devicesMap);

            // The publisher services use the server address from getDPServerUrl, not the
            // controller address used for login.
            String dPControlerUrl = getDPServerUrl(c);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pattern", "publisher");
            params.put("service", "addTester");
            params.put("servicetype", "1");
            params.put("token", _token);
            params.put("devices", devicesString);

            HTTPRequest wcDevices = new HTTPRequest(dPControlerUrl, HTTPRequestMethodType.POST, params);
            wcDevices.connect();
            if (wcDevices.isSuccess()) {

                ConnectionResponse rDevices = parseResponce(c, wcDevices);

                ConnectionErrorType connectionErrorType = rDevices.getConnectionError().getType();

                // The server status alone decides the result; any reply data is not used.
                error = ConnectionErrorFactory.getInstance(c).getError(connectionErrorType);

            } else {
                error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError);
            }
        } else {
            error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.NoSessionError);
        }
        // Reached on every path, so one callback always follows each call.
        _listener.onDevicesAddedAsTester(error);
    }

    /**
     * Returns at once; the result arrives later through onDevicesRemovedAsTester.
     */
    public void removeDeviceFromTestDeviceList(final Context c, final String marketTypeId) {
        new Thread(new Runnable() {
            public void run() {
                runRemoveDeviceFromTestDeviceList(c, marketTypeId);
            }
        }).start();
    }

    /**
     * Same request as the add action, with the same market id fallback and devices JSON, but it
     * calls the removeTester service.
     */
    private void runRemoveDeviceFromTestDeviceList(Context c, String marketTypeId) {

        // Result reported to the listener
        ConnectionError error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.NoError);

        // If we have a session
        if (_token != null) {

            ArrayList<Object> devicesArray = new ArrayList<Object>();

            // Check for market id to add
            if (marketTypeId==null || (!marketTypeId.contentEquals("4") && !marketTypeId.contentEquals("2"))) {
                Log.w("AVeConnection", "Unknown market id : " + marketTypeId + " !  use default GooglePlay instead.");
                marketTypeId = "2";
            }

            HashMap<String, String> deviceMap = new HashMap<String, String>();
            deviceMap.put("udid", DeviceUtils.getOpenUDID(c));
            deviceMap.put("id", marketTypeId);

            HashMap<String, Object> parentDeviceMap = new HashMap<String, Object>();
            parentDeviceMap.put("device", deviceMap);

            devicesArray.add(parentDeviceMap);

            HashMap<String, Object> devicesMap = new HashMap<String, Object>();
            devicesMap.put("devices", devicesArray);

            String devicesString = jsonParser.toJson(devicesMap);

            String dPControlerUrl = getDPServerUrl(c);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pattern", "publisher");
            params.put("service", "removeTester");
            params.put("servicetype", "1");
            params.put("token", _token);
            params.put("devices", devicesString);

            HTTPRequest wcDevices = new HTTPRequest(dPControlerUrl, HTTPRequestMethodType.POST, params);
            wcDevices.connect();
            if (wcDevices.isSuccess()) {

                ConnectionResponse rDevices = parseResponce(c, wcDevices);

                ConnectionErrorType connectionErrorType = rDevices.getConnectionError().getType();

                error = ConnectionErrorFactory.getInstance(c).getError(connectionErrorType);

            } else {
                error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError);
            }
        } else {
            error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.NoSessionError);
        }
        _listener.onDevicesRemovedAsTester(error);
    }

    /**
     * Returns at once; the result arrives later through onAllPruchaseReset.
     */
    public void resetAllPuchasesForTestIssues(final Context c, final String marketTypeId) {
        new Thread(new Runnable() {
            public void run() {
                runResetAllPuchasesForTestIssues(c, marketTypeId);
            }
        }).start();
    }

    /**
     * Calls the purgeLibrary service for this device's OpenUDID; unlike the tester actions,
     * marketTypeId is sent unchanged as deviceId, with no fallback to "2".
     */
    private void runResetAllPuchasesForTestIssues(Context c, String marketTypeId) {

        // Result reported to the listener
        ConnectionError error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.NoError);

        // If we have a session
        if (_token != null) {

            String dPControlerUrl = getDPServerUrl(c);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pattern", "publisher");
            params.put("service", "purgeLibrary");
            params.put("servicetype", "1");
            params.put("token", _token);
            params.put("uid", DeviceUtils.getOpenUDID(c));
            params.put("deviceId", marketTypeId);

            HTTPRequest wc = new HTTPRequest(dPControlerUrl, HTTPRequestMethodType.POST, params);
            wc.connect();
            if (wc.isSuccess()) {

                ConnectionResponse rDevices = parseResponce(c, wc);
                error = ConnectionErrorFactory.getInstance(c).getError(rDevices.getConnectionError().getType());

            } else {
                error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError);
            }
        } else {
            error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.NoSessionError);
        }
        _listener.onAllPruchaseReset(error);
    }


    /**
     * Turns a finished request into a ConnectionResponse. The status field of the JSON reply
     * becomes the error type, the message field is attached to that error, and the data object is
     * decoded into a map only when the status equals NoError's code. A null response body gives
     * ServerError with no data.
     */
    private ConnectionResponse parseResponce(Context c, HTTPRequest wc) {
        ConnectionResponse response = new ConnectionResponse();

        String serverResponse = wc.getResponseResult();
        if (serverResponse != null) {
            HashMap<String, Object> resultDict = ConnectionHelper.parseJsonServerResponse(serverResponse);

            ConnectionError error;
            // Starts at -1 and keeps that value if the status cannot be read.
            int status = -1;
            try {
                // Get status
                status = Integer.parseInt((String) resultDict.get("status"));
                error = ConnectionErrorFactory.getInstance(c).getError(ConnectionError.ConnectionErrorType.getConnectionErrorType(status));
            } catch (Exception e) {
                error = ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.ServerError);
                e.printStackTrace();
            }

            String message = (String) resultDict.get("message");
            error.setAditionalMessage(message);
            response.setConnectionError(error);

            // The data object is turned back into JSON text so Gson can decode it into a
            // string-keyed map; a missing data field leaves the map unset.
            JSONObject dataJson = (JSONObject) resultDict.get("data");

            String decryptedDataString = dataJson == null ? null : dataJson.toString();

            if (status == ConnectionErrorType.NoError.getConnectionError() && decryptedDataString != null) {
                HashMap<String, Object> map = (HashMap<String, Object>) jsonParser.fromJson(decryptedDataString, new TypeToken<Map<String, Object>>() {
                }.getType());
                response.setDecryptedDataMap(map);
            }
        } else {
            response.setConnectionError(ConnectionErrorFactory.getInstance(c).getError(ConnectionErrorType.ServerError));
        }
        return response;
    }

    /**
     * Gson instance shared by the request builders, which serialize the devices parameter, and by
     * parseResponce, which decodes reply data.
     */
    private Gson jsonParser = new Gson();
}
