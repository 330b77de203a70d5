/*
 * Each call builds its own SimpleDateFormat, so these methods share no formatter state between
 * threads. Parsing fails with ParseException when the text does not begin with a yyyy-MM-dd date.
 */
package com.evtavik.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the trading screens show and send them: yyyy-MM-dd.
 */
public class TimeUtils {
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	public static String dateToSting(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(date);
	}

	public static Date stringToDate(String text) throws ParseException {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(text);
	}
}
