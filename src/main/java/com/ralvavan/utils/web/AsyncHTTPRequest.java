/*
 * Has no state or behaviour of its own; it only nests the request method enum.
 */
package com.ralvavan.utils.web;

/**
 * HTTP request settings shared by the web helpers (see {@link HTTPRequest}).
 */
public class AsyncHTTPRequest {

	/**
	 * Method of an HTTP request: GET sends the parameters in the query string, POST sends them as
	 * an url-encoded form body.
	 */
	public enum HTTPRequestMethodType {
		GET, POST
	}
}
