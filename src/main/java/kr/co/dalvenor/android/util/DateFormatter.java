/*
 * Formats epoch-millisecond timestamps using a given pattern and the default locale. It also
 * provides two pattern constants.
 */
package kr.co.dalvenor.android.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DateFormatter {
	private static DateFormatter instance;

	private DateFormatter() {}

	public static DateFormatter getInstance() {
		if (DateFormatter.instance == null) {
			synchronized (DateFormatter.class) {
				if (DateFormatter.instance == null) {
					DateFormatter.instance = new DateFormatter();
				}
			}
		}
		return DateFormatter.instance;
	}

	/**
	 * Gives "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; the quoted T is printed as a literal.
	 */
	public static final String ISO_DATE_TIME_PATTERN = String.format("%s%s%s", "yyyy-MM-dd", "'T'", "HH:mm:ss.SSSZ");
	public static final String DATE_TIME_PATTERN = String.format("%s %s", "yyyy-MM-dd", "HH:mm:ss");

	private final Logger logger = LoggerFactory.getLogger(DateFormatter.class);

	public String formatDate(long date, String pattern) {
		// A new formatter for each call, so no SimpleDateFormat is shared between callers. For
		// example, 0 with DATE_TIME_PATTERN in a UTC time zone gives "1970-01-01 00:00:00".
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
