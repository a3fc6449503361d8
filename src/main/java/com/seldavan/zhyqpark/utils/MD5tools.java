/*
 * Hashes a string with MD5 and writes the 16-byte digest as hex.
 */
package com.seldavan.zhyqpark.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the passwords the app sends and stores.
 */
public class MD5tools {

	/** MD5 of the UTF-8 bytes of plain, as 32 lower-case hex digits. */
	public static String encryption(String plain) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(plain.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masks off the sign, so the byte -1 becomes 255 and prints as "ff" rather than a
				// negative number.
				int v = b & 0xff;
				// toHexString drops leading zeros, so 0x0a alone would give "a". The pad keeps two
				// digits per byte, 32 in all.
				if (v < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
