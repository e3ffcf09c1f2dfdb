/*
 * Validates user input strings: email shape, ID, phone and credential formats, year, height and
 * weight ranges, and whether a date is not after today. Each method returns a boolean; isYear also
 * shows a toast describing the first rule that failed.
 */
package com.galsadex.mRescue.util;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchUtil {
	//String format
	
	
	public static boolean isEmail(String str) {
		int aIndex = str.indexOf("@");
		int dotIndex = str.indexOf(".", aIndex);
		if (aIndex != -1 && aIndex != 0 && dotIndex - aIndex >= 1
				&& str.length() - 1 - dotIndex >= 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * health ID: 5 to 20 letters or digits
	 */
	public static boolean isHeaithID(String str){
		Pattern type = Pattern.compile("^[a-zA-Z0-9]{5,20}$");
		Matcher m = type.matcher(str);
		return m.matches();
	}
	
	/**
	 * An empty string counts as valid. Checks run in order, and only the first failing rule shows
	 * a toast.
	 */
	public static boolean isYear(String str, Context context) {
		boolean flag = true;
		
		if (!"".equals(str)) {
			if (str.length() != 4) {
				flag = false;
				Toast.makeText(context, "年份应为4位数字", Toast.LENGTH_SHORT).show();
			} else if (str.charAt(0) != '1' && str.charAt(0) != '2') {
				flag = false;
				Toast.makeText(context, "年份应以1或2开头", Toast.LENGTH_SHORT).show();
			} else if (!str.matches("[0-9]{4}")) {
				flag = false;
				Toast.makeText(context, "年份应为4位数字", Toast.LENGTH_SHORT).show();
			} else if (Integer.parseInt(str) < 1900) {
				flag = false;
				Toast.makeText(context, "年份必须大于等于1900", Toast.LENGTH_SHORT).show();
			} else {
				Calendar c = Calendar.getInstance();
				int current_year = c.get(Calendar.YEAR);
				if (Integer.parseInt(str) > current_year) {
					flag = false;
					Toast.makeText(context, "年份不能大于今年", Toast.LENGTH_SHORT).show();
				}
			}
		}
		return flag;
	}
	
	public static boolean isHeight(String str) {
		boolean flag = true;
		// A non-numeric string throws NumberFormatException; the accepted range is strictly
		// between 0 and 1000, so "1000" fails and "0.5" passes.
		float height = Float.parseFloat(str);
		if (height >= 1000 || height <= 0) {
			flag = false;
			
		}
		return flag;
	}
	
	public static boolean isWeight(String str) {
		boolean flag = true;
		float weight = Float.parseFloat(str);
		if (weight >= 1000 || weight <= 0) {
			flag = false;
			
		}
		return flag;
	}
	
	public static boolean isNotAfterToday(String year,String month,String day) {

		int myear = Integer.parseInt(year);
		int mmonth = Integer.parseInt(month);
		int mday = Integer.parseInt(day);
		
		
		Calendar c=Calendar.getInstance();
		int current_year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 lets it compare with a month typed as 1 to 12.
		int current_month = c.get(Calendar.MONTH)+1;
		int current_day = c.get(Calendar.DAY_OF_MONTH);
		
		if (myear > current_year) {
			return false;
		} else if (myear < current_year){
			return true;
		} else {  //同一年
		
			if (mmonth > current_month) {
				return false;
			} else if (mmonth < current_month){
				return true;
			} else { //同一月
				if (mday > current_day) {
					return false;
				} else {
					return true;
				}
			}
		}
	}
	
	public static boolean isMobilePhone(String phone) {
		Pattern type = Pattern.compile("^[0-9]{5,20}$");
		Matcher m = type.matcher(phone);
		return m.matches();
	}
	public static boolean isCredentialNumber(String number) {
		// The * quantifier accepts an empty string; otherwise only ASCII letters, digits and
		// characters from U+4E00 to U+9FA5 pass.
		Pattern type = Pattern.compile("^[A-Za-z0-9\u4e00-\u9fa5]*$");
		Matcher m = type.matcher(number);
		return m.matches();
	}
	
	
	
}
