/*
 * Formats durations and date strings for display. toYYYYHHmmssS breaks a millisecond count into
 * units, and dateFormatter rewrites a Spanish long-form date as a short numeric one.
 */
package solravo.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	private TimeUtils() {
	}

	private static void appendTimeAndUnit(StringBuffer timeBuf, long time,
                                          String unit) {
		if (time < 1) {
			return;
		}
		timeBuf.append(time);
		timeBuf.append(unit);
	}

	/**
	 * Text is built from the smallest unit upward, so each larger unit is inserted in front. A
	 * zero value adds nothing, and a space is added only when text already follows.
	 */
	private static void prependTimeAndUnit(StringBuffer timeBuf, long time,
                                           String unit) {
		if (time < 1) {
			return;
		}
		if (timeBuf.length() > 0) {
			timeBuf.insert(0, " ");
		}
		timeBuf.insert(0, unit);
		timeBuf.insert(0, time);
	}

	/**
	 * For 3723004 ms, "4ms" comes first, then 3 s, 2 m and 1 h are prepended, giving "1h 2m 3s
	 * 4ms". 60000 ms gives "1m", since zero units are skipped. Years count in 365-day blocks.
	 */
	public static String toYYYYHHmmssS(long timeInMillis) {
		if (timeInMillis < 1) {
			return "0 ms";
		}
		StringBuffer timeBuf = new StringBuffer();
		long millis = timeInMillis % 1000;
		appendTimeAndUnit(timeBuf, millis, "ms");
		long time = timeInMillis / 1000;
		if (time < 1) {
			return timeBuf.toString();
		}
		long seconds = time % 60;
		prependTimeAndUnit(timeBuf, seconds, "s");
		time = time / 60;
		if (time < 1) {
			return timeBuf.toString();
		}
		long minutes = time % 60;
		prependTimeAndUnit(timeBuf, minutes, "m");
		time = time / 60;
		if (time < 1) {
			return timeBuf.toString();
		}
		long hours = time % 24;
		prependTimeAndUnit(timeBuf, hours, "h");
		time = time / 24;
		if (time < 1) {
			return timeBuf.toString();
		}
		long day = time % 365;
		prependTimeAndUnit(timeBuf, day, "d");
		time = time / 365;
		if (time < 1) {
			return timeBuf.toString();
		}
		prependTimeAndUnit(timeBuf, time, "y");
		return timeBuf.toString();
	}


	public static String dateFormatter(String startTime) {

		try {
			Locale spanish = new Locale("es","ES");
			// Drops the Spanish "a las" so the rest fits "d-MMMM-yyyy HH:mm:ss" with Spanish month
			// names. The output month abbreviation uses the device's default locale.
			String startDateString = startTime.replace("a las", "");

			SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", spanish);
			SimpleDateFormat onlyDate = new SimpleDateFormat("dd/MMM/yy HH:mm:ss");
			Date d = sdf.parse(startDateString);
			String today = onlyDate.format(d);

			return today;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// When parsing fails, the input comes back with its dashes turned into slashes.
		return startTime.replace("-","/");
	}
}
