package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day strings (yyyy-MM-dd) for values that are compared by day: the splash data's fetch day and
 * the footprint's name.
 */
public class DateStringUtil {

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static String getToday() {
		return format(new Date());
	}

	/**
	 * The time of a fetch as it is stored, which is its day, so that it can be compared with
	 * {@link #getToday()}.
	 */
	public static String currentTime() {
		return getToday();
	}

	public static String getDateString(Context context) {
		return getToday();
	}
}
