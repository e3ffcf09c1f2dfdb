/*
 * Limits how many digits may follow the decimal point in an EditText by appending one input filter
 * after the existing ones.
 */
package com.galsadex.mRescue.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

public class EditTextUtil {

	/**
	 * 限制输入框小数点后最多num位（保留已有的过滤器）
	 */
	public static void setDecimalsNum(EditText editText, final int num) {
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Builds the text the edit would produce. Returning "" rejects the edit, and null
				// accepts it unchanged. With num 2, typing 5 after "3.14" gives "3.145", which has
				// three decimals and is refused.
				String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				int dot = result.indexOf('.');
				return dot >= 0 && result.length() - dot - 1 > num ? "" : null;
			}
		};
		editText.setFilters(filters);
	}
}
