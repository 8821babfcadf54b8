/*
 * Thin wrappers that pass a string or bytes straight to EncodeUtils.md5 and return its result
 * unchanged.
 */
package com.ralvavan.utils.crypto;

import com.ralvavan.utils.EncodeUtils;

/**
 * Hash helpers, backed by {@link EncodeUtils}.
 */
public class CryptoUtils {

	/**
	 * @return the MD5 of the string as 32 lower-case hexadecimal digits.
	 */
	public static String md5(String s) {
		return EncodeUtils.md5(s);
	}

	/**
	 * @return the MD5 of the bytes as 32 lower-case hexadecimal digits.
	 */
	public static String md5(byte[] b) {
		return EncodeUtils.md5(b);
	}
}
