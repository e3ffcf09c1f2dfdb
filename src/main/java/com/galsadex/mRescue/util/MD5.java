/*
 * Returns the MD5 digest of a string's UTF-8 bytes as lowercase hex.
 */
package com.galsadex.mRescue.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 字符串（UTF-8）的MD5，32位小写十六进制
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and padding to two digits keeps each byte exactly two
				// characters, so the result always has 32.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
