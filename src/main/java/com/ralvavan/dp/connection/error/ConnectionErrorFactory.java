/*
 * Builds ConnectionError objects by pairing an error type with a user-facing message resolved from
 * Android string resources. A lazily created single instance keeps the application context, and
 * callers reach it through getInstance. getError(int) turns a numeric server code into a
 * ConnectionErrorType through the enum's lookup, and getError(type) then creates the error and
 * calls setType. setType in turn calls getStringByErrorType here, so the type and its text are
 * always set together.
 */
package com.ralvavan.dp.connection.error;

import android.content.Context;

import com.ralvavan.dp.connection.R;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;

/**
 * This class is a factory to generate ConnectionError class. To obtain a ConnectionErrorFactory, simply call ConnectionErrorFactory. getInstance()
 */
public class ConnectionErrorFactory {

	/** contain the instance. Because only one instance of Connection error factory */
	private static ConnectionErrorFactory _instance;
	/** the context of application */
	private Context _context;

	/**
	 * Private constructor to create a unique instance
	 * 
	 */
	private ConnectionErrorFactory(Context context) {
		// Stores the application context rather than the one passed in, so the long-lived shared
		// instance does not keep the caller's activity or service context alive.
		_context = context.getApplicationContext();
	}

	/**
	 * Gets the only instance of this class.
	 * 
	 * @return the instance
	 */
	public static ConnectionErrorFactory getInstance(Context context) {
		// Only the first call's context is used to build the instance; contexts passed on later
		// calls are ignored.
		if(_instance == null) {
			_instance = new ConnectionErrorFactory(context);
		}
		return _instance;
	}

	/**
	 * Gets the error associated with the parameter.
	 * 
	 * @param typeID
	 *            id of error associated
	 * @return a container error
	 */
	protected ConnectionError getError(int typeID) {
		// Numbers are mapped by the enum's switch: 209 gives UserLimitReachedError. Codes without
		// a case there, including -6, 1000 and 2001 to 2005, fall to UnknownError. So getError(-6)
		// does not yield BadMarketPlaceError.
		return getError(ConnectionErrorType.getConnectionErrorType(typeID));
	}

	/**
	 * Gets the error associated with the parameter.
	 * 
	 * @param type
	 *            the enum ConnectionErrorType
	 * @return a container error
	 */
	public ConnectionError getError(ConnectionErrorType type) {
		// A new error is returned on every call, with no additional message set, so getMessage
		// gives only the resolved text until setAditionalMessage is called.
		ConnectionError error = new ConnectionError();
		error.setType(_context, type);
		return error;
	}

	/**
	 * Convert an error type to describing string.
	 * 
	 * @param error
	 *            the error type
	 * @return the string
	 */
	protected static String getStringByErrorType(Context context, ConnectionErrorType error) {
		// Starts empty, so NoError yields an empty message and getMessage returns "" unless an
		// additional message is set.
		String result = "";
		if (error == ConnectionErrorType.NoError) {
			result = "";
		} else if (error == ConnectionErrorType.NoConnectionError) {
			result = context.getString(R.string.dp_connection_error_no_connection);
		} else if (error == ConnectionErrorType.ConnectionCouldNotBeEstablishedError) {
			result = context.getString(R.string.dp_connection_error_no_server_connection);
		} else if (error == ConnectionErrorType.SessionExistError) {
			result = context.getString(R.string.dp_connection_error_session_already_exists);
		} else if (error == ConnectionErrorType.NoSessionError) {
			result = context.getString(R.string.dp_connection_error_no_session);
		} else if (error == ConnectionErrorType.UserSessionExistError) {
			result = context.getString(R.string.dp_connection_error_user_creation);
		} else if (error == ConnectionErrorType.BadParameterError) {
			result = context.getString(R.string.dp_connection_error_bad_parameter);
		} else if (error == ConnectionErrorType.BadApplicationError) {
			result = context.getString(R.string.dp_connection_error_bad_application);
		} else if (error == ConnectionErrorType.BadMarketPlaceError) {
			result = context.getString(R.string.dp_connection_error_bad_marketplace);
		} else if (error == ConnectionErrorType.ServerError) {
			result = context.getString(R.string.dp_connection_error_server);
		} else if (error == ConnectionErrorType.MissingAppCertificateError) {
			result = context.getString(R.string.dp_connection_error_missing_certificate);
		} else if (error == ConnectionErrorType.DBError) {
			result = context.getString(R.string.dp_connection_error_database);
		} else if (error == ConnectionErrorType.ActionFailedError) {
			result = context.getString(R.string.dp_connection_error_action_failed);
		} else if (error == ConnectionErrorType.MissingFieldsError) {
			result = context.getString(R.string.dp_connection_error_missing_fields);
		} else if (error == ConnectionErrorType.TimeOutError) {
			result = context.getString(R.string.dp_connection_error_timeout);
		} else if (error == ConnectionErrorType.MalformedDataError) {
			result = context.getString(R.string.dp_connection_error_malformed_data);
		} else if (error == ConnectionErrorType.NoServerConnectionError) {
			result = context.getString(R.string.dp_connection_error_no_server_connection);
		} else if (error == ConnectionErrorType.BadLoginError || error == ConnectionErrorType.InvalidLoginError || error == ConnectionErrorType.InvalidPasswordError) {
			result = context.getString(R.string.dp_connection_error_account_not_valid) + " " + context.getString(R.string.dp_connection_error_check_login);
		} else if (error == ConnectionErrorType.LoginAlreadeyUsedError) {
			result = context.getString(R.string.dp_connection_error_login_already_created);
		} else if (error == ConnectionErrorType.UserCreationFailedError) {
			result = context.getString(R.string.dp_connection_error_user_creation);
		} else if (error == ConnectionErrorType.UserLimitReachedError) {
			result = context.getString(R.string.dp_connection_error_limit_reached);
		} else if (error == ConnectionErrorType.IssueNotAcquiredError) {
			result = context.getString(R.string.dp_connection_error_issue_not_acquired);
		} else if (error == ConnectionErrorType.ManifestMismatchError) {
			result = context.getString(R.string.dp_connection_error_manifest_mismatch);
		} else if (error == ConnectionErrorType.IssueNotFoundError) {
			result = context.getString(R.string.dp_connection_error_issue_not_found);
		} else if (error == ConnectionErrorType.AddIssueNoProductFoundError) {
			result = context.getString(R.string.dp_connection_error_issue_not_found);
		} else if (error == ConnectionErrorType.ReceiptAlreadyUsedError) {
			// This text is a fixed English literal rather than a resource, so it is not localized;
			// the same holds for the two branches below.
			result = "This transaction receipt was already used on the server. Adding the asset for this user failed.";
		} else if (error == ConnectionErrorType.NoTitlesError){
			// NoTitlesError and NoIssuesError return identical text.
			result = "No content to be displayed.\nIs your device registered as Test Device in your AVEPublishing account ?";
		} else if (error == ConnectionErrorType.NoIssuesError){
			result = "No content to be displayed.\nIs your device registered as Test Device in your AVEPublishing account ?";
		} else if (error == ConnectionErrorType.DemoEnable){
			result = context.getString(R.string.this_mobile_app_is_running_in_demo_mode_as_it_does_not_include_a_valid_application_license__nplease_purchase_a_valid_application_license_from_the_publishing_portal_to_remove_this_warning_);
		} else if (error == ConnectionErrorType.UnknownError) {
			result = context.getString(R.string.dp_connection_error_unknown);
		} else {
			result = context.getString(R.string.dp_connection_error_unknown);
		}

		return result;
	}

}
