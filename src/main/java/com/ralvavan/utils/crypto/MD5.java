/*
 * One static method forwarding a string to EncodeUtils.md5.
 */
package com.ralvavan.utils.crypto;

import com.ralvavan.utils.EncodeUtils;

/**
 * MD5 hash, backed by {@link EncodeUtils}.
 */
public class MD5 {

	/**
	 * @return the MD5 of the string as 32 lower-case hexadecimal digits.
	 */
	public static String getHashString(String s) {
		return EncodeUtils.md5(s);
	}
}
