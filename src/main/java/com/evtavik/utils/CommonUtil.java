/*
 * Always gives two decimals with DecimalFormat's half-even rounding; 5 gives 5.00.
 */
package com.evtavik.utils;

import java.text.DecimalFormat;

public class CommonUtil {

	/**
	 * 保留两位小数
	 */
	public static String decimalFormat(double value) {
		return new DecimalFormat("0.00").format(value);
	}
}
