package com.ralvavan.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtils {
	/**
	 * Create a new MD5 hash using the specified string
	 * 
	 * @param s
	 *            string to convert
	 * @return MD5 hash in HEXA exadecimal format
	 */
	public final static String md5(final String s) {
		// Uses the platform default charset, so non-ASCII input can hash differently on different
		// devices.
		return md5(s.getBytes());
	}

	/**
	 * Create a new MD5 hash using the specified byte array.
	 * 
	 * @param b
	 *            byte array to convert
	 * @return MD5 hash in HEXA exadecimal format
	 */
	public final static String md5(final byte[] b) {
		String md5Result = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(b);
			byte[] messageDigest = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF makes negative bytes positive; a single digit is padded, e.g.
				// 0x0A becomes "0a", so the result is always 32 characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			md5Result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, an empty string is returned instead of throwing.
			Log.e("EncodeUtils", "Error when create MD5 password : " + e.getMessage());
		}
		return md5Result;
	}
}
