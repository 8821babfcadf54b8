/*
 * Checks the form of an e-mail address with a regular expression compiled once.
 */
package com.ralvavan.utils;

import java.util.regex.Pattern;

/**
 * Web helpers.
 */
public class WebUtils {

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * @return true if the string is an e-mail address (name@domain.tld).
	 */
	public static boolean validateEmail(String email) {
		// matches() needs the whole string to fit; "a@host" fails, since at least one dotted label
		// is required.
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}
}
