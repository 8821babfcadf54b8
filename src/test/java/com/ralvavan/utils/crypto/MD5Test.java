/*
 * Checks DPManifest.androidHash against an MD5 computed here over the package name, the issue id
 * and the hash, concatenated in that order. It also checks CryptoUtils.md5 against a known digest.
 */
package com.ralvavan.utils.crypto;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.dp.utils.DPManifest;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MD5Test {

	@Test
	public void readerHashIsLowerCaseHexOfPackageIssueAndHash() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		byte[] digest = MessageDigest.getInstance("MD5").digest((c.getPackageName() + "42" + "abc").getBytes("UTF-8"));
		// %032x pads to 32 hex digits, so a digest whose first byte is below 0x10 keeps its
		// leading zero.
		String expected = String.format("%032x", new BigInteger(1, digest));

		assertEquals(expected, DPManifest.androidHash(c, "42", "abc"));
		// A digest with a byte below 0x10 (…01…) keeps its leading zero.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5("abc".getBytes("UTF-8")));
	}
}
