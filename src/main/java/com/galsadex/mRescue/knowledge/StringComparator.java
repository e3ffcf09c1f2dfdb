/*
 * Orders dot-separated file names by comparing their numeric parts one by one, ignoring the final
 * extension part.
 */
package com.galsadex.mRescue.knowledge;

import java.util.Comparator;

public class StringComparator implements Comparator<String>{

	//比较文件名
	@Override
	public int compare(String lhs, String rhs) {
		String[] lhsParts = lhs.split("\\.");
		String[] rhsParts = rhs.split("\\.");
		// For "3.2.html" against "3.2.5.html", parts 3 and 2 tie, so the result is 0.
		for (int i = 0; i < lhsParts.length - 1; i++) {
			int part1 = Integer.parseInt(lhsParts[i]);
			int part2 = Integer.parseInt(rhsParts[i]);
			if (part1 > part2) {
				return 1;
			} else if (part1 < part2) {
				return -1;
			}
		}
		return 0;
	}

}
