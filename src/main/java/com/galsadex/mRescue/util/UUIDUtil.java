/*
 * Returns a random version-4 UUID as its 36-character hyphenated string.
 */
package com.galsadex.mRescue.util;

import java.util.UUID;

public class UUIDUtil {
	public static String getMyUUID() {
		return UUID.randomUUID().toString();
	}
}
