/*
 * Hashes a string with MD5 and returns the digest as hex text.
 */
package com.telrilio.dxwkj31;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

	/** The MD5 of the string's UTF-8 bytes, as 32 lowercase hex digits. */
	public static String get32MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255 so it prints as two
				// digits, e.g. -1 gives "ff" and 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// Every Java platform must support MD5 and UTF-8, so these checked exceptions are
			// wrapped as unchecked.
			throw new IllegalStateException(e);
		}
	}
}
