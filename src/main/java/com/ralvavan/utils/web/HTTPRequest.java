/*
 * Sends one GET or form-encoded POST and keeps its outcome in three fields, which connect() resets
 * on every call, so the getters describe only the latest call. Parameters are URL-encoded once by
 * encodeParams. For GET they are appended to the URL's query, and for POST they become a
 * fixed-length body. Every failure becomes a code in _error instead of an exception: a negative
 * constant for local or network failures, or the HTTP status itself for a non-2xx answer. The body
 * is read fully into memory as UTF-8, for error answers too.
 */
package com.ralvavan.utils.web;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Synchronous HTTP request (GET or POST form) sent with {@link HttpURLConnection}.
 * <p>
 * Call {@link #connect()} from a worker thread, then read {@link #isSuccess()},
 * {@link #getResponseResult()} and {@link #getError()}.
 */
public class HTTPRequest {

	private static final String TAG = "HTTPRequest";
	private static final String CHARSET = "UTF-8";

	/** No error: the server answered with a 2xx status. */
	public static final int ERROR_NONE = 0;
	/** Unexpected failure. */
	public static final int ERROR_UNKNOWN = -1;
	/** The URL is null, malformed or not an http(s) URL. */
	public static final int ERROR_BAD_URL = -2;
	/** A parameter has a null name or value. */
	public static final int ERROR_BAD_PARAMETER = -3;
	/** The connection failed or broke (host not found, refused, reset...). */
	public static final int ERROR_IO = -5;
	/** The server did not answer in time. */
	public static final int ERROR_TIMEOUT = -6;

	/** Connect and read timeout, in milliseconds. */
	static int TIMEOUT_MS = 30000;

	private String _url;
	private AsyncHTTPRequest.HTTPRequestMethodType _method;
	private HashMap<String, String> _params;

	/**
	 * Outcome of the latest connect(). Before the first call, getError() already gives ERROR_NONE
	 * while isSuccess() is false, so callers must check isSuccess().
	 */
	private boolean _success;
	private int _error = ERROR_NONE;
	private String _responseResult;

	/**
	 * @param url : URL of the request
	 * @param method : GET or POST
	 * @param params : parameters (query string for GET, form body for POST), may be null
	 */
	public HTTPRequest(String url, AsyncHTTPRequest.HTTPRequestMethodType method, HashMap<String, String> params) {
		_url = url;
		_method = method;
		_params = params;
	}

	/**
	 * Sends the request and reads the whole answer. Blocking: never call it from the UI thread.
	 * Failures are reported by {@link #getError()}, not thrown.
	 */
	public void connect() {
		// Reset first, so a reused instance never reports the outcome of a previous call.
		_success = false;
		_error = ERROR_NONE;
		_responseResult = null;

		String query;
		try {
			// Encoding happens before any connection, so a null name or value fails without
			// network use. For example {"q": "a b"} gives "q=a+b".
			query = encodeParams(_params);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Bad parameter : " + e.getMessage());
			_error = ERROR_BAD_PARAMETER;
			return;
		}

		boolean isPost = _method == AsyncHTTPRequest.HTTPRequestMethodType.POST;
		String urlString = _url;
		if (!isPost && query.length() > 0 && urlString != null) {
			urlString += (urlString.indexOf('?') == -1 ? "?" : "&") + query;
		}

		HttpURLConnection connection = null;
		try {
			// A non-HTTP scheme opens a URLConnection of another type, so it is reported as
			// ERROR_BAD_URL. The early return still runs the finally block, where connection is
			// still null.
			URLConnection urlConnection = new URL(urlString).openConnection();
			if (!(urlConnection instanceof HttpURLConnection)) {
				Log.e(TAG, "Not an http url : " + urlString);
				_error = ERROR_BAD_URL;
				return;
			}
			connection = (HttpURLConnection) urlConnection;
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(false);

			if (isPost) {
				// The body is encoded before streaming starts, so setFixedLengthStreamingMode gets
				// its exact byte count. That mode must be set before getOutputStream() is called.
				byte[] body = query.getBytes(CHARSET);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			} else {
				connection.setRequestMethod("GET");
			}

			// For GET this call sends the request and waits for the status line, so timeouts and
			// connection failures usually surface here.
			int statusCode = connection.getResponseCode();
			boolean statusOk = statusCode >= 200 && statusCode < 300;
			// getErrorStream() may give null when an error answer has no body, in which case
			// _responseResult stays null.
			InputStream in = statusOk ? connection.getInputStream() : connection.getErrorStream();
			_responseResult = in != null ? readAll(in) : null;

			if (statusOk) {
				_success = true;
			} else {
				// The server answered with an error status: the error is that status code
				_error = statusCode;
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "Bad url : " + urlString);
			_error = ERROR_BAD_URL;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "Timeout : " + urlString);
			_error = ERROR_TIMEOUT;
		} catch (IOException e) {
			Log.e(TAG, "Connection error : " + e);
			_error = ERROR_IO;
		} catch (RuntimeException e) {
			Log.e(TAG, "Error : " + e);
			_error = ERROR_UNKNOWN;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * @return true when the server answered with a 2xx status.
	 */
	public boolean isSuccess() {
		return _success;
	}

	/**
	 * @return the body of the answer (also of an error answer), null if none was read.
	 */
	public String getResponseResult() {
		return _responseResult;
	}

	/**
	 * @return {@link #ERROR_NONE} on success, the HTTP status when the server answered with an
	 *         error status, otherwise one of the negative ERROR_ codes.
	 */
	public int getError() {
		return _error;
	}

	/**
	 * Joins URL-encoded name=value pairs with '&' in HashMap iteration order. A checked encoding
	 * failure is rethrown as IllegalArgumentException, so the single catch in connect() reports it
	 * as ERROR_BAD_PARAMETER.
	 */
	private static String encodeParams(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getKey() == null || entry.getValue() == null) {
						throw new IllegalArgumentException("null name or value for " + entry.getKey());
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
					sb.append('=');
					sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
				}
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e.toString());
			}
		}
		return sb.toString();
	}

	/**
	 * Copies the stream in 4096-byte chunks and decodes only once at the end, so a multi-byte
	 * UTF-8 character split across chunks stays whole. The stream is closed even when reading
	 * fails.
	 */
	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
