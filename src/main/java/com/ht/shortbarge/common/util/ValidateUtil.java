/*
 * The regex requires 1, then a digit from 3 to 9, then nine digits; null gives false.
 */
package com.ht.shortbarge.common.util;

public class ValidateUtil {

	/**
	 * 11位大陆手机号
	 */
	public static boolean isMobileNO(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
