/*
 * Reads a raw resource fully into a UTF-8 string, and opens a class path resource through the
 * class loader of a given class.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resource helpers.
 */
public class ResourceUtils {

	/**
	 * @return the content of the raw resource as an UTF-8 string.
	 */
	public static String loadRawResourceString(Resources res, int rawId) throws IOException {
		InputStream is = res.openRawResource(rawId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4 KB chunks until read returns -1; the whole content stays in memory.
			while ((n = is.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		}
		finally {
			// Closing in finally frees the stream also when reading or decoding throws.
			is.close();
		}
	}

	/**
	 * @param anchor a class whose class loader holds the resource.
	 * @param resourcePath the path of the resource in the class path, e.g. "com/x/file.bin".
	 * @return a stream on the class path resource, null if there is none.
	 */
	public static InputStream getInputStream(Context context, Class<?> anchor, String resourcePath) {
		ClassLoader loader = anchor.getClassLoader();
		// A class from the bootstrap loader has no class loader, so null is returned, as for a
		// missing resource.
		if (loader == null)
			return null;
		return loader.getResourceAsStream(resourcePath);
	}
}
