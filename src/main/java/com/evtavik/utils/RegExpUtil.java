package com.evtavik.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegExpUtil {

	/** A scanned member id: prefix:id. */
	public static boolean isMemberID(String text) {
		return matches("^[^:]+:\\w+(:.*)?$", text);
	}

	/** A scanned voucher code: prefix:code, the code 12 characters or more. */
	public static boolean isVoucherCode(String text) {
		return matches("^[^:]+:\\w{12,}(:.*)?$", text);
	}

	/** 11位大陆手机号 */
	public static boolean isMobile(String text) {
		return matches("^1[3-9]\\d{9}$", text);
	}

	/** 18位身份证号, 末位为数字或X、x */
	public static boolean isIdCard(String text) {
		return matches("^\\d{17}[\\dXx]$", text);
	}

	public static boolean isEmail(String text) {
		return matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", text);
	}

	private static boolean matches(String regex, String text) {
		return text != null && Pattern.matches(regex, text);
	}
}
