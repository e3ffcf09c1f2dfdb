/*
 * Small string conversions, including a mapping from ASCII to its full-width forms.
 */
package com.galsadex.mRescue.util;

public class StringUtil {

	public static String int2String(int i) {
		return String.valueOf(i);
	}

	public static String double2String(double d) {
		return String.valueOf(d);
	}

	/**
	 * 半角转全角：空格变为全角空格，其余可见ASCII字符加65248
	 */
	public static String half2Fullchange(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > ' ' && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}
}
