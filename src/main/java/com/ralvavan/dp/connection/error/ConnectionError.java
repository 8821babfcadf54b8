package com.ralvavan.dp.connection.error;

import android.content.Context;

import com.ralvavan.utils.StringUtils;

/**
 * This class represents a generic connection error with its type and message.
 */
public class ConnectionError {

	/**
	 * Error types with their numeric error codes.
	 */
	public enum ConnectionErrorType {
		NoError(0),
		NoConnectionError(1),
		SessionExistError(2),
		NoSessionError(3),
		UserSessionExistError(4),
		BadParameterError(5),
		/**
		 * This is the only negative code, so it is the one type whose code cannot be told apart by
		 * sign alone.
		 */
		BadMarketPlaceError(-6),
		BadApplicationError(6),
		ServerError(7),
		MissingAppCertificateError(8),

		DBError(101),
		ActionFailedError(102),
		MissingFieldsError(103),
		TimeOutError(104),
		MalformedDataError(105),
		CorruptFileError(106),

		NoServerConnectionError(201),
		BadLoginError(202),
		InvalidLoginError(203),
		InvalidPasswordError(204),
		LoginAlreadeyUsedError(205),
		UserCreationFailedError(206),
		UserLimitReachedError(209),
		UserNotFoundError(212),

		BundleIdAlreadyUsedError(301),
		IssueNotFoundError(305),
		AddIssueNoProductFoundError(306),
		IssueNotAcquiredError(309),

		ManifestMismatchError(401),

		ReceiptAlreadyUsedError(403),

		ConnectionCouldNotBeEstablishedError(999),
		UnknownError(1000),

		UserCancelNoError(2001),

		NoTitlesError(2002),

		NoIssuesError(2003),

		DemoEnable(2004),

		MissingInitializationError(2005);

		private int _connectionError;

		/**
		 * Instantiates a new connection error type.
		 * 
		 * @param conError
		 *            the error code
		 */
		private ConnectionErrorType(int conError) {
			_connectionError = conError;
		}

		/**
		 * Gets the connection error.
		 * 
		 * @return the connection error
		 */
		public int getConnectionError() {
			return _connectionError;
		}

		/**
		 * Gets the connection error type.
		 * 
		 * @param conError
		 *            the error code
		 * @return the connection error type
		 */
		public static ConnectionErrorType getConnectionErrorType(int conError) {
			// Codes are matched by explicit cases rather than by scanning values(), so a new
			// constant is only reachable from an int once a case for it is added here.
			ConnectionErrorType cet;

			switch (conError) {

			case 0:
				cet = ConnectionErrorType.NoError;
				break;
			case 1:
				cet = ConnectionErrorType.NoConnectionError;
				break;
			case 2:
				cet = ConnectionErrorType.SessionExistError;
				break;
			case 3:
				cet = ConnectionErrorType.NoSessionError;
				break;
			case 4:
				cet = ConnectionErrorType.UserSessionExistError;
				break;
			case 5:
				cet = ConnectionErrorType.BadParameterError;
				break;
			case 6:
				cet = ConnectionErrorType.BadApplicationError;
				break;
			case 7:
				cet = ConnectionErrorType.ServerError;
				break;
			case 8:
				cet = ConnectionErrorType.MissingAppCertificateError;
				break;
			case 101:
				cet = ConnectionErrorType.DBError;
				break;
			case 102:
				cet = ConnectionErrorType.ActionFailedError;
				break;
			case 103:
				cet = ConnectionErrorType.MissingFieldsError;
				break;
			case 104:
				cet = ConnectionErrorType.TimeOutError;
				break;
			case 105:
				cet = ConnectionErrorType.MalformedDataError;
				break;
			case 106:
				cet = ConnectionErrorType.CorruptFileError;
				break;
			case 201:
				cet = ConnectionErrorType.NoServerConnectionError;
				break;
			case 202:
				cet = ConnectionErrorType.BadLoginError;
				break;
			case 203:
				cet = ConnectionErrorType.InvalidLoginError;
				break;
			case 204:
				cet = ConnectionErrorType.InvalidPasswordError;
				break;
			case 205:
				cet = ConnectionErrorType.LoginAlreadeyUsedError;
				break;
			case 206:
				cet = ConnectionErrorType.UserCreationFailedError;
				break;
			case 209:
				cet = ConnectionErrorType.UserLimitReachedError;
				break;
			case 212:
				cet = ConnectionErrorType.UserNotFoundError;
				break;
			case 301:
				cet = ConnectionErrorType.BundleIdAlreadyUsedError;
				break;
			case 305:
				cet = ConnectionErrorType.IssueNotFoundError;
				break;
			case 306:
				cet = ConnectionErrorType.AddIssueNoProductFoundError;
				break;
			case 309:
				cet = ConnectionErrorType.IssueNotAcquiredError;
				break;
			case 401:
				cet = ConnectionErrorType.ManifestMismatchError;
				break;
			case 403:
				cet = ConnectionErrorType.ReceiptAlreadyUsedError;
				break;
			case 999:
				cet = ConnectionErrorType.ConnectionCouldNotBeEstablishedError;
				break;
			// Any code without a case, including negative codes and codes from 2001 upward,
			// becomes UnknownError rather than null, so callers always get a usable type.
			default:
				cet = ConnectionErrorType.UnknownError;
				break;

			}

			return cet;
		}

	}

	private ConnectionErrorType _type;
	private String _message;
	/**
	 * Stays null until setAditionalMessage is called, so getMessage returns only the type's
	 * message by default.
	 */
	private String _aditionalMessage = null;


	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public final ConnectionErrorType getType() {
		return _type;
	}

	/**
	 * Sets the type and the matching message.
	 * 
	 * @param context
	 *            the context used to resolve the message
	 * @param type
	 *            the new type
	 */
	protected final  void setType(Context context, ConnectionErrorType type) {
		// The message is resolved once, when the type is set, so it follows the Context's
		// resources at that moment and is not refreshed if the type changes later.
		_type = type;
		_message = ConnectionErrorFactory.getStringByErrorType(context, type);
	}


	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public final String getMessage() {
		// A null or empty extra message is ignored; otherwise it goes on its own line, for example
		// "Timeout" and "retry" give "Timeout\nretry".
		return StringUtils.isNullOrEmpty(_aditionalMessage) ? _message : _message + "\n" + _aditionalMessage;
	}


	/**
	 * Sets the aditional message.
	 * 
	 * @param aditionalMessage the new aditional message
	 */
	public final void setAditionalMessage(String aditionalMessage) {
		// Setting null or an empty string drops the extra line from getMessage again.
		_aditionalMessage = aditionalMessage;
	}

    
}
