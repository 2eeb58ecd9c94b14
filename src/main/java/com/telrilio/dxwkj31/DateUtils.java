package com.telrilio.dxwkj31;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** The server's unix time in seconds as a date text, yyyy-MM-dd; other text is returned as it is. */
	public static String getStringToStringDate(String seconds) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}
}
