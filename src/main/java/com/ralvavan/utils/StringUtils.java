/*
 * Small string helpers: an emptiness test, comma joining and a bounded byte array copy.
 */
package com.ralvavan.utils;

import java.util.List;

/**
 * String and byte string helpers.
 */
public class StringUtils {

	/**
	 * @return true if the string is null or has no character.
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Joins the strings with commas, e.g. [a, b] gives "a,b".
	 * 
	 * @return the joined string, null for a null list.
	 */
	public static String arrayToCommaSeparatedString(List<String> list) {
		if (list == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				sb.append(',');
			// Items are not escaped, so an item holding a comma cannot be told apart after
			// joining; a null item is written as "null".
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * Copies at most n bytes of src at the start of dest (bounded by both array lengths); the
	 * rest of dest is left as it is.
	 */
	public static void strcpy(byte[] dest, byte[] src, int n) {
		// E.g. with dest of 4, src of 10 and n of 6, 4 bytes are copied.
		int length = Math.min(n, Math.min(src.length, dest.length));
		System.arraycopy(src, 0, dest, 0, length);
	}
}
