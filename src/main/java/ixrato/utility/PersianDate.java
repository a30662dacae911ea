package ixrato.utility;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Shamsi dates as "yyyy/MM/dd" with Latin digits, for example 1400/01/01.
 */
public class PersianDate {

	private static String Format(Calendar c) {
		return String.format(Locale.US, "%04d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	public static String todayShamsi() {
		// Set from java.util.Date: under Robolectric, ICU's own "now" follows its fake clock.
		Calendar c = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
		c.setTime(new GregorianCalendar().getTime());
		return Format(c);
	}

	/**
	 * Takes a Gregorian "yyyy/MM/dd" or "yyyy-MM-dd", optionally followed by a space and a time
	 * that is kept as it is: "2021-03-21 14:05" gives "1400/01/01 14:05". On failure the input
	 * is returned.
	 */
	public static String Shamsi(String date) {
		try {
			String[] p = date.trim().split(" ", 2);
			String[] d = p[0].split("[-/]");
			Calendar c = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
			c.setTime(new GregorianCalendar(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1,
					Integer.parseInt(d[2])).getTime());
			return Format(c) + (p.length > 1 ? " " + p[1] : "");
		} catch (Exception ex) {
			FuncUtil.log("Shamsi", ex);
		}
		return date;
	}
}
