package toolbox.ps.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the publish times found in pages: "2013-5-6 10:20", "2013/05/06", "2013年5月6日",
 * "May 6, 2013", "6 May 2013", "Mon May 06 10:20:30 2013", and the same without a year, which
 * then means the current year.
 */
public class DateParser {

	private static final String[] YEAR_PATTERNS = { "yyyy-M-d H:m", "yyyy-M-d", "yyyy/M/d H:m",
			"yyyy/M/d", "yyyy年M月d日 H:m", "yyyy年M月d日H:m", "yyyy年M月d日", "yyyy年M月d",
			"MMM d yyyy", "MMM d-yyyy", "d MMM yyyy", "EEE MMM d H:m:s yyyy" };

	private static final String[] NO_YEAR_PATTERNS = { "M-d H:m", "M-d", "M/d H:m", "M/d",
			"M月d日 H:m", "M月d日H:m", "M月d日" };

	/**
	 * Returns null when the text is no date; never throws.
	 */
	public static Date parseDate(String s) {
		if (s == null) {
			return null;
		}
		// Commas, a trailing am/pm mark and runs of spaces are dropped.
		s = s.replaceAll("[,，]", " ").replaceAll("\\s*[apm|]+$", "").replaceAll("\\s+", " ").trim();
		Date date = parse(s, YEAR_PATTERNS);
		if (date == null) {
			date = parse(s, NO_YEAR_PATTERNS);
			if (date != null) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				calendar.setTime(date);
				calendar.set(Calendar.YEAR, year);
				date = calendar.getTime();
			}
		}
		return date;
	}

	private static Date parse(String s, String[] patterns) {
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(s, position);
			if (date != null && position.getIndex() == s.length()) {
				return date;
			}
		}
		return null;
	}
}
